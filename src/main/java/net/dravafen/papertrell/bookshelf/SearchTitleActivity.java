/*
 * Each change to the search field rebuilds the grid: afterTextChanged calls search, which filters
 * BookStoreActivity.mapUserTitles by a lowercased substring match and sets a new SearchAdapter on
 * the grid. Every SearchAdapter shares the static SearchAdapter.mapBookViews, so the old adapter's
 * onDestroy clears that map before the new adapter fills it. The activity's own onDestroy clears
 * the map one last time.
 */
package net.dravafen.papertrell.bookshelf;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;

/**
 * Searches the user's titles (BookStoreActivity.mapUserTitles) by a part of their name, as the
 * user types.
 */
public class SearchTitleActivity extends PapyrusBaseLibraryActivity {

	private GridView gvSearch;
	private TextView tvNoResult;
	private SearchAdapter searchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_title);
		gvSearch = findViewById(R.id.gvSearch);
		// The column width equals a BookView cover's width in pixels, so each cell holds one
		// cover.
		gvSearch.setColumnWidth(BookView.getIconWidth());
		tvNoResult = findViewById(R.id.tvNoResult);
		EditText etSearch = findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});
		// Runs once with empty text, so the grid starts empty, the no-result label starts hidden
		// and searchAdapter exists before the first key press.
		search("");
	}

	/** shows the titles whose name holds the text (any case); an empty text shows none */
	private void search(String text) {
		// Trims and lowercases the text, so "  Moby " becomes "moby" and matches "Moby Dick"; text
		// of only spaces becomes "" and finds nothing.
		String part = text.trim().toLowerCase(Locale.getDefault());
		ArrayList<TitleObject> found = new ArrayList<TitleObject>();
		if (!part.equals("")) {
			for (TitleObject titleObject : BookStoreActivity.mapUserTitles.values()) {
				// A title with a null name never matches.
				if (titleObject.getTitleName() != null && titleObject.getTitleName().toLowerCase(Locale.getDefault()).contains(part)) {
					found.add(titleObject);
				}
			}
		}
		// The adapters share one static map, so the old adapter's views are dropped before the new
		// adapter registers its own.
		if (searchAdapter != null) {
			searchAdapter.onDestroy();
		}
		searchAdapter = new SearchAdapter(this, found);
		gvSearch.setAdapter(searchAdapter);
		// The label shows only for non-empty text with no match; empty text shows neither results
		// nor the label.
		tvNoResult.setVisibility(!part.equals("") && found.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared map so it keeps no views of this closed screen.
		if (searchAdapter != null) {
			searchAdapter.onDestroy();
		}
	}
}
