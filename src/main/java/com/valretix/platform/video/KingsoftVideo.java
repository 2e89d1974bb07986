/*
 * Wraps a video ad SDK for BaseVideoPlatform. After checking that the SDK class loads, preload
 * initializes the SDK once on the UI thread, installs KingsoftAdEventListener and loads an ad; on
 * later calls it either reports an ad that is already present or loads again. loadAd's anonymous
 * listener and KingsoftAdEventListener update mStatusCode, send report events and forward to the
 * VideoEventListener. show sends a show report and asks the SDK to show the slot kept in mBlockId,
 * so preload must have run first. isReward carries completion from onADComplete to onADClose, and
 * the lifecycle methods hand the activity saved by preload to the SDK.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.ksc.ad.sdk.IKsyunAdInitResultListener;
import com.ksc.ad.sdk.IKsyunAdListener;
import com.ksc.ad.sdk.IKsyunAdLoadListener;
import com.ksc.ad.sdk.KsyunAdSdk;
import com.ksc.ad.sdk.KsyunAdSdkConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUILifecycle;

import java.util.Map;

/**
 * Kingsoft视频广告接入
 */
public class KingsoftVideo extends BaseVideoPlatform implements IUILifecycle {

    public static final String CLASS_NAME = "com.ksc.ad.sdk.KsyunAdSdk";
    public static final String VERSION = "4.0.3";
    public static final String NAME = "Kingsoft";
    private static final String TAG = "ValretixAds_KingsoftVideo";
    private VideoEventListener mVideoEventListener;
    private KingsoftAdEventListener mListener;
    /**
     * Starts at 0. preload sets 1, 2 or 4, the init and load callbacks set 2 or 4, and
     * onShowSuccess sets 3.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    /**
     * Holds the blockId argument of preload, the SDK's slot id, and is the id passed to hasAd and
     * showAd.
     */
    private String mBlockId;
    /**
     * The last non-empty app key, read by the init call inside the UI-thread runnable.
     */
    private String mAppkey = "";
    /**
     * The caller's id for block-level reports and listener calls. Only show changes it, so loads
     * that finish before the first show pass the empty string.
     */
    private String mOurBlockId = "";
    /**
     * Set by onADComplete and cleared at the end of onADClose, so it describes only the ad that
     * was just closed.
     */
    private boolean isReward = false;
    /**
     * Set true by the init success callback and read inside the preload runnable to skip
     * initializing again; a failed init leaves it false, so the next preload tries again.
     */
    private boolean initSuccess = false;

    /**
     * 加载广告数据
     *
     * @see IKsyunAdLoadListener
     */
    private void loadAd() {
        // Every call sends the request report before asking the SDK to load. The result comes back
        // through the anonymous listener below, not as a return value.
        ReportHelper.Builder requestBuilder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(requestBuilder);
        KsyunAdSdk.getInstance().loadAd(new IKsyunAdLoadListener() {
            @Override
            public void onAdInfoSuccess() {
                LogUtil.d(TAG, "onAdInfoSuccess");
            }

            @Override
            public void onAdInfoFailed(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "onAdInfoFailed:" + errorCode + "   " + errorMessage);
                // A load failure sets 4 and passes an empty id, not mOurBlockId, to
                // onAdLoadFailed, with the SDK's code and message joined into the detail text.
                mStatusCode = 4;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onAdLoadFailed("", ValretixAdsError.INTERNAL_ERROR, "errorCode:" + errorCode + "   errorMessage:" + errorMessage);
                }
            }

            @Override
            public void onAdLoaded(String adId) {
                LogUtil.d(TAG, "onAdLoaded");
                // The SDK's adId is only logged implicitly through this callback; the listener is
                // given mOurBlockId instead.
                mStatusCode = 2;
                ReportHelper.Builder fillBuilder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(fillBuilder);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onAdLoaded(mOurBlockId);
                }
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * An empty appKey sets 4 and reports THIRD_PARTY_APP_INFO_ERROR, and nothing is posted to the
     * UI thread. Otherwise the status becomes 1 and the init/load work is posted. The ourBlockId
     * argument is only logged.
     */
    @Override
    public void preload(Activity activity, String appKey, String ourBlockId, String blockId, VideoEventListener adEventListener) {
        try {
            Class<?> kSVideoClass = Class.forName(CLASS_NAME);
            if (kSVideoClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Kingsoft preload: " + appKey + " " + ourBlockId + " " + blockId);
        mVideoEventListener = adEventListener;
        mActivity = activity;
        // Replaced on every preload, so show and hasAd always use the slot from the latest call.
        mBlockId = blockId;

        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
            mStatusCode = 1;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!initSuccess) {
                        KsyunAdSdkConfig ksyunAdSdkConfig = new KsyunAdSdkConfig();
                        ksyunAdSdkConfig.setSdkEnvironment(2);//设置SDK环境类型
                        ksyunAdSdkConfig.setEnabeSdkRequestPermission(false);//false 不需要SDK申请权限
                        ksyunAdSdkConfig.setShowCloseBtnOfRewardVideo(false);//激励视频是否展示头部自带的关闭按钮，设置为false，不展示
                        // Init completes through callbacks. On success it registers the event
                        // listener and calls loadAd. On failure it sets 4 and reports
                        // THIRD_PARTY_ERROR to the adEventListener passed to this preload.
                        KsyunAdSdk.getInstance().init(mActivity, mAppkey, ksyunAdSdkConfig, new IKsyunAdInitResultListener() {
                            @Override
                            public void onSuccess(Map<String, String> info) {
                                LogUtil.d(TAG, "onSuccess:" + info);
                                initSuccess = true;
                                mListener = new KingsoftAdEventListener();
                                KsyunAdSdk.getInstance().setAdListener(mListener);
                                loadAd();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                LogUtil.d(TAG, "onFailure:" + errorCode + "   " + errorMessage);
                                initSuccess = false;
                                mStatusCode = 4;
                                if (adEventListener != null) {
                                    adEventListener.onAdLoadFailed("", ValretixAdsError.THIRD_PARTY_ERROR, "SDK init failed.");
                                }
                            }

                        });
                    }
                    // This check runs in the same runnable right after init is requested; if the
                    // init callback has not fired yet, initSuccess is still false here and loading
                    // is left to onSuccess. On a later preload, an ad already held for mBlockId
                    // sets 2, sends the fill report and calls onAdLoaded without a new request
                    // report; otherwise loadAd runs again.
                    if (initSuccess && KsyunAdSdk.getInstance().hasAd(mBlockId)) {
                        mStatusCode = 2;
                        ReportHelper.Builder fillBuilder = new ReportHelper.Builder()
                                .setEventType("04")
                                .setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(fillBuilder);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onAdLoaded(mOurBlockId);
                        }
                    } else if (initSuccess) {
                        loadAd();
                    }
                }
            });
        } else {
            mStatusCode = 4;
            if (adEventListener != null) {
                adEventListener.onAdLoadFailed("", ValretixAdsError.THIRD_PARTY_APP_INFO_ERROR, "Third-party app key is null.");
            }
        }
    }

    @Override
    public void show(Activity activity, String appSecret, String ourBlockId) {
        LogUtil.d(TAG, NAME + " show-->" + ourBlockId);
        // An empty id keeps the previous one so that reports still carry an id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder showBuilder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(showBuilder);
        // The SDK call runs on the UI thread of the activity passed here, while the slot comes
        // from preload. Status is not changed here; onShowSuccess later sets 3.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KsyunAdSdk.getInstance().showAd(activity, mBlockId);
            }
        });
    }


    /**
     * These forward mActivity, which is null until the first preload has passed its class check.
     */
    @Override
    public void onPause() {
        KsyunAdSdk.getInstance().onPause(mActivity);
    }

    @Override
    public void onResume() {
        KsyunAdSdk.getInstance().onResume(mActivity);
    }

    @Override
    public void onDestroy() {
        KsyunAdSdk.getInstance().onDestroy(mActivity);
    }

    private class KingsoftAdEventListener implements IKsyunAdListener {

        @Override
        public void onShowSuccess(String adId) {
            LogUtil.d(TAG, "onShowSuccess");
            mStatusCode = 3;
            ReportHelper.Builder startBuilder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(startBuilder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onShowFailed(String adId, int errorCode, String errorMessage) {
            LogUtil.d(TAG, "onShowFailed errorCode:" + errorCode + "   errorMessage:" + errorMessage);
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        @Override
        public void onADClick(String adId) {
            LogUtil.d(TAG, "onADClick");
            ReportHelper.Builder clickBuilder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(clickBuilder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClicked(mOurBlockId);
            }
        }

        @Override
        public void onADClose(String adId) {
            LogUtil.d(TAG, "onADClose");
            if (isReward) {
                ReportHelper.Builder finishBuilder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(finishBuilder);
            }
            ReportHelper.Builder closeBuilder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(closeBuilder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            // Reset so that the next ad's close is not counted as completed unless that ad also
            // completes.
            isReward = false;
        }

        @Override
        public void onADComplete(String adId) {
            LogUtil.d(TAG, "onADComplete");
            isReward = true;
        }
    }
}
