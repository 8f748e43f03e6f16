package net.dravafen.papertrell.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * Progress of one GlideLib.loadImageInto request, reported on the main thread.
 */
public interface GlideListener
{
    void onLoadingStarted();

    /**
     * The image is shown; width and height are the loaded bitmap's.
     */
    void onLoadingComplete(Bitmap bitmap, int width, int height);

    /**
     * The image could not be loaded (a missing file, an unreadable image, a null path).
     */
    void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView view);
}
