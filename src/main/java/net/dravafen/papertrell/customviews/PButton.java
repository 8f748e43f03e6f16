package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, placed in layouts by its class name.
 */
public class PButton extends AppCompatButton
{
    public PButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
