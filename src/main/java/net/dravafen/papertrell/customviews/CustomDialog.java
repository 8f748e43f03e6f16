/*
 * Builds a themed dialog from a title, an HTML message and a row of buttons given as labels. It
 * can also show a logo, a copy-to-clipboard row, an input field and a help panel. The setters only
 * store values in fields, and onCreate reads them when the dialog is first shown, so each setter
 * must be called before show() to take effect. onCreate runs init to fill the views, then
 * setButtons to make one button per label, then initAnimations. Each click passes the button's
 * index and the input text to CustomDialogListener, whose boolean result decides whether the
 * dialog cancels.
 */
package net.dravafen.papertrell.customviews;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.GetAnimation;

public class CustomDialog extends Dialog
{
    private String[] arrButtons;
    private PTextView bookTitle;
    private PTextView exitText;
    private ImageView bookIcon;
    private LinearLayout llBtnContainer;
    private LinearLayout llMainContent;
    private LinearLayout llHeader;
    private LinearLayout llDialogBody;
    private CustomDialogListener dialogListener;
    private Context mContext;
    private Button btn;
    private String message, title;
    private AlphaAnimation alphaIn;
    private AlphaAnimation alphaOut;
    private AnimationSet animSetIn;
    private AnimationSet animSetOut;
    private Animation dialogFadeIn;
    private Animation dialogFadeOut;

    /**
     * Per-button colour pairs, where btnColors[i][0] is the background and btnColors[i][1] the
     * text colour. They are read only when btnDrawables is null.
     */
    int[][] btnColors;

    /**
     * When set, these backgrounds take precedence over btnColors for every button, and buttons
     * past the array's length keep their default background.
     */
    Drawable[] btnDrawables;

    boolean logoVisible = false;
    boolean showHelp = false;

    /**
     * One LayoutParams instance shared by every button. setButtons changes it in place, so a
     * caller's instance from setBtnParams gets weight 1 and width 0 when there is more than one
     * button.
     */
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * init replaces this with the contrast colour of bodyBGColor, so the font colour given to
     * setBodyColors does not reach the message text.
     */
    int bodyFontColor = Color.DKGRAY;
    int bodyBGColor = Color.WHITE;
    int headerBGColor = BookShelfTheme.BOOKSHELF_THEME_COLOUR;
    int headerFontColor = Color.WHITE;
    String etHint="";
    EditText editText;
    boolean addEt;
    int inputType;
    String editTextTitle;

    boolean allowMsgCopy;
    String helpText;

    String logoImagePath;
    private ImageView ivLogo;


    /**
     * Only stores arguments, because no views exist until onCreate. setButtons reads
     * arrButtons.length, so it must be non-null. dialogListener may be null, and then every button
     * simply closes the dialog.
     */
    public CustomDialog(final Context mContext, String[] arrButtons, String title, String message, CustomDialogListener dialogListener)
    {
        super(mContext);
        this.mContext = mContext;
        this.arrButtons = arrButtons;
        this.dialogListener = dialogListener;
        this.title=title;
        this.message=message;
    }

    public void setHelpVisible(boolean helpVisible, String helpTxt) {
        this.showHelp = helpVisible;
        this.helpText = helpTxt;
    }

    public void setLogoVisible(boolean logoVisible, String path){
        this.logoVisible = logoVisible;
        this.logoImagePath = path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);

        // Order matters: init looks up llBtnContainer, which setButtons then adds buttons to.
        init();
        setButtons();
        initAnimations();
    }

    public void setBtnColors(int[][] btnColors) {
        this.btnColors = btnColors;
    }

    public void setBtnParams(LinearLayout.LayoutParams params) {
        this.params = params;
    }

    public void setBtnDrawable(Drawable[] btnDrawables) {
        this.btnDrawables = btnDrawables;
    }

    private void setButtons() {
        int no_of_btns = arrButtons.length;
        // The weight sum equals the button count, so with weight 1 each button gets an equal
        // share. For example, 3 labels give sum 3, three buttons at weight 1, and two fixed 10dp
        // spacers between them.
        llBtnContainer.setWeightSum(no_of_btns);
        int pad = DisplayUtils.dpToPx(mContext,5);
        for (int i = 0; i < no_of_btns; i++) {
            btn = new Button(mContext);
            btn.setText(arrButtons[i]);
            // A single button keeps the params as given, which is full width with the default
            // instance.
            if (no_of_btns > 1) {
                params.weight = 1;
                params.width = 0;
            }
            btn.setTextSize(16f);
            btn.setLayoutParams(params);

            btn.setPadding(pad,pad,pad,pad);
            // Drawables win over colours. A button whose index is beyond btnDrawables gets neither
            // a drawable nor the grey fallback.
            if (btnDrawables != null) {
                if (i < btnDrawables.length)
                    btn.setBackground(btnDrawables[i]);
            } else if (btnColors != null && i < btnColors.length) {
                btn.setBackgroundColor(btnColors[i][0]);
                btn.setTextColor(btnColors[i][1]);
            } else {
                // This grey is used when no drawables were set and either no colours were given or
                // the colour array is shorter than the labels.
                btn.setBackgroundColor(Color.parseColor("#C0C4C5"));
            }

            // The id is the label's index, and the click handler passes it on as the button index,
            // so callers map results by position in arrButtons.
            btn.setId(i);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener the dialog always cancels. With one, returning false
                    // keeps it open, for example to reject invalid input.
                    boolean isClosable = true;
                    if (dialogListener != null) {
                        isClosable = dialogListener.onBtnClicked(view.getId(),editText != null ? editText.getText().toString() : null);
                    }

                    if (isClosable)
                        cancel();
                }
            });
            llBtnContainer.addView(btn);
            // Spacers go only between buttons, so n buttons get n-1 spacers.
            if (i != no_of_btns-1) {
                View seperatorView = new View(mContext);
                seperatorView.setBackgroundColor(Color.TRANSPARENT);
                seperatorView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(mContext,10),DisplayUtils.dpToPx(mContext,2)));
                llBtnContainer.addView(seperatorView);
            }
        }
    }

    public void setHeaderColors(int headerColor) {
        this.headerBGColor = headerColor;
    }

    public void setBodyColors(int fontColor, int bgColor) {
        this.bodyBGColor = bgColor;
        this.bodyFontColor = fontColor;
    }

    public void allowCopyingMsg(boolean allowCopy) {
        allowMsgCopy = allowCopy;
    }

    public void addEditTextInBody(boolean show, String editTextHint, int inputType, String editTextTitle) {
        etHint = editTextHint;
        this.addEt = show;
        this.inputType = inputType;
        this.editTextTitle = editTextTitle;
    }

    private String getTextInput() {
        return editText.getText().toString();
    }

    private void init()
    {
        // The header text colour is derived from the header background by contrast, overriding the
        // field's earlier value.
        headerFontColor = ColorUtils.getContrastColor(headerBGColor);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        bookTitle = findViewById(R.id.book_title);
        bookTitle.setText(title);
        bookTitle.setTextColor(headerFontColor);
        bookIcon = findViewById(R.id.book_icon);
        ivLogo = findViewById(R.id.ivLogo);
        if(logoVisible){
            ivLogo.setVisibility(View.VISIBLE);
            // With no path the logo view is made visible but nothing is loaded into it.
            if(logoImagePath != null){
                GlideLib glide = new GlideLib(mContext);
                glide.setTitleImgUrl(logoImagePath);
                glide.loadImageInto(ivLogo,null);
            }
        }
        exitText = findViewById(R.id.exitText);
        // The message is parsed as HTML, so tags in it are rendered rather than shown literally.
        exitText.setText(Html.fromHtml(message));
        exitText.setTypeFace(PTextView.TF_RALEWAY_REGULAR);
        bodyFontColor = ColorUtils.getContrastColor(bodyBGColor);
        exitText.setTextColor(bodyFontColor);
        llMainContent = findViewById(R.id.llMainContent);
        llBtnContainer = findViewById(R.id.llbtncontainer);
        llHeader = findViewById(R.id.dialog_header);
        llDialogBody = findViewById(R.id.llDialogBody);
        llDialogBody.setBackgroundColor(bodyBGColor);

        if (allowMsgCopy) {
            LinearLayout llCopy = findViewById(R.id.llCopy);
            llCopy.setVisibility(View.VISIBLE);
            llCopy.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String opMessage = exitText.getText().toString();
                    // Strips a leading "Loc." before copying. For example, "  Loc. 120" trims to
                    // "Loc. 120", and the copied text is " 120", keeping the space after the dot.
                    if(opMessage.trim().startsWith("Loc.")) {
                        opMessage = opMessage.trim().substring(4);
                    }
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Location", opMessage);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "Location copied to the clipboard", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // This is assigned even when the input row stays hidden, so button clicks still pass this
        // view's text whenever the layout contains it.
        editText = findViewById(R.id.editTextBody);
        if (addEt){
            findViewById(R.id.llEt).setVisibility(View.VISIBLE);
            editText.setHint(etHint);
            editText.setInputType(inputType);
            if (editTextTitle != null){
                PTextView editTextTitleView = findViewById(R.id.editTextTitle);
                editTextTitleView.setVisibility(View.VISIBLE);
                editTextTitleView.setText(editTextTitle);
            }
        }

        // The help button appears only when help was enabled and the help text is non-empty.
        if (showHelp && !TextUtils.isEmpty(helpText)) {
            ImageButton ibHelp = findViewById(R.id.ibHelp);
            ibHelp.setVisibility(View.VISIBLE);
            ibHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView upArrow = findViewById(R.id.ivUpArrow);
                    LinearLayout llDialogMain = findViewById(R.id.llDialogMain);
                    LinearLayout llDialogHelp = findViewById(R.id.llDialogHelp);
                    // The first tap swaps the main panel for the help panel and fills its text.
                    // The next tap restores the main panel.
                    if (llDialogHelp.getVisibility() != View.VISIBLE) {
                        llDialogHelp.setVisibility(View.VISIBLE);
                        llDialogMain.setVisibility(View.GONE);
                        upArrow.setVisibility(View.VISIBLE);

                        PTextView tvHelp = ((PTextView) findViewById(R.id.tvHelp));
                        tvHelp.setText(helpText);

                    } else {
                        upArrow.setVisibility(View.GONE);
                        llDialogHelp.setVisibility(View.GONE);
                        llDialogMain.setVisibility(View.VISIBLE);
                    }


                }
            });
        }

        // mutate() gives this view its own drawable state, so recolouring does not alter other
        // views that use the same drawable resource. The cast requires the layout background to be
        // a GradientDrawable.
        GradientDrawable btnContainerDrawable = (GradientDrawable) llBtnContainer.getBackground().mutate();
        btnContainerDrawable.setColor(bodyBGColor);
        btnContainerDrawable.invalidateSelf();

        GradientDrawable headerDrawable = (GradientDrawable)llHeader.getBackground().mutate();

        // If mutate yields null, a flat background colour is used instead of the shaped drawable.
        if (headerDrawable != null) {
            headerDrawable.setColor(headerBGColor);
            headerDrawable.invalidateSelf();
        } else {
            llHeader.setBackgroundColor(headerBGColor);
        }

        // The book icon is hidden whenever the theme supplies a header foreground image.
        if(BookShelfTheme.CURRENT_HEADER_FOREGROUND_IMAGE != null){
            bookIcon.setVisibility(View.GONE);
        }
    }

    private void initAnimations()
    {
        // false lets each child keep its own interpolator instead of sharing the set's.
        animSetIn = new AnimationSet(false);
        animSetOut = new AnimationSet(false);

        // Each set pairs a 300 ms fade between 0.3 and full opacity with the dialog fade resource.
        // Start offsets are reset to 0 so both parts begin together.
        alphaIn = GetAnimation.getAlphaAnimation(0.3f,1.0f,300);
        alphaOut = GetAnimation.getAlphaAnimation(1.0f,0.3f,300);

        dialogFadeIn = AnimationUtils.loadAnimation(mContext,R.anim.custom_dialog_fade_in);
        dialogFadeIn.setStartOffset(0);

        dialogFadeOut = AnimationUtils.loadAnimation(mContext,R.anim.custom_dialog_fade_out);
        dialogFadeOut.setStartOffset(0);

        animSetIn.addAnimation(alphaIn);
        animSetIn.addAnimation(dialogFadeIn);

        animSetOut.addAnimation(alphaOut);
        animSetOut.addAnimation(dialogFadeOut);

        // The dialog is dismissed only once the fade-out set ends, so removal follows the
        // animation whenever animSetOut is run.
        animSetOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    @Override
    public void show()
    {
        try
        {
            // A BadTokenException, thrown when the window the dialog attaches to is no longer
            // valid, is logged and the dialog is not shown.
            super.show();
        }catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel()
    {
        super.cancel();

    }

    /**
     * index is the clicked button's position in arrButtons, and editText is the input field's text
     * or null. Returning true closes the dialog.
     */
    public interface CustomDialogListener
    {
        boolean onBtnClicked(int index, String editText);
    }
}
