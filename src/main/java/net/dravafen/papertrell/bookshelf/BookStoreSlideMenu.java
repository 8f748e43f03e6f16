package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.papertrellbookshelf.R;

/**
 * The slide menu of the bookshelf screens: a book of the user's at its top, then My library,
 * Samples, Recent activity, Subscription, Search (when BookShelfTheme.ENABLE_SEARCH) and Sign in
 * (for a user who is not logged in).
 */
public class BookStoreSlideMenu extends LinearLayout implements View.OnClickListener {

	/**
	 * What the screen does when the menu opens and closes; the String[]s are a book image as
	 * CustomBookShelfUtils.getRandomBookImage gives it.
	 */
	public interface SlideViewListener {
		void onPanelOpened();

		String[] onPanelClosed();

		String[] getImage();
	}

	private Context mContext;
	private ImageView ivMenuBook;
	private TextView tvMenuBook;

	public BookStoreSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Builds the menu. bookImage is the book shown at the top (null: none yet); currentItem is
	 * not read (both callers pass null).
	 */
	public void initBookStoreSlideMenu(Context context, String[] bookImage, String currentItem) {
		mContext = context;
		removeAllViews();
		LayoutInflater.from(context).inflate(R.layout.bs_slide_menu, this, true);
		ivMenuBook = findViewById(R.id.ivMenuBook);
		tvMenuBook = findViewById(R.id.tvMenuBook);
		int[] items = { R.id.bsMenuMyLibrary, R.id.bsMenuSamples, R.id.bsMenuRecent, R.id.bsMenuSubscription,
				R.id.bsMenuSearch, R.id.bsMenuSignIn };
		for (int id : items) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.bsMenuSearch).setVisibility(BookShelfTheme.ENABLE_SEARCH ? View.VISIBLE : View.GONE);
		setBookImage(bookImage);
	}

	public void setSignInVisible(boolean visible) {
		findViewById(R.id.bsMenuSignIn).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** shows the book {image url, title name} at the menu's top; null or empty shows none */
	public void setBookImage(String[] bookImage) {
		if (bookImage == null || bookImage.length < 2) {
			ivMenuBook.setVisibility(View.GONE);
			tvMenuBook.setText("");
			return;
		}
		ivMenuBook.setVisibility(View.VISIBLE);
		ivMenuBook.setImageResource(R.drawable.bs_book_cover);
		if (!bookImage[0].equals("")) {
			GlideLib glideLib = new GlideLib(mContext);
			glideLib.setTitleImgUrl(bookImage[0]);
			glideLib.loadImageInto(ivMenuBook, null);
		}
		tvMenuBook.setText(bookImage[1]);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bsMenuMyLibrary || id == R.id.bsMenuSamples) {
			Intent intent = new Intent(mContext, SelectedLibraryActivity.class);
			intent.putExtra("BOOKS_TYPE", id == R.id.bsMenuMyLibrary ? "0" : "1");
			intent.putExtra("HEADER_NAME", ((TextView) v).getText().toString());
			mContext.startActivity(intent);
		} else if (id == R.id.bsMenuRecent) {
			mContext.startActivity(new Intent().setClassName(mContext, "net.dravafen.papertrell.bookshelf.UserActivity"));
		} else if (id == R.id.bsMenuSubscription) {
			mContext.startActivity(new Intent().setClassName(mContext, "net.dravafen.papertrell.bookshelf.SubscriptionActivity"));
		} else if (id == R.id.bsMenuSearch) {
			mContext.startActivity(new Intent(mContext, SearchTitleActivity.class));
		} else if (id == R.id.bsMenuSignIn) {
			CustomBookShelfUtils.showLoginScreen(mContext, new Bundle());
		}
		if (getParent() instanceof SlidingPaneLayout) {
			((SlidingPaneLayout) getParent()).closePane();
		}
	}
}
