package net.dravafen.papertrell;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ResultReceiver.send on the host as on Android: onReceiveResult is posted to the receiver's
 * Handler when it has one, and called at once when it has none. Robolectric's own shadow calls it
 * on the sender's thread whatever the Handler. Registered for every run in robolectric.properties.
 */
@Implements(ResultReceiver.class)
public class ShadowHandlerResultReceiver {

	@RealObject
	private ResultReceiver realReceiver;

	@Implementation
	protected void send(final int resultCode, final Bundle resultData) {
		Runnable receive = () -> ReflectionHelpers.callInstanceMethod(realReceiver, "onReceiveResult",
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
		Handler handler = ReflectionHelpers.getField(realReceiver, "mHandler");
		if (handler != null) {
			handler.post(receive);
		} else {
			receive.run();
		}
	}
}
