/*
 * Supplies a ViewPager with one zoomable view per PDF page, rendering each page asynchronously
 * through PDFManager and keeping the render subscription per position so it can be cancelled when
 * the page is removed. When a bitmap arrives, the page's links are stored as the view's tag. A tap
 * first calls the toggle listener, then hit-tests the tap against each link's bounds mapped onto
 * the displayed image, either moving the pager to the target page or opening the link's URI.
 */
package com.syrazo.pdf.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syrazo.PDFActivity;
import com.syrazo.pdf.PDFManager;
import com.syrazo.pdf.utils.ScreenUtil;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

import net.dravafen.papertrell.components.freeflowcontent.R;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PdfImageAdapter extends PagerAdapter {
  private Context context;
  private PDFManager mPDFManager;
  private PDFActivity.ToggleListener toggleListener;
  private boolean enableDualMode;
  /**
   * Keyed by page position; destroyItem expects an entry for every position that was instantiated.
   */
  private SparseArray<Subscription> subscriptions = new SparseArray<Subscription>();

  public PdfImageAdapter(Context context, PDFManager pdfManager,
      PDFActivity.ToggleListener toggleListener, boolean enableDualMode) {
    this.context = context;
    mPDFManager = pdfManager;
    this.toggleListener = toggleListener;
    this.enableDualMode = enableDualMode;
  }

  @Override public int getCount() {
    return mPDFManager.pageCount();
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
    // Cancels a render still in flight so it cannot set a bitmap on a removed view; the entry is
    // then dropped so the position can be loaded again.
    subscriptions.get(position).unsubscribe();
    subscriptions.remove(position);
    Log.d("msg", "page" + (position + 1) + "destory");
  }

  @Override public Object instantiateItem(ViewGroup container, final int position) {
    View elView = View.inflate(context, R.layout.item_viewpage_image, null);
    final PhotoView ivLargeImage = elView.findViewById(R.id.ivLargeImage);
    ivLargeImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
      @Override public void onPhotoTap(View view, float x, float y) {
        toggleListener.onToggle();
        if (view.getTag() != null) {
          List<PdfDocument.Link> link = (List<PdfDocument.Link>) view.getTag();
          for (PdfDocument.Link pdfLink : link) {
            PhotoView photoView = (PhotoView) view;
            RectF rect = photoView.getDisplayRect();
            // Convert the relative tap position to view coordinates
            float xT = (rect.width() * x) + Math.min(rect.left, rect.right);

            // Example: with a display rect left of 100 and width 800, a relative tap x of 0.25
            // gives xT = 100 + 800 * 0.25 = 300; y works the same way.
            float yT = (rect.height() * y) + Math.min(rect.top, rect.bottom);

            // Maps the link bounds onto the rectangle where the page is currently drawn, so the
            // link and the tap point share view coordinates.
            RectF actualTarget = mPDFManager.mapRectToDevice(position,
                Math.round(Math.min(rect.left, rect.right)),
                Math.round(Math.min(rect.top, rect.bottom)), Math.round(rect.width()),
                Math.round(rect.height()), pdfLink.getBounds());
            // The first link containing the tap wins; both branches break so no later link is also
            // triggered.
            if (actualTarget.contains(xT, yT)) {
              if (pdfLink.getUri() == null) {
                // A link to another page has no URI: the pager moves to that page.
                ((ViewPager) container).setCurrentItem(pdfLink.getDestPageIdx());
                break;
              }
              // Links that carry a URI are handed to whatever activity handles ACTION_VIEW.
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(pdfLink.getUri()));
              context.startActivity(intent);
              break;
            }
          }
        }
      }
    });

    // The page is rendered to fit the screen width.
    loadImage(position, ivLargeImage, ScreenUtil.getScreenSize(context)[0]);
    container.addView(elView);
    return elView;
  }

  private void loadImage(final int pagePosition, final PhotoView ivLargeImage, int screenWidth) {
    // Stored under the page position so destroyItem can unsubscribe it.
    subscriptions.put(pagePosition, mPDFManager.getPdfBitmapCustomSize(pagePosition, screenWidth, true)
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Bitmap>() {

      @Override public void onStart() {
        //Show place holder for pdf
        ivLargeImage.setImageResource(R.drawable.icon_launcher);
      }

      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {
        // On failure the placeholder stays shown and no links are attached.
        Log.e("msg", "page" + (pagePosition + 1) + " not rendered", e);
      }

      @Override public void onNext(Bitmap bitmap) {
        ivLargeImage.setImageBitmap(bitmap);
        // A landscape page in dual mode starts zoomed to twice its size, anchored at the top-left.
        if (bitmap.getWidth() > bitmap.getHeight() && enableDualMode) {
          ivLargeImage.setScale(2, 0, 0, false);
        }
        List<PdfDocument.Link> link = mPDFManager.getLink(pagePosition);
        // The tag is set only when the page has links; otherwise the tap handler skips
        // hit-testing.
        if (link.size() > 0) {
          ivLargeImage.setTag(link);
        }
      }
    }));
  }
}
