/*
 * Checks CustomAutoCompleteTextView's two listener callbacks: backButtonClickEvent when the back
 * key comes before the input method, and showHistory when the text is cleared. It also checks the
 * input type the view ends up with when none is given and when XML sets one.
 */
package net.dravafen.papertrell.customviews;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAutoCompleteTextViewTest
{
    /**
     * Counters that the anonymous listener bumps, so the test can check how many times each
     * callback ran.
     */
    private int backs;
    private int histories;

    @Test
    public void backKeyUpAndClearedTextReachTheListener()
    {
        CustomAutoCompleteTextView tv = new CustomAutoCompleteTextView(RuntimeEnvironment.getApplication());
        tv.setListener(new CustomAutoCompleteTextView.BackPressListener()
        {
            @Override
            public void backButtonClickEvent()
            {
                backs++;
            }

            @Override
            public void showHistory()
            {
                histories++;
            }
        });

        tv.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The key-down event alone leaves the count at zero; only the key-up that follows reaches
        // the listener, so one press counts once.
        tv.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, backs);

        tv.setText("dickens");
        // Setting text that is not empty does not call showHistory; the call comes only when the
        // text becomes empty.
        assertEquals(0, histories);
        tv.setText("");
        assertEquals(1, histories);
    }

    @Test
    public void keepsATextInputTypeWithoutSuggestions()
    {
        CustomAutoCompleteTextView plain = new CustomAutoCompleteTextView(RuntimeEnvironment.getApplication());
        // With no attributes, the view's class is plain text and the no-suggestions flag is set.
        assertEquals(InputType.TYPE_CLASS_TEXT, plain.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, plain.getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        CustomAutoCompleteTextView email = new CustomAutoCompleteTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.inputType, "textEmailAddress").build());
        // An inputType from XML is kept: the class stays text and the email-address variation
        // remains.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                email.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
    }
}
