/*
 * Checks, for each platform named in a JSON task object, whether the app's class loader finds the
 * listed classes and whether the manifest requests the listed permissions. checkAsync runs the
 * check on a new thread, then posts either the report text or a parse error to the main thread. It
 * does this through a Handler built on the context's main looper. The report has a bracketed
 * header per platform, followed by one line per class and per permission, marked present or
 * missing.
 */
package com.valretix.ads.checker.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 包检查：逐个平台查看本应用是否含有其 SDK 的类、是否声明了所需的权限。
 * 任务格式：{"平台名": {"classes": ["类名", ...], "permissions": ["权限名", ...]}, ...}
 */
public class PackageChecker {

    private static final String HELD = "已有  ";
    private static final String LACKED = "缺少  ";

    private final Handler mMainHandler;

    public PackageChecker(Context context) {
        // Bound to the context's main looper, so listener callbacks run on the UI thread whichever
        // thread started the check.
        mMainHandler = new Handler(context.getMainLooper());
    }

    public void checkAsync(Context context, JSONObject tasks, CheckListener listener) {
        start(context, tasks, null, listener);
    }

    public void checkAsync(Context context, String tasks, CheckListener listener) {
        start(context, null, tasks, listener);
    }

    /**
     * tasks is used when non-null; otherwise tasksString is parsed on the worker thread, so a
     * malformed string ends in onFailed rather than throwing on the caller's thread.
     */
    private void start(final Context context, final JSONObject tasks, final String tasksString,
                       final CheckListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    // A JSONException from parsing or from check, such as a platform whose value
                    // is not an object, becomes the error text.
                    result = check(context, tasks != null ? tasks : new JSONObject(tasksString));
                } catch (JSONException e) {
                    error = "包检查文件格式错误：" + e.getMessage();
                }
                final String finalResult = result;
                final String finalError = error;
                // Only one of the two listener methods runs per check.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError != null) {
                            listener.onFailed(finalError);
                        } else {
                            listener.onResponse(finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    private String check(Context context, JSONObject tasks) throws JSONException {
        List<String> permissions = getRequestedPermissions(context);
        StringBuilder result = new StringBuilder();
        // Platforms appear in the report in the order keys() yields them.
        Iterator<String> platforms = tasks.keys();
        while (platforms.hasNext()) {
            String platform = platforms.next();
            JSONObject task = tasks.getJSONObject(platform);
            result.append("【").append(platform).append("】\n");

            JSONArray classes = task.optJSONArray("classes");
            // A missing or non-array classes entry makes optJSONArray return null, and the loop is
            // skipped.
            for (int i = 0; classes != null && i < classes.length(); i++) {
                String name = classes.getString(i);
                // Example: task {"classes":["a.B"]} with a.B absent adds the missing prefix, then
                // a.B, then a newline.
                result.append(hasClass(context, name) ? HELD : LACKED).append(name).append('\n');
            }
            JSONArray required = task.optJSONArray("permissions");
            for (int i = 0; required != null && i < required.length(); i++) {
                String name = required.getString(i);
                result.append(permissions.contains(name) ? HELD : LACKED).append(name).append('\n');
            }
            result.append('\n');
        }
        return result.toString();
    }

    private static boolean hasClass(Context context, String name) {
        try {
            // initialize=false looks the class up without running its static initializer.
            Class.forName(name, false, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * @return 本应用在清单里声明的权限
     */
    private static List<String> getRequestedPermissions(Context context) {
        try {
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                // requestedPermissions is null when the manifest requests none; an empty list is
                // returned then and also when the package lookup fails.
                return Arrays.asList(permissions);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return Collections.emptyList();
    }
}
