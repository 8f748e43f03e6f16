package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.interfaces.UserActivityEventListener;
import net.dravafen.papertrell.papertrellbookshelf.R;

/**
 * The user's recent titles in a row, one BookView each (a tap opens or downloads the title as on
 * the shelf), under a header whose close button tells the UserActivityEventListener.
 */
public class UserActionsView extends LinearLayout {

	/**
	 * userTitleList: names by title id shown in place of the titles' own, or null.
	 */
	public UserActionsView(Context context, LinkedHashMap<String, TitleObject> mapUserTitles,
			HashMap<String, String> userTitleList, final UserActivityEventListener eventListener) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.user_actions_view, this, true);
		LinearLayout llTitles = (LinearLayout) findViewById(R.id.llUserActionsTitles);
		for (TitleObject titleObject : mapUserTitles.values()) {
			BookView bookView = new BookView(context, titleObject);
			if (userTitleList != null && userTitleList.containsKey(titleObject.getTitleID())) {
				((TextView) bookView.findViewById(R.id.tvTitleName)).setText(userTitleList.get(titleObject.getTitleID()));
			}
			llTitles.addView(bookView);
		}
		findViewById(R.id.btnUserActionsClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventListener.finishActivity();
			}
		});
	}
}
