/*
 * Stand-in for the permission helper library (com.helper.permission), which the registry here does
 * not serve: only the members that the app calls, written from its callers.
 */
package com.helper.permission.core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.helper.permission.core.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of a fragment that is also the callback. With the
 * rationale on, permissions the system will no longer ask for send the user to the app's settings
 * page, and the answer is read again when that page returns.
 */
public class PermissionPresenter {
    private static final int REQUEST_PERMISSIONS = 0x7a1;
    private static final int REQUEST_SETTINGS = 0x7a2;

    private final Fragment fragment;
    private final PermissionCallback callback;
    private boolean showRationale = true;
    private String[] requested = new String[0];

    private PermissionPresenter(Fragment fragment, PermissionCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public static <F extends Fragment & PermissionCallback> PermissionPresenter create(F fragment) {
        return new PermissionPresenter(fragment, fragment);
    }

    public void setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
    }

    /** Calls onPermissionsGranted at once when all are granted already; else asks the user. */
    public void request(String[] permissions) {
        requested = permissions;
        if (denied(permissions).length == 0) {
            callback.onPermissionsGranted(permissions);
        } else {
            fragment.requestPermissions(permissions, REQUEST_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        List<String> refused = new ArrayList<>();
        boolean askAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
                askAgain |= fragment.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (permissions.length > 0 && refused.isEmpty()) {
            callback.onPermissionsGranted(permissions);
        } else if (showRationale && !askAgain && fragment.isAdded()) {
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
            fragment.startActivityForResult(settings, REQUEST_SETTINGS);
        } else {
            callback.onPermissionsDenied(refused.toArray(new String[0]));
        }
    }

    /** Reads the permissions again when the settings page returns. */
    public void onActivityResult(int requestCode) {
        if (requestCode != REQUEST_SETTINGS) {
            return;
        }
        String[] refused = denied(requested);
        if (refused.length == 0) {
            callback.onPermissionsGranted(requested);
        } else {
            callback.onPermissionsDenied(refused);
        }
    }

    private String[] denied(String[] permissions) {
        List<String> refused = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                refused.add(permission);
            }
        }
        return refused.toArray(new String[0]);
    }
}
