/*
 * Stand-in for castorflex's VerticalViewPager (fr.castorflex.android.verticalviewpager), which the
 * registry here does not serve: only the members that the app calls, written from its callers.
 */
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically: each page is moved from the horizontal slot to the vertical
 * one, and touches are handed to the pager with x and y swapped.
 */
public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, (page, position) -> {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        });
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            event.setLocation(event.getY() / height * width, event.getX() / width * height);
        }
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
