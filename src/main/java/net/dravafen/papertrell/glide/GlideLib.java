package net.dravafen.papertrell.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import net.dravafen.papertrell.utils.Utils;

/**
 * Loads one image, a File or a path/URL set with setTitleImgUrl, into an ImageView through Glide,
 * and reports start, completion and failure to a GlideListener.
 */
public class GlideLib
{
    private static final String TAG = "GlideLib";

    private Context mContext;
    private Object imageSource;
    private int width;

    public GlideLib(Context mContext)
    {
        this.mContext = mContext;
    }

    /**
     * @param width largest width in px the image is decoded at, keeping its aspect ratio; 0 or
     *              less loads it at its own size
     * @param extra options from the caller; none is read
     */
    public GlideLib(Context mContext, File file, int width, Bundle extra)
    {
        this.mContext = mContext;
        this.imageSource = file;
        this.width = width;
    }

    /**
     * A local path or a URL to load instead of a File.
     */
    public void setTitleImgUrl(String imgUrl)
    {
        this.imageSource = imgUrl;
    }

    /**
     * Starts the load; must be called on the main thread. The listener may be null.
     */
    public void loadImageInto(final ImageView imageView, final GlideListener listener)
    {
        if (listener != null)
            listener.onLoadingStarted();

        RequestBuilder<Bitmap> request = Glide.with(mContext).asBitmap().load(imageSource);
        if (width > 0)
            request = request.override(width, Target.SIZE_ORIGINAL);

        request.listener(new RequestListener<Bitmap>()
        {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Bitmap> target, boolean isFirstResource)
            {
                Utils.Loge(TAG, "Image not loaded: " + model);
                if (listener != null)
                    listener.onLoadingFailed(e, model, target, isFirstResource, imageView);
                // false: Glide goes on to show its error state in the view.
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource)
            {
                if (listener != null)
                    listener.onLoadingComplete(resource, resource.getWidth(), resource.getHeight());
                // false: Glide sets the bitmap into the view.
                return false;
            }
        }).into(imageView);
    }
}
