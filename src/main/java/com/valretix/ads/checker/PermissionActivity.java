/*
 * Obtains the overlay (draw over other apps) permission and reports the outcome to a listener.
 * request answers at once when PermissionUtil already reports the grant. Otherwise it keeps the
 * listener in a static field and launches this activity. onCreate opens the system overlay
 * settings screen on M and later, and onActivityResult rechecks the permission when the user
 * returns, calls onSuccess or onFailed, and finishes. The static field is how the listener travels
 * from request to the activity instance.
 */
package com.valretix.ads.checker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

/**
 *   Simple activity to get "Draw other apps" permission on Android M+
 *
 */

public class PermissionActivity extends Activity {

    /**
     * Ties the settings-screen result in onActivityResult to the startActivityForResult call in
     * onCreate.
     */
    private static final int REQUEST_CODE = 11037;
    private static PermissionUtil.PermissionRequestListener sPermissionRequestListener;

    static synchronized void request(Context context, PermissionUtil.PermissionRequestListener listener) {
        if (PermissionUtil.checkPermission(context)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        sPermissionRequestListener = listener;
        Intent intent = new Intent(context, PermissionActivity.class);
        // Needed because context may be an application or service context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // The grant is read again here instead of relying on resultCode, which is never
            // consulted.
            if (PermissionUtil.checkPermission(this)) {
                Toast.makeText(this, "验包工具：打开悬浮窗", Toast.LENGTH_LONG).show();
                if (sPermissionRequestListener != null) {
                    sPermissionRequestListener.onSuccess();
                }
            } else {
                Toast.makeText(this, "验包工具：无法打开悬浮窗", Toast.LENGTH_LONG).show();
                if (sPermissionRequestListener != null) {
                    sPermissionRequestListener.onFailed();
                }
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Toast.makeText(this, "验包工具：请手动打开悬浮窗权限", Toast.LENGTH_LONG).show();
            if (sPermissionRequestListener != null) {
                sPermissionRequestListener.onFailed();
            }
            finish();
        }
    }
}
