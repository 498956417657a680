/*
 * Stand-in for the permission helper library (com.helper.permission), which the registry here does
 * not serve: only the members that the app calls, written from its callers.
 */
package com.helper.permission.core.callback;

public interface PermissionCallback {
    void onPermissionsGranted(String[] permissions);

    void onPermissionsDenied(String[] permissions);
}
