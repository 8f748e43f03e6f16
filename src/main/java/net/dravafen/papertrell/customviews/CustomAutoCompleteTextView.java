/*
 * Autocomplete text field that adds the no-suggestions flag to the input type in every
 * constructor. It reports two events to one BackPressListener: a Back key release caught before
 * the input method handles it, and the text becoming empty. setListener stores the listener, and
 * it stays null until then, so both hooks check it before calling.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView
{
    private BackPressListener listener;

    public CustomAutoCompleteTextView(Context context)
    {
        super(context);
        // OR-ing keeps whatever input type the superclass took from attributes and only adds the
        // no-suggestions bit.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (listener != null)
                listener.backButtonClickEvent();
            // Returning false lets the Back release go on to the input method and normal dispatch,
            // so the keyboard still reacts after the listener is told.
            return false;
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackPressListener
    {
        void backButtonClickEvent();
        void showHistory();
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter)
    {
        // Fires on each change that leaves the field empty, such as deleting the last character,
        // so history can be shown again.
        if (String.valueOf(s).equalsIgnoreCase(""))
        {
            if (listener != null)
                listener.showHistory();
        }

        super.onTextChanged(s, start, lengthBefore, lengthAfter);
    }

    public void setListener(BackPressListener listener)
    {
        this.listener = listener;
    }
}
