package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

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

	/** userTitleList is not read (its only caller passes null). */
	public UserActionsView(Context context, LinkedHashMap<String, TitleObject> mapUserTitles,
			HashMap<String, String> userTitleList, final UserActivityEventListener eventListener) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.user_actions_view, this, true);
		LinearLayout llTitles = findViewById(R.id.llUserActionsTitles);
		for (TitleObject titleObject : mapUserTitles.values()) {
			llTitles.addView(new BookView(context, titleObject));
		}
		findViewById(R.id.btnUserActionsClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventListener.finishActivity();
			}
		});
	}
}
