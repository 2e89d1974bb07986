/*
 * Drives an interstitial ad SDK that is reached only through reflection, so the adapter compiles
 * and runs without that SDK on the classpath. preload checks that the class exists, stores the
 * listener, context, app key and block id, then on the UI thread builds one SDK instance, attaches
 * a YumiListener and issues the request. The SDK's callbacks reach YumiListener, which writes
 * statusCode (2, 3 or 4) and reads mOurBlockId back through getOurBlockId. show and onDestory act
 * only after preload has created the instance; before that, show does nothing.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YumiInterstitial extends BasePlatform {

    public static final String NAME = "Yumi";

    public static final String VERSION = "3.0.2.1";

    private static final String TAG = "ValretixAds_YumiInterstitial";

    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiInterstitial";

    /**
     * Values: 0 initially, 1 when the request is issued, 2 when prepared, 3
     * on exposure and 4 on failure. It is public because YumiListener writes it.
     */
    public int statusCode = 0;

    private String mAppkey = "";

    public String mOurBlockId = "";

    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Created at most once, inside preload's UI-thread task. While it is non-null, later preloads
     * take the log-only branch, and show is allowed to call into the SDK.
     */
    private Object yumiInterstitialInstance;

    private Context mContext = null;

    /**
     * Resolved just before the instance is built, so it can be set while the instance is still
     * null if the constructor call fails.
     */
    private Class<?> yumiInterstitialClass = null;

    private Class<?> iYumiInterstititalListener = null;

    /**
     * Built on the first request and reused after that, so every SDK callback goes to the same
     * object.
     */
    private YumiListener mYumiListener;

    public YumiInterstitial() {
        mYumiListener = null;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }

    @Override
    public int getStatusCode(final String blockId) {
        LogUtil.i(TAG, NAME + " getStatusCode: " + statusCode);
        return statusCode;
    }

    public void onDestory() {
        // Both fields are set only by preload's task, so calling this earlier does nothing.
        if (null != yumiInterstitialInstance && null != yumiInterstitialClass) {
            try {
                // getDeclaredMethod finds only methods declared on that exact class, not inherited
                // ones.
                Method m = yumiInterstitialClass.getDeclaredMethod("onDestory");
                m.invoke(yumiInterstitialInstance);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String slotId, final String mediaExtra,
                        final String ourBlockId, final InterstitialAdEventListener listener) {

        // Skip when the Yumi SDK is not on the classpath
        try {
            // If the class is missing, the catch returns before any field is touched, so
            // statusCode keeps its previous value.
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mInterstitialAdEventListener = listener;
        mContext = activity.getApplicationContext();
        // Empty arguments never overwrite earlier values, so a later preload with an empty appKey
        // keeps the key from an earlier call.
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        LogUtil.i(TAG, NAME + " prelaod: " + appKey + " " + ourBlockId);

        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it, so statusCode may not yet be 1 when preload returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Once an instance exists, no further request is issued from here.
                    if (yumiInterstitialInstance != null) {
                        LogUtil.w(TAG, "auto mode just load once");
                    } else {

                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                                .setDspId(NAME).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportInterstitial(builder);

                        yumiInterstitialClass = Class.forName(CLASS_NAME);
                        // The constructor signature (Activity, String, boolean) must match
                        // exactly. Any mismatch throws and ends in the catch, which sets
                        // statusCode to 4.
                        Constructor<?> cons = yumiInterstitialClass.getConstructor(Activity.class, String.class, boolean.class);
                        yumiInterstitialInstance = cons.newInstance(activity, mAppkey, true);

                        iYumiInterstititalListener = Class.forName("com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener");
                        if (mYumiListener == null) {
                            mYumiListener = new YumiListener(mContext, activity, mInterstitialAdEventListener, YumiInterstitial.this);
                        }
                        Method m = yumiInterstitialClass.getDeclaredMethod("setInterstitialEventListener", iYumiInterstititalListener);
                        m.invoke(yumiInterstitialInstance, mYumiListener);

                        // Set before the request call, so a callback that fires synchronously
                        // inside requestYumiInterstitial and writes 2 or 4 is not overwritten
                        // afterwards.
                        statusCode = 1;
                        m = yumiInterstitialClass.getDeclaredMethod("requestYumiInterstitial");
                        m.invoke(yumiInterstitialInstance);
                    }
                } catch (Exception e) {
                    // If the failure comes after the instance was assigned, the field stays set,
                    // so later preloads only log.
                    statusCode = 4;
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void show(final Activity activity, final String slotId, final String ourBlockId) {

        LogUtil.i(TAG, NAME + " show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        try {
            if (!activity.isFinishing()) {
                // With no instance, show returns without reporting or logging anything.
                if (yumiInterstitialInstance != null) {

                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                            .setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);

                    Method m = yumiInterstitialClass.getDeclaredMethod("showInterstitial", boolean.class);
                    // Exceptions thrown inside the SDK method arrive wrapped in
                    // InvocationTargetException and are only printed.
                    m.invoke(yumiInterstitialInstance, false);
                }
            } else {
                LogUtil.e(TAG, "ERROR：activity has been destory!!!");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
