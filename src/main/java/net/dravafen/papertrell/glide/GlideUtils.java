package net.dravafen.papertrell.glide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

import net.dravafen.papertrell.R;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.FileUtils;

/**
 * Sets the images of a screen's header and background from the book's settings.
 */
public class GlideUtils
{
    /**
     * The shadow strip drawn under a header, stretched over the view.
     */
    public void setheadershadowImg(Context mContext, ImageView imageView)
    {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.header_shadow);
    }

    /**
     * @param path a "#colour", or an image path inside the current book
     */
    public void setHeaderImage(Context mContext, String path, ImageView imageView, Bundle extra)
    {
        setImage(mContext, path, imageView, extra);
    }

    /**
     * @param path a "#colour", or an image path inside the current book
     */
    public void setBackgroundImage(Context mContext, String path, ImageView imageView, Bundle extra)
    {
        setImage(mContext, path, imageView, extra);
    }

    /**
     * A colour fills the view's background (Color.parseColor throws on a malformed one); a path is
     * loaded at screen width. An empty path leaves the view as it is.
     */
    private void setImage(Context mContext, String path, ImageView imageView, Bundle extra)
    {
        if (TextUtils.isEmpty(path))
            return;

        if (path.startsWith("#")) {
            imageView.setBackgroundColor(Color.parseColor(path));
        } else {
            File file = new File(FileUtils.getSDCardPathOf(path));
            new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, extra).loadImageInto(imageView, null);
        }
    }
}
