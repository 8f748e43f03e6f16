package net.dravafen.papertrell.components.freeflowcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The page view of FF05's WebView reader: it hands its touches to the reader's gesture detector
 * and tells whether the page is zoomed in.
 */
public class FF05Webview extends WebView {

    private GestureDetector gestureDetector;
    private boolean enableZoom = false;

    public FF05Webview(Context context) {
        super(context);
    }

    public FF05Webview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setEnableZoom(boolean enableZoom) {
        this.enableZoom = enableZoom;
    }

    /**
     * true when zooming is on and the page is shown larger than its smallest scale
     */
    public boolean isZoomedIn() {
        return enableZoom && canZoomOut();
    }

    public void seOnTouchListener(OnTouchListener listener) {
        setOnTouchListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
