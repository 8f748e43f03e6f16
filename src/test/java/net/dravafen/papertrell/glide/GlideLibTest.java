/*
 * Checks GlideLib, which loads an image file into an ImageView and reports to a GlideListener.
 * loadAndWait puts the view on screen at a fixed size, starts the load and polls until the
 * listener has logged two events: "started", then either "complete WxH" or "failed". Glide decodes
 * on its own threads and posts results to the main looper, so the poll idles that looper between
 * sleeps. Glide.tearDown runs after each test so that its singleton, with its caches and threads,
 * does not leak into the next test.
 */
package net.dravafen.papertrell.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlideLibTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The listener's calls in order. The second entry is the outcome that loadAndWait waits for.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The view that the failure callback received, so the test can check it is the same view the
     * load was for.
     */
    private ImageView failedView;

    private final GlideListener listener = new GlideListener()
    {
        @Override
        public void onLoadingStarted()
        {
            events.add("started");
        }

        @Override
        public void onLoadingComplete(Bitmap bitmap, int width, int height)
        {
            events.add("complete " + width + "x" + height);
        }

        @Override
        public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView view)
        {
            failedView = view;
            events.add("failed");
        }
    };

    @After
    public void tearDown()
    {
        Glide.tearDown();
    }

    /** Glide waits for the view's size, decodes on its own threads and reports on the main looper. */
    private void loadAndWait(File file, int width, ImageView view) throws InterruptedException
    {
        ((Activity) view.getContext()).setContentView(view, new ViewGroup.LayoutParams(60, 40));
        new GlideLib(view.getContext(), file, width, null).loadImageInto(view, listener);
        // Polls up to 200 times with a 25 ms sleep, about five seconds, and stops once both events
        // are in. A timeout is not reported here; it shows up as a shorter events list in the
        // assertion.
        for (int i = 0; i < 200 && events.size() < 2; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void smallImageFileLoadsIntoView() throws Exception
    {
        File png = folder.newFile("cover.png");
        // A 6x4 bitmap, written out as a real PNG file so Glide decodes it from disk.
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);

        // Decoded at the given width, keeping the aspect ratio.
        loadAndWait(png, 3, view);
        // Width 3 halves the 6x4 image, which keeps its aspect ratio and gives 3x2.
        assertEquals("[started, complete 3x2]", events.toString());
        assertNotNull(view.getDrawable());
    }

    @Test
    public void missingFileReportsFailureWithTheView() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);

        // Width 0 is enough here, because the missing file fails before any size is used.
        loadAndWait(new File(folder.getRoot(), "missing.png"), 0, view);
        assertEquals("[started, failed]", events.toString());
        assertSame(view, failedView);
    }
}
