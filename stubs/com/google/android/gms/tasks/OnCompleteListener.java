/*
 * Stand-in for Firebase Remote Config, which is not rebuilt here: there is no server, so a fetch
 * completes unsuccessfully and getString answers the defaults set with setDefaultsAsync, else "".
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
