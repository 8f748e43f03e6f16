package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.async.GetUserRecentActivities;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.interfaces.UserActivityEventListener;
import net.dravafen.papertrell.interfaces.UserActivityListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.Utils;

/**
 * Used to show the user's recent activities as a different activity.
 * Responsible for creating and displaying the {@link UserActionsView}.
 *
 */
public class UserActivity extends PapyrusBaseLibraryActivity {

	private UserActionsView userActionsView;
	
	private Context mContext;

	LinearLayout lltypelistcoverflowholder;

	RelativeLayout rlParent;

	HashMap<String, String> userTitleList = null;

	UserActivityListener listener = null;

	UserActivityEventListener eventlistener = null;

	private LinkedHashMap<String, TitleObject> mapUserTitles = new LinkedHashMap<String, TitleObject>();
	private AlphaAnimation fadeIn = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		// A recreated instance finishes immediately without setting a result, so the caller
		// receives the default RESULT_CANCELED.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		mContext=this;

		/**
		 * Initializing
		 */
		init();

		/**
		 * Setting appropriate animation
		 */
		setAnim();

		/**
		 * Creating Listeners for Different cases
		 */
		createListener();

		/**
		 * Loading the user's recent activity titles
		 */
		getData();
	}

	/**
	 * Method to initialize the layout to the variables
	 */
	private void init() {
		/**
		 * Initializing the controls
		 */
		lltypelistcoverflowholder = findViewById(R.id.lltypelistcoverflowholder);
		rlParent = findViewById(R.id.rlParent);
		// The parent stays hidden until a UserActionsView has been added in setScrollView().
		rlParent.setVisibility(View.GONE);

	}

	/**
	 * Animation Used to show User Activity View
	 */
	private void setAnim() {
		fadeIn = GetAnimation.getAlphaAnimation(0.0f, 1.0f, 800);
		fadeIn.setInterpolator(new DecelerateInterpolator());
	}

	/**
	 * Creating Listeners for Different cases
	 */
	private void createListener() {

		/**
		 * Listener Used for getting successfull response from
		 * GetUserRecentActivities
		 */
		listener = new UserActivityListener() {

			@Override
			public void onUserActivitiesFetched(
					final LinkedHashMap<String, TitleObject> userTitles,
					final HashMap<String, String> usertitlelist,
					final Boolean result) {
				mapUserTitles = userTitles;
				userTitleList = usertitlelist;
				setScrollView();
			}

		};

		/**
		 * Finishes the Activity with RESULT_OK when requested by the view
		 */
		eventlistener = new UserActivityEventListener() {

			@Override
			public void finishActivity() {
				final Intent intentParent = new Intent();
				// RESULT_OK tells the caller the view asked to close, as distinct from the
				// RESULT_CANCELED sent when there is nothing to show.
				setResult(RESULT_OK, intentParent);
				finish();
			}

		};
	}

	/**
	 * Method to initiatlize and add the UserActionsView to the holder
	 */
	private void setScrollView() {
		// Either collection being non-empty is enough to build the view, but only mapUserTitles is
		// passed to UserActionsView.
		if ((mapUserTitles != null && mapUserTitles.size() > 0)
				|| (userTitleList != null && userTitleList.size() > 0)) {

			// Initializing UserActionsView.
			userActionsView = new UserActionsView(mContext, mapUserTitles, null,
					eventlistener);
		}

		/**
		 * Checking UserActionsView has been generated
		 */
		if (userActionsView != null) {
			lltypelistcoverflowholder.addView(userActionsView);
			rlParent.setVisibility(View.VISIBLE);

		} else {
			// With no titles to show, the activity closes and reports RESULT_CANCELED to the
			// caller.
			setResult(RESULT_CANCELED, new Intent());
			UserActivity.this.finish();
		}
	}

	/**
	 * Method to set mapUserTitles and userTitleList, fetching them when
	 * BookStoreActivity has none
	 */
	private void getData() {
		// Titles already held statically by BookStoreActivity are reused, and the network fetch
		// runs only when both are empty.
		mapUserTitles = BookStoreActivity.mapUserTitles;
		userTitleList = BookStoreActivity.userTitleList;
		/**
		 * Checking titles size
		 */
		if ((mapUserTitles != null && mapUserTitles.size() > 0)
				|| (userTitleList != null && userTitleList.size() > 0)) {
			/**
			 * Setting scrollview
			 */
			setScrollView();

		} else {
			/**
			 * Execute AsyncTask to get the user's recent activities
			 */
				if (Utils.doExecuteOnExecutor()) {
					new GetUserRecentActivities(mContext, UserActivity.this,
                            listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new GetUserRecentActivities(mContext, UserActivity.this,
                            listener).execute();
				}
		}
	}

}
