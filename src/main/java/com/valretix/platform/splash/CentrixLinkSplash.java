/*
 * Adapts the Centrixlink splash SDK to the platform's splash interface. preload fetches nothing:
 * it checks and stores the app key, secret and block id, sets status 2 and reports ready at once,
 * so show must follow a passing preload that supplied a non-null activity. show then, on the UI
 * thread, files two reports, starts the SDK with the stored keys, plays the ad into the given
 * container, and turns the SDK callbacks into reports and listener calls. A five-second timer
 * dismisses the ad as skipped unless the close or failure callback has already set mEnded, the one
 * flag the callbacks and the timer share.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.centrixlink.SDK.AD_PlayError;
import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.SplashADEventListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.SplashAdListener;

import java.util.Map;

public class CentrixLinkSplash extends BaseSplashPlatform {

    private static final String TAG = "ValretixAds_CentrixLinkSplash";
    public static final String NAME = "CentrixLink";
    public static final String VERSION = "2.5.2";
    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";

    /**
     * Kept from the first preload only, because a later preload never replaces it; show does
     * nothing while it is null.
     */
    private Activity mActivity;

    private SplashAdListener mSplashAdListener;
    /**
     * 0 until preload passes its checks, then 2; no other value is ever set in this class.
     */
    private int mStatusCode = 0;
    private String mAppkey;
    private String mAppSecret;
    /**
     * Holds the last non-empty ourBlockId given to preload; an empty one keeps the earlier value,
     * which starts as the empty string.
     */
    private String mOurBlockId = "";
    /**
     * Set by the close and failure callbacks of the current show, so the fallback timer dismisses
     * only an ad that has not ended.
     */
    private boolean mEnded;

    @Override
    public void preload(final Activity activity, String appKey, String appSecret,
                        String blockId, String ourBlockId, SplashAdListener splashAdListener) {
        LogUtil.i(TAG, "CentrixlinkSplash preload:" + appKey);
        // Only a null field is filled, so the activity from the first preload is used for every
        // later show.
        if (mActivity == null) {
            mActivity = activity;
        }
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        } else {
            // An empty key fails before the listener is stored, so mSplashAdListener keeps any
            // listener from an earlier preload and the status is left unchanged.
            if (splashAdListener != null) {
                splashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Centrixlink appkey is empty");
            }
            return;
        }

        if (!TextUtils.isEmpty(appSecret)) {
            mAppSecret = appSecret;
        } else {
            // The new key has already been stored by this point, so a failing secret still leaves
            // it in mAppkey.
            if (splashAdListener != null) {
                splashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Centrixlink AppSecret is empty");
            }
            return;
        }

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        this.mSplashAdListener = splashAdListener;
        // Ready is reported without any request; a failure to play reaches the listener later,
        // through centrixlinkSplashADShowFail.
        mStatusCode = 2;
        if (mSplashAdListener != null) {
            mSplashAdListener.onAdsReady(mOurBlockId);
        }
    }

    @Override
    public void show(final ViewGroup container, String blockId, String ourBlockId) {
        // Without a prior preload there is no activity to run on, so the call returns with no
        // listener callback.
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //补上第三方SDK请求的报表
                ReportHelper.Builder requestBuilder = new ReportHelper.Builder()
                        .setEventType("03")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportSplash(requestBuilder);

                ReportHelper.Builder showBuilder = new ReportHelper.Builder()
                        .setEventType("14")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportSplash(showBuilder);

                // The SDK is started on every show with the key and secret stored by preload,
                // before the ad is played.
                Centrixlink centrixlink = Centrixlink.sharedInstance();
                centrixlink.startWithAppID(mActivity, mAppkey, mAppSecret);
                // Cleared before play, so a close or failure from an earlier show cannot stop this
                // show's timer.
                mEnded = false;

                centrixlink.playSplashAD(mActivity, container, new SplashADEventListener() {

                    @Override
                    public void centrixlinkSplashADShowFail(AD_PlayError error) {
                        LogUtil.d(TAG, "onShowSplashError: 16908299");
                        mEnded = true;
                        if (mSplashAdListener != null) {
                            // A null error is reported with an empty message instead of being
                            // dereferenced.
                            mSplashAdListener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, null == error ? "" : error.getDesc());
                        }
                    }

                    @Override
                    public void centrixlinkSplashADDidShow(Map<String, String> map) {
                        LogUtil.d(TAG, "onShowSplashPresentView");
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("05")
                                .setDspId(NAME).setBlockId(mOurBlockId).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportSplash(builder);
                        if (mSplashAdListener != null) {
                            // The listener gets null as the block id here and in the other play
                            // callbacks, while onAdsReady got mOurBlockId.
                            mSplashAdListener.onAdsPresent(null);
                        }
                    }

                    @Override
                    public void centrixlinkSplashADClosed(Map<String, String> map) {
                        LogUtil.d(TAG, "onSplashADClosed");
                        // Set before the report and the listener call, so the pending timer sends
                        // no second dismissal.
                        mEnded = true;
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("07")
                                .setDspId(NAME).setBlockId(mOurBlockId).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportSplash(builder);
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                        }
                    }

                    @Override
                    public void centrixlinkSplashADAction(Map<String, String> map) {
                        LogUtil.d(TAG, "onSplashADClicked");
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setEventType("06")
                                .setDspId(NAME).setBlockId(mOurBlockId).setDspVersion(VERSION);
                        ReportHelper.getInstance().reportSplash(builder);
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdsClick(null);
                        }
                    }

                    @Override
                    public void centrixlinkSplashADSkip(Map<String, String> map) {

                        // A skip only logs and leaves mEnded unset, so the listener learns of the
                        // end from the close callback or, failing that, from the timer as SKIPPED.
                        LogUtil.d(TAG, "centrixlinkSplashADSkip");
                    }
                });

                // Five seconds (5 * 1000 ms) after the play request, the listener gets
                // onAdsDismissed with SKIPPED, unless the close or failure callback has run.
                Handler handler = new Handler();
                // The Handler is built inside the UI-thread runnable, so the delayed check also
                // runs on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mEnded && mSplashAdListener != null) {
                            mSplashAdListener.onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
                        }
                    }
                }, 5* 1000);
            }
        });
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getStatusCode(String blockId) {
        // blockId is ignored; one status serves every block, 0 before a passing preload and 2
        // after it.
        return mStatusCode;
    }
}
