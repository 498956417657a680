/*
 * Stand-in for roughike's BottomBar library (com.roughike.bottombar), which the registry here does
 * not serve: only the members that the app calls, written from its callers.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    /** Gets the view id of the tab that became selected. */
    void onTabSelected(int tabId);
}
