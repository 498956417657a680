/*
 * Stand-in for roughike's BottomBar library (com.roughike.bottombar), which the registry here does
 * not serve: only the members that the app calls, written from its callers.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One tab: the views declared inside it, then a badge that shows a count above 0. */
public class BottomBarTab extends LinearLayout {
    private final TextView badge;

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.RED);
        badge.setPadding(8, 0, 8, 0);
        badge.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(badge);
    }

    public void setBadgeCount(int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
