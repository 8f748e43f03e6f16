/*
 * Draws a centred row of page dots for a ViewPager and keeps the filled dot on the selected page
 * by listening to the pager. setViewPager must be called before anything is drawn. Until then, or
 * while the pager has no adapter, the page count is 0 and onDraw paints nothing.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one for each page of a ViewPager, the current page's dot filled; with
 * showIndexNo(true) every dot carries its page number.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener
{
    /** radius of each dot, in px; the view's height is twice this plus its padding */
    public static int CIRCLE_PAGER_INDICATOR_RADIUS = 10;

    private ViewPager viewPager;
    private int currentPage;
    private boolean showIndexNo;
    private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context)
    {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paintPage.setStyle(Paint.Style.FILL);
        // Pages other than the current one are drawn in half-transparent white.
        paintPage.setColor(Color.parseColor("#80FFFFFF"));
        paintCurrent.setStyle(Paint.Style.FILL);
        paintCurrent.setColor(Color.WHITE);
        paintText.setColor(Color.DKGRAY);
        paintText.setTextAlign(Paint.Align.CENTER);
        // The number's size is 1.2 times the radius, 12 px at the default radius, so it fits
        // inside the dot.
        paintText.setTextSize(CIRCLE_PAGER_INDICATOR_RADIUS * 1.2f);
    }

    public void showIndexNo(boolean show)
    {
        showIndexNo = show;
        invalidate();
    }

    public void setViewPager(ViewPager pager)
    {
        // Unhooks the old pager first, so its page changes no longer move this indicator.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    private int getPageCount()
    {
        if (viewPager == null || viewPager.getAdapter() == null)
            return 0;
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0)
            return;

        int radius = CIRCLE_PAGER_INDICATOR_RADIUS;
        // Dots sit one radius apart, the row centred in the view.
        float step = radius * 3;
        float rowWidth = step * (count - 1);
        // With 4 pages, radius 10 and a 200 px view without padding: step 30, row 90, first centre
        // at 55, dots at 55, 85, 115 and 145, leaving 45 px on each side.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float y = getPaddingTop() + radius;
        // Ascent is negative, so this places the middle of the number on the dot's centre line.
        float textY = y - (paintText.descent() + paintText.ascent()) / 2f;

        for (int i = 0; i < count; i++)
        {
            canvas.drawCircle(x, y, radius, i == currentPage ? paintCurrent : paintPage);
            if (showIndexNo)
                canvas.drawText(String.valueOf(i + 1), x, textY, paintText);
            x += step;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Only the settled page is tracked; scroll offsets are ignored, so the filled dot jumps
        // rather than slides.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
}
