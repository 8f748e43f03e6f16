/*
 * Puts a one-time newsletter prompt in front of opening a book, and opens the book by clicking the
 * book view's icon once the question is settled or skipped. launchNewsLetter checks a theme flag
 * and two flags in the "<package>.newsletter" preferences; only when the prompt is enabled, unseen
 * and unanswered does it ask the server, in NewsLetterAsync, whether the user already signed up.
 * After that request, validateNewsLetterSignedUp reads the flags again and either opens the book
 * or shows the dialog a second later. Declining, cancelling, or accepting with a network stores
 * both flags so the prompt is skipped afterwards, and accepting also posts the signup in the
 * background.
 */
package net.dravafen.papertrell.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBFlurryParams;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsLetterSignUp {
    /**
     * SHOWN is set whenever the prompt was answered or the server reported a signup; SIGNEDUP
     * holds whether the user accepted.
     */
    static final String PREF_NEWS_LETTER_SHOWN = "ALREADY_SHOWN_NEWSLETTER";
    static final String PREF_NEWS_LETTER_SIGNEDUP = "News_Letter_SignedUp";
    /**
     * Cached copies of the two flags, reloaded from preferences on each launch and validation.
     */
    static boolean newsLetterTriggered = false;
    static boolean alreadySignedUp = false;

    /**
     * Select what NewsLetterAsync does: POST sends the signup, GET fetches the server's status.
     */
    static final int REQUEST_POST = 0;
    static final int REQUEST_GET = 1;

    public static void launchNewsLetter(Context mContext, BookView bookView) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getPackageName() + ".newsletter", Context.MODE_PRIVATE);
        newsLetterTriggered = mPrefs.getBoolean(PREF_NEWS_LETTER_SHOWN, false);
        alreadySignedUp = mPrefs.getBoolean(PREF_NEWS_LETTER_SIGNEDUP, false);
        // Each of these three cases opens the book straight away without the prompt.
        if(!BookShelfTheme.ENABLE_NEWSLETTER_SIGNUP){
            // Disabled NewsletterSignup...
            bookView.ivbookicon.performClick();
        }else if(newsLetterTriggered){
            // Already newsletter shown...
            bookView.ivbookicon.performClick();
        }else if(alreadySignedUp){
            //Already signed up for newsletter...
            bookView.ivbookicon.performClick();
        }else{
            //Get the newsletter sign up from server...
            getNewsLetterStatus(mContext, bookView);
        }
    }

    /**
     * Reads the preferences file afresh rather than using the passed one, because the GET request
     * may have just stored the server's answer there; an empty prompt text also skips the prompt.
     */
    private static void validateNewsLetterSignedUp(SharedPreferences mPrefs, final Context mContext, final BookView bookView){
        SharedPreferences mPrefs_main = mContext.getSharedPreferences(mContext.getPackageName() + ".newsletter", Context.MODE_PRIVATE);
        newsLetterTriggered = mPrefs_main.getBoolean(PREF_NEWS_LETTER_SHOWN, false);
        alreadySignedUp = mPrefs_main.getBoolean(PREF_NEWS_LETTER_SIGNEDUP, false);
        // SIGNEDUP is not tested here; every path that stores it true also stores SHOWN true, so
        // SHOWN covers it.
        if (newsLetterTriggered || TextUtils.isEmpty(BookShelfTheme.NEWSLETTER_SIGNUP_TEXT)) {
            bookView.ivbookicon.performClick();
        } else {
            final Editor editor = mPrefs_main.edit();
            // The Handler binds to the calling thread, the UI thread when reached from
            // onPostExecute; the context must be an Activity, and a finishing one gets neither the
            // dialog nor the book.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!((Activity) mContext).isFinishing()) {
                        showNewsLetterDialog(mContext, editor, bookView);
                    }
                }
            }, 1000);
        }
    }

    private static void showNewsLetterDialog(final Context mContext, final Editor editor, final BookView bookView) {
        String title = mContext.getString(R.string.app_name);

        final Dialog dialog = new Dialog(mContext);
        // Releases 1.x, 2.0 and 2.1 get no title bar; newer ones drop it only on low or medium
        // density screens rotated 90 or 270 degrees, and show the app name otherwise.
        if (Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE.startsWith("2.0")
                || Build.VERSION.RELEASE.startsWith("2.1")) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            int densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
            if (densityDpi == DisplayMetrics.DENSITY_LOW || densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int orientation = display.getRotation();

                if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } else {
                    dialog.setTitle(title);
                }
            } else {
                dialog.setTitle(title);
            }
        }

        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.news_letter_sign_up, null);
        TextView txtNewsLetterSignUpText = layout.findViewById(R.id.message);
        txtNewsLetterSignUpText.setText(BookShelfTheme.NEWSLETTER_SIGNUP_TEXT);
        // Set positive button listener
        Button btnEnableNewsLetter = layout.findViewById(R.id.btnEnableNewsLetter);
        btnEnableNewsLetter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the book opens but nothing is saved, so the prompt may appear
                // again on a later launch.
                if(Utils.checkNetworkAndShowToast(mContext, false)) {
                    createNewsLetterSignup(mContext);
                    saveChoiceAndOpenBook(mContext, editor, true, bookView);
                }else{
                    bookView.ivbookicon.performClick();
                }
                // dismiss does not fire the cancel listener, so the book is opened once per
                // answer.
                dialog.dismiss();
            }
        });

        // Set negative button listener
        Button btnCancelNewsLetter = layout.findViewById(R.id.btnCancelNewsLetter);
        btnCancelNewsLetter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChoiceAndOpenBook(mContext, editor, false, bookView);
                dialog.dismiss();
            }
        });
        // Back or a touch outside the prompt answers it as the negative button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                saveChoiceAndOpenBook(mContext, editor, false, bookView);
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Records the user's choice and then opens the book.
     */
    private static void saveChoiceAndOpenBook(Context mContext, Editor editor, boolean signuped, BookView bookView) {
        if (editor != null) {
            // Record the choice so the newsletter prompt is not shown again.
            editor.putBoolean(PREF_NEWS_LETTER_SIGNEDUP, signuped);
            // Both answers set SHOWN, which launchNewsLetter treats as a reason to skip the prompt
            // from then on.
            editor.putBoolean(PREF_NEWS_LETTER_SHOWN, true);
            editor.commit();
        }
        // The book opens whether or not the commit succeeded.
        bookView.ivbookicon.performClick();
    }

    private static void createNewsLetterSignup(Context mContext){
        // From Honeycomb on, execute runs tasks one after another on a shared thread; the thread
        // pool lets this request run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            NewsLetterAsync mNewsLetterAsync = new NewsLetterAsync("", mContext, REQUEST_POST);
            mNewsLetterAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new NewsLetterAsync("", mContext, REQUEST_POST).execute();
        }
    }

    /**
     * No network skips the server check and opens the book at once.
     */
    private static void getNewsLetterStatus(Context mContext, BookView bookView){
        if(Utils.checkNetworkAndShowToast(mContext, false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                NewsLetterAsync mNewsLetterAsync = new NewsLetterAsync("", mContext, REQUEST_GET, bookView);
                mNewsLetterAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new NewsLetterAsync("", mContext, REQUEST_GET, bookView).execute();
            }
        }else{
            bookView.ivbookicon.performClick();
        }
    }

    /**
     * Static, so it holds no outer reference; its context and book view come in through the
     * constructors.
     */
    private static class NewsLetterAsync extends AsyncTask<Void, Void, Void> {

        SocialLayer socialLayer = new SocialLayer();
        Document doc = null;
        String newsLettertype;
        Context mContext;
        int requestType = -1;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        private ProgressDialog pdLoader;
        BookView bookView;

        /**
         * Used for POST, which needs no book view; onPostExecute only uses bookView for GET.
         */
        public NewsLetterAsync(String newsLettertype, Context mContext, int requestType) {
            this.newsLettertype = newsLettertype;
            this.mContext = mContext;
            this.requestType = requestType;
            init();
        }

        public NewsLetterAsync(String newsLettertype, Context mContext, int requestType, BookView bookView) {
            this.newsLettertype = newsLettertype;
            this.mContext = mContext;
            this.requestType = requestType;
            this.bookView = bookView;
            init();
        }

        public void showLoader(String title, String message) {
            // The dialog is built once and reused if shown again.
            if (pdLoader == null) {
                pdLoader = Utils.getNewProgressDialog(mContext,"", false, true);
            }
            if (pdLoader != null) {

                pdLoader.setTitle(title);
                pdLoader.setMessage(message);
                pdLoader.show();
            }
        }

        private void hideLoader() {
            // The cast requires an Activity context; the loader is dismissed only while that
            // activity is not destroyed.
            if (mContext != null && !((Activity) mContext).isDestroyed()) {
                if (pdLoader != null) {
                    pdLoader.dismiss();
                    pdLoader = null;
                }
            }
        }

        private void init() {
            prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".newsletter", Context.MODE_PRIVATE);
            editor = prefs.edit();
            socialLayer = new SocialLayer();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only GET shows the loader, since opening the book waits on its answer; POST runs
            // after the dialog has closed.
            if (requestType == REQUEST_GET) {
                showLoader("", "");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (requestType == REQUEST_POST) {
                MBlurbUtils.TrackEvent(MBFlurryParams.NEWSLETTER_SIGNUP, null, mContext);
                // Both callers pass an empty newsletter type.
                socialLayer.setNewsLetterSignUp(newsLettertype, MBConst.ACCESS_TOKEN);
            } else if (requestType == REQUEST_GET) {
                InputStream inputStream = socialLayer.getNewsLetterSignUp(MBConst.ACCESS_TOKEN);
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                try {
                    if (inputStream != null) {
                        try {
                            // Refusing DOCTYPE declarations stops the parser from processing DTDs
                            // or external entities in the server response; a parser lacking the
                            // feature keeps its defaults.
                            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // Parser does not support the feature; keep its defaults
                        }
                        DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
                        doc = documentBuilder.parse(inputStream);

                        // Expects a RegexFunctionSearch element whose first UserAction child holds
                        // text; parseBoolean yields true only for "true" in any case, and a
                        // missing UserAction throws into the catch, counting as no signup.
                        NodeList itemCountHandler = doc.getElementsByTagName("RegexFunctionSearch");
                        if (itemCountHandler != null && itemCountHandler.getLength() > 0) {
                            Element ele = ((Element) itemCountHandler.item(0));

                            Element actionNode = (Element) ele.getElementsByTagName("UserAction").item(0);

                            boolean userAction = Boolean.parseBoolean(actionNode.getFirstChild().getNodeValue());
                            // True marks the prompt as both shown and signed up, so validation
                            // opens the book without asking; false changes nothing and the dialog
                            // follows.
                            if (userAction) {
                                editor.putBoolean(NewsLetterSignUp.PREF_NEWS_LETTER_SIGNEDUP, true);
                                editor.putBoolean(NewsLetterSignUp.PREF_NEWS_LETTER_SHOWN, true);
                                editor.commit();
                            }
                        }
                    }
                } catch (Exception exception) {
                    Utils.Logd("NEWS LETTER SIGNUP", "NEWS LETTER SIGNUP ITEMCOUNT :- " + exception.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread; the loader is hidden before validation decides between the
            // book and the dialog.
            if (requestType == REQUEST_GET) {
                hideLoader();
                if(bookView != null){
                    validateNewsLetterSignedUp(prefs, mContext, bookView);
                }
            }
        }
    }
}
