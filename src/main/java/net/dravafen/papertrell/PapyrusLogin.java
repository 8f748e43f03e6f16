/*
 * Acts as the launch screen. It sets up app-wide values in PapyrusConst, then runs a background
 * task that encrypts downloaded books once, and only afterwards picks a route. If bookshelf assets
 * exist it opens BookStoreActivity; if a bundled book exists it opens StandaloneApp; otherwise it
 * shows a login form. A login joins the credentials as "user:password" and sends them through
 * AsyncLogin to processLogin, which makes an HTTP request; a success stores them in the
 * "SharedPreference" preferences and opens the next activity. The form steps share the views,
 * mSharedPreferences and the static PapyrusConst.USERNAMEPASSWORD and IS_LOGIN_SKIPPED fields, so
 * init must run before the other form setup calls.
 */
package net.dravafen.papertrell;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import net.dravafen.papertrell.baselibrary.EncryptDecryptUtils;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.customviews.PButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.sociallayer.HTTPHandler;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.OnTouchAnimator;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class PapyrusLogin extends PapyrusBaseLibraryActivity {

	/**
	 * These ids replace the layout ids of the clickable views in init, so the single
	 * onClickListener can switch on them.
	 */
	private static final int LOGIN_ID = 1;
	private static final int SETTINGS_ID = 2;
	private static final int FORGOT_PASSWORD_ID = 3;
	private static final int TRY_IT_ID = 4;
	private static final int SIGN_UP_ID = 5;

	// Credentials used for the "try it" login
	private static final String SKIP_USERNAME_PASSWORD = "trial.reader@mail.example:TRIAL_PASSWORD";

	/**
	 * Results of processLogin. LOGIN_EMPTY covers a null connection or any exception, and
	 * onPostExecute shows the no-network message for it.
	 */
	private Integer LOGIN_SUCCESS = 0;
	private Integer LOGIN_FAILURE = 1;
	private Integer LOGIN_EMPTY = 3;

	private LinearLayout llBelowLogoContent;
	private ImageView ivPLogo;
	private ImageView ivRays;

	private ImageButton btnSettings;
	private ImageButton btnTry;
	private EditText txtUsername;
	private EditText txtPassword;
	private PButton btnLogin;
	private PTextView tvForgotPassword;
	private PTextView tvSignUp;

	private ProgressDialog pdLoader = null;
	private Resources mResourse;
	private CheckBox cbRememberMe;
	/**
	 * Read from the "onLoggedOut" preference. When true and a different username logs in, the
	 * previous user's data is wiped.
	 */
	private Boolean isLoggedOut = false;
	private SharedPreferences mSharedPreferences;
	private Context mContext;
	/**
	 * Filled by isFirstTime from the stored "usernamepassword" value. configLogin calls
	 * isFirstTime first, so this is set before getUserName reads it.
	 */
	private String oldUserData;
	private String currentUserName;
	/**
	 * True for the "try it" login. It is saved with the credentials so later launches do not
	 * prefill the form.
	 */
	private boolean loginSkipped = false;
	/**
	 * Only read from and written back to the "isLoginSkipped" preference. When true,
	 * setUserDetails leaves the fields alone.
	 */
	private boolean isloginSkipped = false;

	private FrameLayout llParent;
	/**
	 * The last value given to setRaysContentMargin, which the global layout listener reads to
	 * place the content below the logo.
	 */
	private int currPadding;

	/**
	 * Lets the global layout listener run once after the first layout and once after each
	 * rotation, instead of on every layout pass.
	 */
	private boolean doSetLayoutPadding = true;

	/**
	 * Negative values set in configUI. The rays image gets them as its top margin, and the logo
	 * gets the same amount as positive bottom padding.
	 */
	private int RAYS_LANDSCAPE_PADD_BOTTOM;
	private int RAYS_PORTRAIT_PADD_BOTTOM;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mResourse = getResources();
		this.mContext = this;

		// A stored notch flag decides whether the status bar stays visible instead of full screen.
		PapyrusConst.IS_STATUSBAR_VISIBLE = SharedPref.getValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.IS_NOTCH_PRESENT, false);

		if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// Reset on each launch; configLogin restores it from preferences if the login form is
		// shown.
		PapyrusConst.IS_LOGIN_SKIPPED = false;

		// this is to set configuration properties based on the given class
		setConfigProperties(mContext, getClass().getCanonicalName());

		setScreenDimensions();

		PapyrusConst.assetManager = getAssets();
		PapyrusConst.FLURRY_KEY = Utils.storeFlurryKey(mContext, mContext.getResources().getString(R.string.flurry_id));

		DisplayUtils.setScreenConfiguration(this);

		setCurrentBuildVersion();
		setSplashImages();
		setDefaultImages(mContext);

		CookieSyncManager.createInstance(mContext);

		// set device unique id
		PapyrusConst.DEVICE_UNITQUE_ID = DisplayUtils.getDeviceUniqueId(mContext);

		// set bookshelf rcs version
		PapyrusConst.BOOKSHELF_RCS_VERSION = getResources().getString(R.string.rcs_version);
		// Must run before any login, because processLogin builds its request URL from
		// PapyrusConst.WEBSERVICE_URL.
		setWebserviceURL(mContext);

		createBaseDirectory(this.mContext);
		// Routing waits for this task's onPostExecute, so onCreate itself sets no layout.
		updateDownloadedBooks();
	}

	/**
	 * Runs on the thread pool when Utils.doExecuteOnExecutor allows it, and otherwise with the
	 * default execute.
	 */
	private void updateDownloadedBooks() {
		if (Utils.doExecuteOnExecutor()) {
			new SetupDownloadedBooks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new SetupDownloadedBooks().execute();
		}

	}

	/**
	 * When the enableEncryption resource is true, copies and encrypts the folder of each book the
	 * view model returns for status 2. A stored flag records completion so later launches skip the
	 * loop. onPostExecute then continues routing on the main thread.
	 */
	private class SetupDownloadedBooks extends AsyncTask<Void, Void, Void> {
		EncryptDecryptUtils encrypt;
		Boolean encryptionTransferCompleted = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the main thread and then used by doInBackground.
			encrypt=new EncryptDecryptUtils(mContext);

		}

		@Override
		protected Void doInBackground(Void... voids) {
			if (mContext.getResources().getBoolean(R.bool.enableEncryption)) {

				// Create a new Encryptdecrypt instance
				EncryptDecryptUtils encryptDecryptUtils = new EncryptDecryptUtils(mContext);

				// Read to shared preferences
				encryptDecryptUtils.readToSharedPreferences(mContext);

				// setup the encryption key
				encrypt.setUpConceal();

				encryptionTransferCompleted = MBlurbUtils.getEncryptionStatusPref(mContext);
				if (!encryptionTransferCompleted) {
					List<Books> books= booksViewModel.getBooksByStatus(2);
					File path;
					String bookPath;
					if(books!=null) {
						for (Books book : books) {
							// Each book lives in a folder named by its book ID under the base
							// directory.
							bookPath = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + book.getBookID();
							path = new File(bookPath);
							encrypt.syncFilesToOldFolder(path, book.getBookID(), false);
							encrypt.encryptPdfFiles(path,false);

						}
					}
					// Set to true even when the list is null, so the migration runs at most once
					// per install.
					MBlurbUtils.updateEncryptionStatusPref(mContext,true);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if(!encryptionTransferCompleted) {
				encryptionTransferCompleted = MBlurbUtils.getEncryptionStatusPref(mContext);
			}
			startActivity();
		}
	}

	/**
	 * A no-argument helper separate from Activity.startActivity(Intent). Bookshelf assets are
	 * checked before standalone-book assets, and the login form is the fallback.
	 */
	private void startActivity() {

		if (isBookShelf()) {

			if (Utils.doExecuteOnExecutor()) {
				// On this route init never runs, so pdLoader is still null and GetIpLocation shows
				// no dialog.
				new GetIpLocation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new GetIpLocation().execute();
			}

		} else if (isStandaloneApp()) {
			// finish only marks the activity to close, so the intent below is still started.
			if (!PapyrusConst.IS_BLACKBERRY) {
				finish();
			}

			Intent intent = new Intent(PapyrusLogin.this, StandaloneApp.class);
			// Extra navigation data is handed to StandaloneApp through a static field, not through
			// the intent.
			PapyrusConst.appNavExtradata = getIntent().getStringExtra("appNavigationExtraDataKey");
			startActivity(intent);

		} else {
			// init binds the views and preferences that configUI, initListener and configLogin all
			// use. configLogin may finish this activity and move on at once.
			setContentView(R.layout.login);

			init();
			configUI();
			initListener();
			configLogin();
			// The server settings button shows only in debug builds.
			if (!mResourse.getBoolean(R.bool.isDebugMode)) {
				btnSettings.setVisibility(View.GONE);
			}
		}
	}

	private void init() {

		// Same preferences name that saveLoginDetails writes to.
		mSharedPreferences = getSharedPreferences("SharedPreference", MODE_PRIVATE);

		// Initalize the Views
		txtUsername = findViewById(R.id.txtUsername);
		txtPassword = findViewById(R.id.txtPassword);
		btnLogin = findViewById(R.id.btnLogin);
		btnSettings = findViewById(R.id.btnSettings);
		btnTry = findViewById(R.id.btnTry);
		ivPLogo = findViewById(R.id.ivPLogo);
		ivRays = findViewById(R.id.ivRays);
		cbRememberMe = findViewById(R.id.cbRememberMe);
		tvForgotPassword = findViewById(R.id.tvForgotPassword);
		tvSignUp = findViewById(R.id.tvSignUp);
		llBelowLogoContent = findViewById(R.id.llBelowLogoContent);
		llParent = findViewById(R.id.llParent);

		// Set the remember me to be checked by default
		cbRememberMe.setChecked(true);

		// Create the Progress Dailog
		pdLoader = new ProgressDialog(this);
		pdLoader.setIcon(R.drawable.icon);
		pdLoader.setIndeterminate(true);
		pdLoader.setCancelable(false);

		// id
		btnLogin.setId(LOGIN_ID);
		btnSettings.setId(SETTINGS_ID);
		tvForgotPassword.setId(FORGOT_PASSWORD_ID);
		btnTry.setId(TRY_IT_ID);
		tvSignUp.setId(SIGN_UP_ID);

		// underlining below texts
		tvForgotPassword.setText(Html.fromHtml("<u>" + mContext.getResources().getString(R.string.forgotPassword) + "</u>"));
		tvSignUp.setText(Html.fromHtml("<u>" + mContext.getResources().getString(R.string.signUp) + "</u>"));
	}

	private void configUI() {

		int logMargin = 0;
		// Margins are edited in place right after setContentView, before the layout is first
		// measured.
		LinearLayout.LayoutParams logoParam = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.lluserdata)).getLayoutParams();
		LinearLayout.LayoutParams loginButtonParam = (LinearLayout.LayoutParams) btnLogin.getLayoutParams();

		if (PapyrusConst.IS_TABLET) {
			((PTextView) findViewById(R.id.tvHaveanAccount)).setTextSize(26);
			tvForgotPassword.setTextSize(26);
			tvSignUp.setTextSize(26);

			//rays image margin fixing
			RAYS_LANDSCAPE_PADD_BOTTOM = -250;
			RAYS_PORTRAIT_PADD_BOTTOM = -150;

			logMargin = 30;
			btnLogin.setTextSize(26);

		} else {

			if (!PapyrusConst.IS_HIGH_RESOLUTION) {

				((ImageView) findViewById(R.id.ivNewWayCaption)).getLayoutParams().width = 110;

				btnTry.setPadding(0, 0, 0, 0);

			}

			((PTextView) findViewById(R.id.tvHaveanAccount)).setTextSize(14);
			btnLogin.setTextSize(18);
			tvForgotPassword.setTextSize(14);
			tvSignUp.setTextSize(14);

			//rays image margin fixing
			RAYS_LANDSCAPE_PADD_BOTTOM = -100;
			// Phone portrait offset is -250 on high-resolution screens and -300 otherwise.
			RAYS_PORTRAIT_PADD_BOTTOM = PapyrusConst.IS_HIGH_RESOLUTION ? -250 : -300;

			logMargin = 5;

		}

		// For example, a tablet in landscape with rotation allowed gets -250. When rotation is not
		// allowed, the portrait value is always used.
		setRaysContentMargin(PapyrusConst.ALLOW_SCREEN_ROTATION ? (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
				RAYS_LANDSCAPE_PADD_BOTTOM : RAYS_PORTRAIT_PADD_BOTTOM) : RAYS_PORTRAIT_PADD_BOTTOM);

		// Set the sidemargins
		LinearLayout llUserDataParent = findViewById(R.id.lluserdataParent);

		// top, bottom margin
		llUserDataParent.setPadding(logMargin, PapyrusConst.IS_TABLET ? 30 : PapyrusConst.IS_HIGH_RESOLUTION ? 20 : 5, logMargin, logMargin);

		loginButtonParam.leftMargin = logMargin;
		loginButtonParam.rightMargin = logMargin;
		logoParam.leftMargin = logMargin;
		logoParam.rightMargin = logMargin;

		// Stays registered; doSetLayoutPadding decides when it actually changes the padding.
		llParent.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

	}

	/**
	 * For a padding of -150, the rays' top margin becomes -150 and the logo's bottom padding
	 * becomes 150. The null check matters because onConfigurationChanged can fire on routes where
	 * these views were never bound.
	 */
	private void setRaysContentMargin(int padding) {

		this.currPadding = padding;

		if ((ivRays != null) && (ivPLogo != null)) {
			RelativeLayout.LayoutParams ivRaysParams = (RelativeLayout.LayoutParams) ivRays.getLayoutParams();
			ivRaysParams.topMargin = padding;
			ivPLogo.setPadding(0, 0, 0, -padding);
		}

	}

	/**
	 * Phones use the same splash image in both orientations.
	 */
	private void setSplashImages() {

		if (PapyrusConst.IS_TABLET) {

			PapyrusConst.WELCOME_LANDSCAPE_IMG = R.drawable.papertrell_splash_tab_landscape;
			PapyrusConst.WELCOME_PORTRAIT_IMG = R.drawable.papertrell_splash_tab_portrait;

		} else {

			PapyrusConst.WELCOME_LANDSCAPE_IMG = R.drawable.papertrell_splash_mobile;
			PapyrusConst.WELCOME_PORTRAIT_IMG = R.drawable.papertrell_splash_mobile;

		}

	}

	private void initListener() {

		// Button Click
		btnLogin.setOnClickListener(onClickListener);
		btnSettings.setOnClickListener(onClickListener);
		tvForgotPassword.setOnClickListener(onClickListener);
		btnTry.setOnClickListener(onClickListener);
		tvSignUp.setOnClickListener(onClickListener);
		btnSettings.setOnTouchListener(new OnTouchAnimator());

		// Set the action done Listener on the password
		txtPassword.setOnEditorActionListener(onDoneClicked);

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case LOGIN_ID:
				// Clears the try-it flags so the saved preferences record a normal login.
				PapyrusLogin.this.loginSkipped = false;
				PapyrusConst.IS_LOGIN_SKIPPED = false;
				proceedToLogin();
				break;
			case SETTINGS_ID:
				startServerSettings();
				break;
			case FORGOT_PASSWORD_ID:
				startBrowser("http://www.publisher.example/web/SSL/ForgotPassword.aspx");
				break;
			case TRY_IT_ID:
				onTryClicked();
				break;
			case SIGN_UP_ID:
				startBrowser("http://www.publisher.example/");
				break;
			}
		}

	};

	/**
	 * Returns false when offline, so the keyboard's default handling runs. Returns true once a
	 * login has been started.
	 */
	private TextView.OnEditorActionListener onDoneClicked = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (!Utils.checkNetworkStatus(mContext)) {
					Utils.showToast(mContext, mContext.getResources().getString(R.string.str_no_network_msg));
					return false;
				}
				PapyrusLogin.this.loginSkipped = false;
				PapyrusConst.IS_LOGIN_SKIPPED = false;
				proceedToLogin();
				handled = true;

			}
			return handled;
		}
	};

	private Animation shake = null;

	private Runnable rLogin = new Runnable() {

		@Override
		public void run() {
			if (Utils.doExecuteOnExecutor()) {
				new AsyncLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new AsyncLogin().execute();
			}
		}
	};

	/**
	 * When offline, shows a toast and opens nothing. Otherwise opens the browser activity by class
	 * name with the URL in "browserUrl".
	 */
	private void startBrowser(String url) {

		if (!Utils.checkNetworkStatus(mContext)) {
			Utils.showToast(mContext, mContext.getResources().getString(R.string.str_no_network_msg));
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("browserUrl", url);

		startActivityWithClassName(mContext, "net.dravafen.papertrell.components.commoncomponents.webbrowser.ExternalBrowser", bundle);

	}

	/**
	 * Logs in with the fixed trial credentials. currentUserName takes part 0 of that string, and
	 * the skip flags are set so saveLoginDetails stores loginSkipped as true.
	 */
	private void onTryClicked() {

		if (!Utils.checkNetworkStatus(mContext)) {
			Utils.showToast(mContext, mContext.getResources().getString(R.string.str_no_network_msg));
			return;
		}

		pdLoader.setTitle("");
		pdLoader.setMessage(mContext.getResources().getString(R.string.loader_downloading_message));
		pdLoader.show();

		currentUserName = TextUtils.getUserNameOrPassWord(SKIP_USERNAME_PASSWORD, 0);
		loginSkipped = true;
		PapyrusConst.IS_LOGIN_SKIPPED = true;
		if (Utils.doExecuteOnExecutor()) {
			new AsyncLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SKIP_USERNAME_PASSWORD);
		} else {
			new AsyncLogin().execute(SKIP_USERNAME_PASSWORD);
		}
	}

	/**
	 * Takes a single "user:password" parameter. processLogin runs on the worker thread and the
	 * result is handled on the main thread.
	 */
	private class AsyncLogin extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			Integer result = processLogin(params[0]);
			// no matter what the output is, if the user is not the same then
			// login is a first time login, so need to delete all the previous
			// contents

			if (isLoggedOut && !getUserName(oldUserData).equals(currentUserName)) {
				clearUserData();
				createBaseDirectory(mContext);
			}
			return result;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// LOGIN_EMPTY shows the no-network message; any other failure shows the invalid email
			// or password message.
			if (result == LOGIN_SUCCESS) {
				onLoginSuccess();
			} else {
				onLoginFailed(result == LOGIN_EMPTY ? R.string.str_no_network_msg : R.string.invalid_email_or_password_msg);
			}
		}

	}

	/**
	 * If the user logged out and credentials are stored, the form is prefilled. Otherwise, if
	 * login is remembered and credentials are stored, it prefills and skips straight to the next
	 * activity. If remembered but nothing is stored, it prefills from the static credentials; if
	 * not remembered, it clears both fields.
	 */
	private void configLogin() {

		// Must come first, because it sets oldUserData, which is used below and later by
		// proceedToLogin.
		boolean firstTimeuser = isFirstTime();

		isLoggedOut = mSharedPreferences.getBoolean("onLoggedOut", false);
		loginSkipped = mSharedPreferences.getBoolean("loginSkipped", false);
		isloginSkipped = mSharedPreferences.getBoolean("isLoginSkipped", false);

		PapyrusConst.IS_LOGIN_SKIPPED = loginSkipped;

		if (isLoggedOut && !oldUserData.equals("")) {
			setUserDetailsIfExists();
		} else {
			if (loginRemembered() && !firstTimeuser) {
				setUserDetailsIfExists();

				if (!PapyrusConst.IS_BLACKBERRY) {
					finish();
				}
				startPapyrusActivity();
			} else {
				if (!loginRemembered()) {
					txtUsername.setText("");
					txtPassword.setText("");
				} else {
					setUserDetails();
				}
			}
		}
	}

	/**
	 * Any exception while checking the assets counts as no bookshelf.
	 */
	private boolean isBookShelf() {

		boolean bookShelfExists = false;
		try {
			bookShelfExists = FileUtils.fileExistsInAsset(mContext, "BookShelf", "BookShelf.xml");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bookShelfExists;
	}

	/**
	 * Book.zip counts only when available() reports more than 1024 bytes. Book.xml is checked only
	 * when there is no zip, so a 500-byte zip gives false even if Book.xml exists.
	 */
	private boolean isStandaloneApp() {

		boolean isStandaloneApp = false;

		try {

			InputStream inputStream = null;

			if (FileUtils.fileExistsInAsset(mContext, "Books", "Book.zip")) {
				inputStream = getAssets().open("Books/Book.zip");

				if (inputStream.available() > 1024) {
					isStandaloneApp = true;
					Utils.Logd("size", "size : " + inputStream.available());
				}

			} else {

				if (FileUtils.fileExistsInAsset(mContext, "Books", "Book.xml")) {
					isStandaloneApp = true;
				}

			}

			if (inputStream != null) {
				inputStream.close();
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return isStandaloneApp;
	}

	/**
	 * The animation is loaded on first use and reused after that.
	 */
	private void shakeView(EditText editText) {
		if (shake == null) {
			shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		}
		editText.startAnimation(shake);
	}

	/**
	 * Both field checks always run, so both fields can show an error at once. A login as a
	 * different user after a logout asks for confirmation first.
	 */
	private void proceedToLogin() {

		pdLoader.setTitle("");
		pdLoader.setMessage(mContext.getResources().getString(R.string.loader_loggingIn_message));

		currentUserName = txtUsername.getText().toString().trim();
		String password = txtPassword.getText().toString().trim();

		boolean valid = true;

		// An empty string from loginValidation means the username passed.
		String err = Utils.loginValidation(currentUserName);
		if (password.equals("")) {
			valid = false;
			shakeView(txtPassword);
			txtPassword.setError(mContext.getResources().getString(R.string.password_empty_message));

		}

		if (!err.equals("")) {
			valid = false;
			txtUsername.setError(err);
			shakeView(txtUsername);

		}

		if (valid) {
			if (Utils.checkNetworkStatus(mContext)) {
				if (isLoggedOut && !getUserName(oldUserData).equals(currentUserName)) {
					showAlert();
				} else {
					this.loginSkipped = false;
					PapyrusConst.IS_LOGIN_SKIPPED = false;
					startLogin();
				}
			} else {
				showToast(mContext.getResources().getString(R.string.str_no_network_msg));
			}
		}

	}

	/**
	 * Joins the trimmed fields with ":", and processLogin splits them back apart with TextUtils.
	 */
	private void startLogin() {

		pdLoader.show();

		if (Utils.doExecuteOnExecutor()) {
			new AsyncLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txtUsername.getText().toString().trim() + ":" + txtPassword.getText().toString().trim());
		} else {
			new AsyncLogin().execute(txtUsername.getText().toString().trim() + ":" + txtPassword.getText().toString().trim());
		}
	}

	/**
	 * OK clears the stored user preference and starts the login after a 50 ms delay on the main
	 * thread. Cancel only closes the dialog.
	 */
	private void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(mContext.getResources().getString(R.string.confirm_login_title));
		builder.setMessage(mContext.getResources().getString(R.string.confirm_login_message));

		builder.setPositiveButton(mContext.getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				(new Handler()).postDelayed(new Runnable() {

					@Override
					public void run() {
						MBlurbUtils.updateUserSharedpref(mContext, "");
						startLogin();
					}
				}, 50);
			}
		});

		builder.setNegativeButton(mContext.getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		builder.show();
	}

	/**
	 * Called from AsyncLogin, so it runs on the worker thread. A failed file delete is logged and
	 * ignored.
	 */
	private void clearUserData() {

		clearDB();
		try {
			FileUtils.deleteFile(mContext.getExternalFilesDir(null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void clearDB(){
		booksViewModel.deleteAll();
	}


	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private void cancelDialog() {
		if (pdLoader.isShowing()) {
			pdLoader.cancel();
		}
	}

	/**
	 * Only HTTP 200 counts as valid. A null connection or an exception from getResponseCode gives
	 * false.
	 */
	private boolean isValidUser(HttpURLConnection httpUrlConnection) {
		boolean isValid = false;
		if (httpUrlConnection != null) {
			try {
				if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					isValid = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return isValid;
	}

	/**
	 * Stores the credentials in PapyrusConst first. The authorization value encrypts the
	 * lowercased username and the password one at a time, joins them with ":" and adds
	 * ":encrypted". A null connection gives LOGIN_EMPTY, a non-200 response LOGIN_FAILURE, any
	 * exception LOGIN_EMPTY, and only success saves the details.
	 */
	private Integer processLogin(String usernamePassword) {
		PapyrusConst.USERNAMEPASSWORD = usernamePassword;

		Utils.Logd("PapyrusConst.USERNAMEPASSWORD set", "logd");
		Utils.Logd("WebserviceUrl " + PapyrusConst.WEBSERVICE_URL, "logd");

		// The request URL is the base URL, then the book-list method name, then the device id.
		String serviceURL = PapyrusConst.WEBSERVICE_URL + PapyrusConst.GETBOOKLIST_METHODNAME + DisplayUtils.getDeviceId(mContext);
		String authorization = "";
		HttpURLConnection httpUrlCOnnection;
		try {
			authorization = TextUtils.getEncryptedData(TextUtils.getUserNameOrPassWord(PapyrusConst.USERNAMEPASSWORD, 0).toLowerCase()) + ":"
					+ TextUtils.getEncryptedData(TextUtils.getUserNameOrPassWord(PapyrusConst.USERNAMEPASSWORD, 1)) + ":encrypted";

			httpUrlCOnnection = HTTPHandler.getHttpURLConnection(serviceURL, authorization);
			if (httpUrlCOnnection != null) {

				if (isValidUser(httpUrlCOnnection)) {

					PapyrusConst.USERNAMEPASSWORD = usernamePassword;
					saveLoginDetails(PapyrusConst.USERNAMEPASSWORD);

					hideSoftKeyboard();
					cancelDialog();
					return LOGIN_SUCCESS;

				} else {

					return LOGIN_FAILURE;

				}

			} else {

				cancelDialog();
				return LOGIN_EMPTY;

			}

		} catch (Exception ex) {
			return LOGIN_EMPTY;
		}
	}

	/**
	 * Clears the static credentials so the rejected ones are not reused elsewhere.
	 */
	private void onLoginFailed(int messageId) {
		cancelDialog();
		PapyrusConst.USERNAMEPASSWORD = "";
		Toast.makeText(getApplicationContext(), mContext.getResources().getString(messageId), Toast.LENGTH_LONG).show();
	}

	/**
	 * The next activity starts before this one finishes.
	 */
	private void onLoginSuccess() {

		startPapyrusActivity();

		if (!PapyrusConst.IS_BLACKBERRY) {
			finish();
		}

	}

	private void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(txtUsername.getWindowToken(), 0);
	}

	/**
	 * Uses split limit 2, so a password may contain colons: "a@x:p:q" fills "a@x" and "p:q".
	 * Try-it sessions leave the fields untouched.
	 */
	private void setUserDetails() {

		if (this.loginSkipped) {
			return;
		}

		if (this.isloginSkipped) {
			return;
		}

		if (!PapyrusConst.USERNAMEPASSWORD.equals("")) {
			String[] tmpSplit = null;
			tmpSplit = PapyrusConst.USERNAMEPASSWORD.split(":", 2);
			if (tmpSplit.length > 0) {
				txtUsername.setText(tmpSplit[0]);
				txtPassword.setText(tmpSplit[1]);
			}
		}
	}

	/**
	 * Reloads the credentials and try-it flags from preferences into the statics and fields. It
	 * does not prefill for a try-it session or when nothing is stored.
	 */
	private void setUserDetailsIfExists() {

		PapyrusConst.USERNAMEPASSWORD = mSharedPreferences.getString("usernamepassword", "");
		this.loginSkipped = mSharedPreferences.getBoolean("loginSkipped", false);
		this.isloginSkipped = mSharedPreferences.getBoolean("isLoginSkipped", false);

		PapyrusConst.IS_LOGIN_SKIPPED = loginSkipped;

		if (PapyrusConst.USERNAMEPASSWORD.equals("") || this.loginSkipped) {
			return;
		} else {
			String[] tmpSplit = null;

			tmpSplit = PapyrusConst.USERNAMEPASSWORD.split(":", 2);
			if (tmpSplit.length > 0) {
				txtUsername.setText(tmpSplit[0]);
				txtPassword.setText(tmpSplit[1]);
			}
		}
	}

	/**
	 * In debug builds adds a menu item with id 0, which onMenuItemSelected maps to server
	 * settings.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (mResourse.getBoolean(R.bool.isDebugMode)) {
			menu.add(0, 0, 0, "Settings");
		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			startServerSettings();
			break;
		}

		return super.onMenuItemSelected(featureId, item);

	}

	private void startServerSettings() {
		Intent serverSettingsIntent = new Intent(PapyrusLogin.this, ServerSettings.class);
		startActivityForResult(serverSettingsIntent, 0);
	}

	/**
	 * As a side effect, stores the saved credentials in oldUserData. Returns true when none are
	 * stored.
	 */
	private boolean isFirstTime() {
		oldUserData = mSharedPreferences.getString("usernamepassword", "");
		if (oldUserData.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the text before the first colon; "" gives "".
	 */
	private String getUserName(String data) {
		return data.split(":")[0];
	}

	/**
	 * Defaults to true when nothing has been saved yet.
	 */
	private Boolean loginRemembered() {
		return mSharedPreferences.getBoolean("remembered", true);
	}

	/**
	 * commit writes synchronously. This runs from processLogin on the worker thread. It also
	 * resets onLoggedOut to false, so the next launch can log in automatically if remembered.
	 */
	private void saveLoginDetails(String data) {
		// Stores the login details in SharedPreference
		SharedPreferences.Editor editor = getSharedPreferences("SharedPreference", MODE_PRIVATE).edit();
		editor.putString("usernamepassword", data);
		editor.putBoolean("remembered", cbRememberMe.isChecked());
		editor.putBoolean("onLoggedOut", false);
		editor.putBoolean("loginSkipped", this.loginSkipped);
		editor.putBoolean("isLoginSkipped", this.isloginSkipped);

		editor.commit();
	}

	/**
	 * Does no background work. onPostExecute passes the launching intent's data URI and
	 * targetClass extra, plus a flag for bundled books, to BookStoreActivity and then closes this
	 * activity.
	 */
	private class GetIpLocation extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (pdLoader != null) {
				pdLoader.show();
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pdLoader != null) {
				pdLoader.dismiss();
			}

			Intent originalIntent = getIntent();
			Uri URL = originalIntent.getData();
			String targetClass = originalIntent.getStringExtra(SHORTCUT_EXTRA_NAME);

			Intent intent = new Intent(PapyrusLogin.this.mContext, BookStoreActivity.class);
			intent.putExtra(PapyrusConst.NAVIGATION_URL, URL);
			// Checks the book assets again, on the main thread.
			intent.putExtra("IsBundleShelf", isStandaloneApp());
			intent.putExtra("targetClass", targetClass);
			startActivity(intent);

			PapyrusLogin.this.finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

	}

	/**
	 * With rotation allowed, sets the rays offset for the new orientation and re-enables the
	 * layout listener, so the next layout recomputes the padding below the logo.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (PapyrusConst.ALLOW_SCREEN_ROTATION) {

			this.doSetLayoutPadding = true;

			if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				setRaysContentMargin(RAYS_LANDSCAPE_PADD_BOTTOM);
			} else {
				setRaysContentMargin(RAYS_PORTRAIT_PADD_BOTTOM);
			}

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Dismisses the dialog so it does not outlive the activity's window.
		if (pdLoader != null) {
			pdLoader.dismiss();
		}

	}

	/**
	 * Top padding is the logo's bottom plus currPadding plus 40 on tablets or 20 on phones. For
	 * example, a phone with the logo bottom at 400 and a currPadding of -250 gets 170.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			if (!doSetLayoutPadding) {
				return;
			}

			doSetLayoutPadding = false;

			Utils.Logd("onGlobalLayout", "onGlobalLayout");

			llBelowLogoContent.setPadding(0, ivPLogo.getBottom() + currPadding + (PapyrusConst.IS_TABLET ? 40 : 20),
					0, 0);

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Field initializers run during construction, so this is already set when GetIpLocation reads
	 * it.
	 */
	private String SHORTCUT_EXTRA_NAME = "targetClass";

	/**
	 * If the incoming "BundleExtra" names a class under "startActivityOnSuccess", opens that class
	 * with the same bundle; otherwise opens BookStoreActivity.
	 */
	private void startPapyrusActivity() {
		Bundle bundle = getIntent().getBundleExtra("BundleExtra");
		if (bundle != null && bundle.containsKey("startActivityOnSuccess")) {
			startActivityWithClassName(mContext, bundle.getString("startActivityOnSuccess"), bundle);
		} else {
			startActivity(new Intent(mContext, BookStoreActivity.class));
		}
	}

}
