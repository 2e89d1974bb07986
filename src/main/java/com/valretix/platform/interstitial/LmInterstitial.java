/*
 * Wraps the Lmjoy interstitial SDK behind BasePlatform. preload checks that the SDK class exists
 * and that its arguments are usable, and stores them. Then, on the UI thread, it either starts SDK
 * initialization, loads at once if initialization has already succeeded, or queues itself until a
 * pending initialization finishes. Initialization state and the waiting queue are static and
 * shared by all instances; load status, ids and listener belong to each instance. Loading uses an
 * AdListener whose callbacks set mStatusCode, send reports and forward to the Valretix listener,
 * and show later displays the ad for the stored place id.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.lm.listener.LmListener;
import com.lm.sdk.LmAdSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.core.LogMsgConstants;

import java.util.ArrayList;
import java.util.List;

public class LmInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_" + LmInterstitial.class.getSimpleName();

    public static final String CLASS_NAME = "com.lm.sdk.LmAdSdk";
    public static final String NAME = "Lmjoy";
    public static final String VERSION = "2.0.1";

    /**
     * Used by both sdkInitStatus and mStatusCode; the callbacks below also set mStatusCode to the
     * literals 3 on close and 4 on failure.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_INVOKED = 1;
    private static final int STATUS_SUCCESS = 2;
    private static final int STATUS_FAILURE = 3;

    /**
     * Static, so one initialization serves every instance; after STATUS_FAILURE, the next preload
     * starts initialization again.
     */
    private static int sdkInitStatus = STATUS_IDLE;
    /**
     * Listeners of the instances that preloaded while init was pending; they hear its outcome too.
     */
    private static final List<SDKListener> sInitWaiters = new ArrayList<>();

    /**
     * Per-instance status that getStatusCode returns; loadAd starts a load only when it is neither
     * STATUS_INVOKED nor STATUS_SUCCESS.
     */
    private int mStatusCode = STATUS_IDLE;
    private String mOurBlockId = "";
    private String mAppKey = "";
    /**
     * The parsed numeric block id, passed to the SDK as the place id; stays -1 until preload
     * accepts one.
     */
    private int mPlaceId = -1;
    private Activity mActivity;

    private InterstitialAdEventListener mInsertEventListener;

    /**
     * An inner class, so its loadAd and status changes act on the instance that created it. Only
     * the init results and onAdFailed change state; the other callbacks only log.
     */
    private class SDKListener implements LmListener {

        @Override
        public void onAdInitSucessed(String msg) {
            LogUtil.v(TAG, "LmAdSdk onAdInitSucessed: " + msg);
            // Set before loadAd, so any preload that runs after this point sees the SDK as ready.
            sdkInitStatus = STATUS_SUCCESS;
            // Loads for the instance this inner class is bound to, then for those that waited.
            loadAd();
            // The queue is already empty when each waiter runs, so a waiter's own takeInitWaiters
            // returns nothing and the chain stops after one level. Example: A starts init while B
            // and C are queued; A's success loads A, then B and C each load once.
            for (SDKListener waiter : takeInitWaiters()) {
                waiter.onAdInitSucessed(msg);
            }
        }

        @Override
        public void onAdInitFailed(String msg) {
            // Lets the next preload retry initialization; this instance and every queued one get
            // mStatusCode 4 and an onAdFailed.
            sdkInitStatus = STATUS_FAILURE;
            LogUtil.v(TAG, "Third-party interstitial ads SDK initialize failure. <" + msg + ">");
            mStatusCode = 4;
            if (null != mInsertEventListener) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads SDK initialize failure. <" + msg + ">");
            }
            for (SDKListener waiter : takeInitWaiters()) {
                waiter.onAdInitFailed(msg);
            }
        }

        @Override
        public void onAdPresent(String msg) {
            LogUtil.v(TAG, "LmAdSdk onAdPresent: " + msg);
        }

        @Override
        public void onAdClick(String msg) {
            LogUtil.v(TAG, "LmAdSdk onAdClick: " + msg);
        }

        @Override
        public void onAdNoAd(String msg) {
            LogUtil.v(TAG, "LmAdSdk onAdNoAd: " + msg);
        }

        @Override
        public void onAdFailed(String msg) {
            // Setting the shared status to STATUS_FAILURE here also makes the next preload run
            // adSdkInit again.
            sdkInitStatus = STATUS_FAILURE;
            LogUtil.v(TAG, "Third-party interstitial ads SDK load failure. <" + msg
                    + ">");
            mStatusCode = 4;
            if (null != mInsertEventListener) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads SDK load failure. <" + msg + ">");
            }
        }

        @Override
        public void onAdClosed(String msg) {
            LogUtil.v(TAG, "LmAdSdk onAdClosed: " + msg);
        }

    }


    /**
     * Receives the callbacks of one adIntervalInit call; loadAd creates a new one for each load.
     */
    private class AdListener implements LmListener {

        @Override
        public void onAdInitSucessed(String msg) {
            LogUtil.d(TAG, "Third-party interstitial ads initialize success. <" + msg + ">");
            // The load result arrives as onAdInitSucessed and is forwarded as onCacheReady after a
            // "04" report; status 2 stops loadAd from loading again until a close or failure.
            mStatusCode = STATUS_SUCCESS;
            reportEvent("04");
            if (null != mInsertEventListener) {
                mInsertEventListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onAdInitFailed(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads initialize failure. <" + msg + ">");
            mStatusCode = 4;
            if (null != mInsertEventListener) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads initialize failure. <" + msg + ">");
            }
        }

        @Override
        public void onAdPresent(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads is showing.<" + msg + ">");
            reportEvent("05");
            if (null != mInsertEventListener) {
                mInsertEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        @Override
        public void onAdNoAd(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads is no fill.<" + msg + ">");
            mStatusCode = 4;
            if (null != mInsertEventListener) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads is no fill.<" + msg + ">");
            }
        }

        @Override
        public void onAdFailed(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads load failure. <" + msg + ">");
            mStatusCode = 4;
            if (null != mInsertEventListener) {
                mInsertEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads load failure. <" + msg + ">");
            }
        }

        @Override
        public void onAdClosed(String msg) {
            LogUtil.v(TAG, "Third-party interstitial ads is closed. <" + msg + ">");
            // The close status 3 lets a later loadAd start a new load.
            mStatusCode = 3;
            reportEvent("07");
            if (null != mInsertEventListener) {
                mInsertEventListener.onAdClose(mOurBlockId);
            }
        }

        @Override
        public void onAdClick(String msg) {
            LogUtil.v(TAG, "LmAdSdk adIntervalInit onAdClick: " + msg);
            reportEvent("06");
            if (null != mInsertEventListener) {
                mInsertEventListener.onAdClick(mOurBlockId);
            }
        }

    }

    /**
     * Example: with status 0, 3 or 4, the status becomes 1 and adIntervalInit is called; with
     * status 1 or 2 nothing happens, so repeated preloads while loading or loaded start no second
     * load.
     */
    private void loadAd() {
        if (mStatusCode != STATUS_INVOKED && mStatusCode != STATUS_SUCCESS) {
            mStatusCode = STATUS_INVOKED;
            LmAdSdk.adIntervalInit(mActivity, mPlaceId, new AdListener());
        }
    }

    /**
     * Returns a copy and empties the shared queue, so callers iterate a list that later additions
     * or re-entrant calls cannot change.
     */
    private static List<SDKListener> takeInitWaiters() {
        List<SDKListener> waiters = new ArrayList<>(sInitWaiters);
        sInitWaiters.clear();
        return waiters;
    }

    /**
     * Every report carries this network's NAME and VERSION with our block id, which stays "" until
     * preload stores one.
     */
    private void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(eventType).setDspId(NAME).setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
    }

    /**
     * blockId is ignored; each instance tracks a single ad.
     */
    @Override
    public int getStatusCode(String blockId) {
        return mStatusCode;
    }

    /**
     * Checks run in this order: SDK class, activity, appKey, blockId. The first one that fails
     * notifies the listener, if any, and returns. mActivity and mAppKey are set as their checks
     * pass, so an early return can leave them updated while mPlaceId, mOurBlockId and the listener
     * keep their earlier values.
     */
    @Override
    public void preload(final Activity activity, String appKey, String blockId, String preloadData, String ourBlockId,
            InterstitialAdEventListener listener) {
        Class<?> clazz = null;
        String errorMsg = "";
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz == null) {
            // Without the SDK class on the classpath, the listener is told and preload returns.
            if (null != listener) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Third-party interstitial ads SDK is missing.");
            }
            return;
        }
        if (activity != null) {
            mActivity = activity;
        } else {
            errorMsg = LogMsgConstants.getParameterEmptyLogger("activity");
            LogUtil.e(TAG, errorMsg);
            if (null != listener) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, errorMsg);
            }
            return;
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppKey = appKey;
        } else {
            errorMsg = LogMsgConstants.getParameterEmptyLogger("appKey");
            LogUtil.e(TAG, errorMsg);
            if (null != listener) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, errorMsg);
            }
            return;
        }
        int iBlockId = -1;
        // Example: "123" gives place id 123. "abc" throws NumberFormatException, which is caught
        // and leaves -1. "0" and "-5" parse but fail the greater-than-zero test. All three
        // failures report an invalid blockId.
        if (!TextUtils.isEmpty(blockId)) {
            try {
                iBlockId = Integer.valueOf(blockId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (iBlockId <= 0) {
                errorMsg = LogMsgConstants.getParameterInvalidLogger("blockId");
                LogUtil.e(TAG, errorMsg);
                if (null != listener) {
                    listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, errorMsg);
                }
                return;
            }
        } else {
            errorMsg = LogMsgConstants.getParameterEmptyLogger("blockId");
            LogUtil.e(TAG, errorMsg);
            if (null != listener) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, errorMsg);
            }
            return;
        }
        mPlaceId = iBlockId;
        mOurBlockId = ourBlockId;
        mInsertEventListener = listener;
        LogUtil.i(TAG, "Preload app key is " + appKey + ", our block id is " + ourBlockId + ", block id is " + blockId);
        // Sent only after every input has been accepted, before any init or load starts.
        reportEvent("03");
        // init and load ad in ui thread
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread, so preloads posted there see each other's
                // STATUS_INVOKED. While init is pending, this instance waits for its outcome;
                // SDKListener's success calls loadAd.
                if (sdkInitStatus != STATUS_INVOKED && sdkInitStatus != STATUS_SUCCESS) {
                    sdkInitStatus = STATUS_INVOKED;
                    // The SDKListener created here is bound to this instance, so a successful
                    // initialization loads this instance before any queued ones.
                    LmAdSdk.adSdkInit(mActivity, new SDKListener(), mAppKey, "default");
                } else if (sdkInitStatus == STATUS_SUCCESS) {
                    loadAd();
                } else {
                    // This SDKListener's later onAdInitSucessed calls loadAd for this instance,
                    // and its onAdInitFailed marks it failed.
                    sInitWaiters.add(new SDKListener());
                }
            }
        });

    }

    /**
     * Sends the "14" report at once, then shows the ad on the UI thread using mActivity and
     * mPlaceId from preload. The activity parameter only supplies the thread; appKey and blockId
     * are not read.
     */
    @Override
    public void show(Activity activity, String appKey, String blockId) {
        reportEvent("14");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LmAdSdk.adIntervalShow(mActivity, mPlaceId);
            }
        });

    }

}
