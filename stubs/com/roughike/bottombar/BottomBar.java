/*
 * Stand-in for roughike's BottomBar library (com.roughike.bottombar), which the registry here does
 * not serve: only the members that the app calls, written from its callers.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A horizontal bar of the BottomBarTabs declared inside it in the layout; a tap selects a tab. */
public class BottomBar extends LinearLayout {
    private int currentTabPosition;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> selectTabAtPosition(position));
            getChildAt(i).setSelected(i == currentTabPosition);
        }
    }

    public BottomBarTab getTabAtPosition(int position) {
        return (BottomBarTab) getChildAt(position);
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        // The listener is not called for the current tab here, unlike BottomBar, which calls it at
        // once.
        onTabSelectListener = listener;
    }

    /** Selecting the tab that is already selected does nothing. */
    public void selectTabAtPosition(int position) {
        if (position == currentTabPosition || position < 0 || position >= getChildCount()) {
            return;
        }
        currentTabPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(getChildAt(position).getId());
        }
    }
}
