/*
 * Adapts a video ad SDK to the BaseVideoPlatform contract: preload starts the SDK singleton once
 * and registers an inner listener, show sends a show report and asks the SDK to play, and the
 * listener's callbacks update mStatusCode, send report events and forward to the
 * VideoEventListener. mStatusCode is shared between the outer methods and the listener, and
 * callers poll it through getStatusCode. preload must run before show, because show plays through
 * mCentrixlink and mActivity, which only preload sets. onDestroy removes the listener and clears
 * mCentrixlink, so show then fails at once until preload runs again.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUIDestroy;

import java.util.Map;

/**
 * CentrixLinkAD视频广告接入
 */
public class CentrixLinkVideo extends BaseVideoPlatform implements IUIDestroy {

    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";
    public static final String VERSION = "2.5.2";
    public static final String NAME = "CentrixLink";
    private static final String TAG = "ValretixAds_CentrixLinkVideo";
    private VideoEventListener mVideoEventListener;
    /**
     * Starts at 0; a repeat preload sets 1 or 2, and the listener callbacks set 2, 3 or 4.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    private Context mContext;
    private Centrixlink mCentrixlink;
    /**
     * The caller's block id, used in every block-level report and listener call; it starts empty
     * and keeps the last non-empty id passed to show.
     */
    private String mOurBlockId = "";
    /**
     * Set by show so that the did-show callback can log how many milliseconds passed before the ad
     * appeared.
     */
    private long startTime;
    private CentrixLinkListener mCentrixLinkListener;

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
        LogUtil.i(TAG, "CentrixLinkSDK getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * When the SDK class can't be loaded, Class.forName throws and the catch ends preload before
     * any field is set. Only appId and appSecret are passed to the SDK start call.
     */
    @Override
    public void preload(Activity activity, String appId, String appKey, String appSecret, VideoEventListener playerEventListener) {
        try {
            Class<?> centrixlinkClass = Class.forName(CLASS_NAME);
            if (centrixlinkClass == null) {
                LogUtil.e(TAG, "CentrixLinkSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        mVideoEventListener = playerEventListener;
        mActivity = activity;
        // Taken once from the first activity's application context and kept across later preloads.
        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }

        LogUtil.i(TAG, "CentrixLinkSDK preload: activity--> " + "appkey-->" + appId);
        ReportHelper.Builder requestBuilder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(requestBuilder);

        // On the first preload, or the first after onDestroy, the SDK is started and mStatusCode
        // keeps its old value until centrixLinkAdPlayability reports. Later preloads neither
        // restart the SDK nor add a second listener.
        if (mCentrixlink == null) {
            //  为Centrixlink的SDK 注册监听接口；
            mCentrixlink = Centrixlink.sharedInstance();  // 获取单例
            mCentrixLinkListener = new CentrixLinkListener();
            mCentrixlink.startWithAppID(mActivity, appId, appSecret); // 启动SDK
            mCentrixlink.addEventListeners(mCentrixLinkListener);  // 注册监听
        } else {
            // 已初始化时根据是否有可播放的广告更新状态
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
            }
        }
    }

    /**
     * Always sends the show report first. It then plays through the SDK, or calls onPlayFailed
     * straight away if preload never started the SDK or onDestroy cleared it. Playback uses the
     * activity saved by preload, not the argument.
     */
    @Override
    public void show(Activity activity, String appSecret, String ourBlockId) {
        LogUtil.i(TAG, "CentrixLinkSDK show: " + ourBlockId);
        startTime = System.currentTimeMillis();
        // 防止出现请求返回的video_id为空的情况
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder showBuilder = new ReportHelper.Builder()
                .setEventType("14")
                .setBlockId(mOurBlockId)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(showBuilder);
        if (mCentrixlink != null) {
            mCentrixlink.playAD(mActivity);
        } else {
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }
    }

    public void onPause() {
        // 无需处理
    }

    public void onResume() {
        // 无需处理
    }

    @Override
    public void onDestroy() {
        Centrixlink centrixlink = Centrixlink.sharedInstance(); // 获得单例
        // The null check covers onDestroy before any successful preload, when no listener was ever
        // created.
        if (mCentrixLinkListener != null) {
            centrixlink.removeEventListeners(mCentrixLinkListener); // 移除监听事件处理；
        }
        centrixlink.setDebugCallBack(null);
        // The next preload starts the SDK and registers a listener again.
        mCentrixlink = null;

    }

    /*********************************************************************************
     * SDK广告事件监听
     ********************************************************************************/
    private class CentrixLinkListener implements CentrixlinkVideoADListener {

        @Override
        public void centrixLinkVideoADDidShow(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADDidShow-->");
            LogUtil.d(TAG, "time------>" + (System.currentTimeMillis() - startTime));
            // Once the ad is on screen the status becomes 3, and the start report carries the
            // block id saved by show.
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
        public void centrixLinkVideoADWillShow(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADWillShow-->");
        }

        @Override
        public void centrixLinkVideoADAction(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADAction-->");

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
        public void centrixLinkVideoADShowFail(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADShowFail-->" + map.get("error"));
            // A failed show sets 4 and sends no report event; only the listener is told.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        @Override
        public void centrixLinkVideoADClose(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADClose-->");
            // Status is recomputed on close: 2 if another ad is already playable, otherwise 3. The
            // singleton is asked, as a close can come after onDestroy has dropped mCentrixlink.
            if (Centrixlink.sharedInstance().isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 3;
            }

            // The "playFinished" entry is read as a Boolean and drives two things: whether the
            // finish report goes out before the close report, and the flag passed to
            // onVideoFinished. For example, true sends event types "08" then "07" and calls
            // onVideoFinished(id, true); false sends only "07".
            boolean playFinished = (Boolean) map.get("playFinished");
            //该 API表明用户播放完成且广告关闭
            if (playFinished) {
                ReportHelper.Builder finishBuilder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(finishBuilder);
            }

            ReportHelper.Builder closedBuilder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(closedBuilder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, playFinished);
            }
        }

        @Override
        public void centrixLinkAdPlayability(boolean playable) {
            LogUtil.d(TAG, "centrixLinkHasPreloadAD-->" + playable);
            if (playable) {
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    // The id passed here is mOurBlockId, which stays empty until the first show.
                    mVideoEventListener.onAdLoaded(mOurBlockId);
                }
                //预加载完成上报
                ReportHelper.Builder fillBuilder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(fillBuilder);
            } else {
                mStatusCode = 3;
            }
        }


    }
}
