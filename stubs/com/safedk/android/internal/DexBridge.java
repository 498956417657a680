/*
 * Stand-in for the SafeDK SDK, which is not rebuilt here.
 */
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    /** Nothing to prepare here. */
    public static void appClassOnCreateBefore(Context context) {
    }
}
