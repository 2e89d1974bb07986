/*
 * Receives the interstitial SDK's callbacks through its listener interface, which this class
 * implements directly. It turns each callback into a report plus a listener event for the owning
 * YumiInterstitial. The block id is read from the adapter each time a callback fires, so it
 * follows the latest value set by preload or show. Only the prepared, exposure and failure
 * callbacks change statusCode; click and close leave it as it is.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Each callback updates the owning adapter's statusCode and reports, then forwards to the Valretix
 * listener when one was given.
 */
public class YumiListener implements IYumiInterstititalListener {

    private static final String TAG = "ValretixAds_YumiListener";

    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Used both ways: read for the current block id and written for statusCode.
     */
    private YumiInterstitial mYumiInterstitial;

    public YumiListener(Context context, Activity activity, InterstitialAdEventListener listener, YumiInterstitial yumiInterstitial) {
        mInterstitialAdEventListener = listener;
        // The context and activity arguments are not stored.
        mYumiInterstitial = yumiInterstitial;
    }

    @Override
    public void onInterstitialClicked() {
        LogUtil.d(TAG, "onInterstitialClicked");
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION).setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialClosed() {
        LogUtil.d(TAG, "onInterstitialClosed");

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION).setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);

        // Close sends a second report with event type 03, the same type preload sends before a
        // request, and without a block id.
        ReportHelper.Builder requestBuilder = new ReportHelper.Builder().setEventType("03")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION);
        ReportHelper.getInstance().reportInterstitial(requestBuilder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose(mYumiInterstitial.getOurBlockId());
        }

    }

    @Override
    public void onInterstitialExposure() {
        LogUtil.d(TAG, "onInterstitialExposure");
        // 3 marks the ad as shown.
        mYumiInterstitial.statusCode = 3;

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION).setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(mYumiInterstitial.getOurBlockId(), YumiInterstitial.NAME);
        }
    }

    @Override
    public void onInterstitialPrepared() {
        LogUtil.d(TAG, "onInterstitialPrepared");
        mYumiInterstitial.statusCode = 2;

        // Unlike the click, close and exposure reports, this one carries no block id.
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                .setDspId(YumiInterstitial.NAME).setDspVersion(YumiInterstitial.VERSION);
        ReportHelper.getInstance().reportInterstitial(builder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(mYumiInterstitial.getOurBlockId());
        }

    }

    @Override
    public void onInterstitialPreparedFailed(LayerErrorCode errorCode) {
        // Failure sends no report. The SDK code and message are joined into one string, for
        // example code 5 with message "x" gives "code:5   message:x", and forwarded as
        // INTERNAL_ERROR.
        LogUtil.d(TAG, "onInterstitialPreparedFailed: " + errorCode.getCode() + " " + errorCode.getMsg());
        mYumiInterstitial.statusCode = 4;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(mYumiInterstitial.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR,
                    "code:" + errorCode.getCode() + "   message:" + errorCode.getMsg());
        }
    }
}
