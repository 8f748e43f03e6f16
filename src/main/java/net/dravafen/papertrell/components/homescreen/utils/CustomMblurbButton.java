package net.dravafen.papertrell.components.homescreen.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import net.dravafen.papertrell.utils.Utils;

/**
 * The home screen header's mBlurb button (shown when BookShelfTheme.ENABLE_MBLURB). The mBlurb
 * social service is not part of this app: a tap is only logged, with the component it was made on.
 */
public class CustomMblurbButton extends ImageButton {

	private static final String TAG = "CustomMblurbButton";

	public CustomMblurbButton(Context context) {
		super(context);
	}

	public CustomMblurbButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param instanceId the instance id of the component the button is on
	 */
	public void initMblurbBtn(final String instanceId) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.Logd(TAG, "mBlurb tapped on " + instanceId);
			}
		});
	}
}
