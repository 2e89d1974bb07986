/*
 * Answers whether the app may draw overlay windows, choosing a probe by API level. On O and later
 * it tries to add a real window, and on M through N it asks Settings.canDrawOverlays. On KitKat
 * through Lollipop it queries the app-ops service through reflection, and below KitKat it reports
 * true. PermissionActivity calls checkPermission both before asking and after the user returns
 * from settings.
 */
package com.valretix.ads.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class PermissionUtil {

    /**
     * Receives the outcome of PermissionActivity.request, either immediately or after the settings
     * screen closes.
     */
    interface PermissionRequestListener {
        void onSuccess();

        void onFailed();
    }

    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return checkPermissionForO(context);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return checkPermissionForMar(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return checkPermissionKitkat(context);
            } else {
                return true;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean checkPermissionForMar(Context context) {
        return Settings.canDrawOverlays(context);
    }

    private static boolean checkPermissionForO(Context context) {
        boolean permissionPass = false;
        // Only checkPermission calls this, and only on O and later, so type is
        // TYPE_APPLICATION_OVERLAY there and the TYPE_PHONE branch is not reached.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return false;
            }
            View view = new View(context);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(0, 0, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            view.setLayoutParams(layoutParams);
            // Adding the zero-size, untouchable window throws when the permission is missing, and
            // the catch below turns any exception into false. The view is removed at once, so
            // nothing stays on screen.
            windowManager.addView(view, layoutParams);
            windowManager.removeView(view);
            permissionPass = true;
        } catch (Exception ignored) {
        }
        return permissionPass;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean checkPermissionKitkat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager ops = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            try {
                int op = 24; // 24 corresponds to OP_SYSTEM_ALERT_WINDOW.
                // checkOp(int, int, String) is looked up reflectively. Any failure to find or
                // invoke it, or a mode other than MODE_ALLOWED, gives false.
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", new Class<?>[]
                        {int.class, int.class, String.class});

                Object result = method.invoke(ops, op, Binder.getCallingUid(),
                        context.getPackageName());
                return (int) result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
