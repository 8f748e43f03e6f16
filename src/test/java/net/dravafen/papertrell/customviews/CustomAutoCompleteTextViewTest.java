package net.dravafen.papertrell.customviews;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomAutoCompleteTextViewTest
{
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
        tv.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, backs);

        tv.setText("dickens");
        assertEquals(0, histories);
        tv.setText("");
        assertEquals(1, histories);
    }
}
