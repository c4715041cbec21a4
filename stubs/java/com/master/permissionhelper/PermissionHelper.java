// Stand-in for the PermissionHelper library: asks for runtime permissions through the support library and reports the outcome.
package com.master.permissionhelper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private Activity activity;
    private Fragment fragment;
    private String[] permissions;
    private int requestCode;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public PermissionHelper(Fragment fragment, String[] permissions, int requestCode) {
        this.fragment = fragment;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    public void request(PermissionCallback callback) {
        this.callback = callback;
        Activity a = activity != null ? activity : fragment.getActivity();
        for (String permiso : permissions) {
            if (ContextCompat.checkSelfPermission(a, permiso) != PackageManager.PERMISSION_GRANTED) {
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                } else {
                    fragment.requestPermissions(permissions, requestCode);
                }
                return;
            }
        }
        callback.onPermissionGranted();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || callback == null) {
            return;
        }
        if (grantResults.length == 0) {
            callback.onPermissionDenied();
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                boolean explicar = activity != null
                        ? ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])
                        : fragment.shouldShowRequestPermissionRationale(permissions[i]);
                if (explicar) {
                    callback.onPermissionDenied();
                } else {
                    callback.onPermissionDeniedBySystem();
                }
                return;
            }
        }
        callback.onPermissionGranted();
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionDeniedBySystem();
    }
}
