/*
 * Turns each Adview interstitial callback for one AdviewInterstitial into up to three effects: a
 * statusCode change on that interstitial, a ReportHelper event tagged with its NAME, VERSION and
 * our block id, and a call on the Valretix listener. onAdClosedAd also detaches the closed view
 * from the bid view through reflection. onAdClosedByUser, onAdNotifyCustomCallback and
 * onAdSpreadPrepareClosed only log.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p> Adview插屏广告回调事件类</p>
 * Forwards Adview interstitial callbacks to event reporting and to the Valretix listener, and
 * updates the interstitial's statusCode.
 */
public class AdviewListener implements OnAdViewListener {
    private static final String TAG = "ValretixAds_AdviewListener";
    /**
     * May be null; each forward checks for that, while the reports are sent regardless.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Supplies the block id for every report and forward, and holds the statusCode and bid view
     * fields these callbacks touch; most callbacks dereference it without a null check.
     */
    private AdviewInterstitial mAdviewInterstitial;
    
    /**
     * 构造函数
     * @param activity 上下文
     * @param listener 广告事件回调接口
     * @param adv AdView第三方广告实例
     */
    public AdviewListener(Activity activity, InterstitialAdEventListener listener, AdviewInterstitial adv) {
        mInterstitialAdEventListener = listener;
        mAdviewInterstitial = adv;
    }

    /**
     * Sends a "06" report and forwards as onAdClick; statusCode is left unchanged.
     */
    @Override
    public void onAdClicked(View view) {
        LogUtil.d(TAG, "onAdClicked");
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                .setDspId(AdviewInterstitial.NAME).setDspVersion(AdviewInterstitial.VERSION)
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if(null != mInterstitialAdEventListener) {
            mInterstitialAdEventListener.onAdClick(mAdviewInterstitial.getOurBlockId());
        }
    }

    /**
     * The view is removed only when both the bid view class and its instance are set. A reflection
     * failure is printed, and the "07" report and onAdClose still follow.
     */
    @Override
    public void onAdClosedAd(View view) {
        LogUtil.d(TAG, "onAdClosedAd: " + view);
        try {
            if (mAdviewInterstitial.adInstlBIDViewClass != null) {
                if (mAdviewInterstitial.mAdInstlBIDViewInstance != null) {
                    // getMethod resolves a public removeView(View), including one inherited from a
                    // superclass.
                    Method removeView = mAdviewInterstitial.adInstlBIDViewClass.getMethod("removeView", View.class);
                    removeView.invoke(mAdviewInterstitial.mAdInstlBIDViewInstance, view);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                .setDspId(AdviewInterstitial.NAME).setDspVersion(AdviewInterstitial.VERSION)
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if(null != mInterstitialAdEventListener) {
            mInterstitialAdEventListener.onAdClose(mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdClosedByUser() {
        LogUtil.d(TAG, "onAdClosedByUser");
    }

    /**
     * Sets statusCode to 3 before the "05" report and onAdShow, which also receives the network
     * NAME.
     */
    @Override
    public void onAdDisplayed(View view) {
        LogUtil.d(TAG, "onAdDisplayed: " + view);
        mAdviewInterstitial.statusCode = 3;
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                .setDspId(AdviewInterstitial.NAME).setDspVersion(AdviewInterstitial.VERSION)
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if(null != mInterstitialAdEventListener) {
            mInterstitialAdEventListener.onAdShow(mAdviewInterstitial.getOurBlockId(), AdviewInterstitial.NAME);
        }
    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup viewGroup, int ruleTime, int delayTime) {
        LogUtil.d(TAG, "onAdNotifyCustomCallback");
    }

    /**
     * Sets statusCode to 4 and forwards the SDK's message as INTERNAL_ERROR; unlike the other
     * handled events, nothing is sent through ReportHelper.
     */
    @Override
    public void onAdRecieveFailed(View view, String errorMessage) {
        LogUtil.d(TAG, "onAdRecieveFailed: " + view + "   " + errorMessage);
        mAdviewInterstitial.statusCode = 4;
        if(null != mInterstitialAdEventListener) {
            mInterstitialAdEventListener.onAdFailed(mAdviewInterstitial.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR,
                    errorMessage);
        }
    }

    /**
     * Sets statusCode to 2, then sends a "04" report and calls onCacheReady.
     */
    @Override
    public void onAdRecieved(View view) {
        LogUtil.d(TAG, "onAdRecieved: " + view);
        mAdviewInterstitial.statusCode = 2;
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                .setDspId(AdviewInterstitial.NAME).setDspVersion(AdviewInterstitial.VERSION)
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if(null != mInterstitialAdEventListener) {
            mInterstitialAdEventListener.onCacheReady(mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdSpreadPrepareClosed() {
        LogUtil.d(TAG, "onAdSpreadPrepareClosed");
    }

}
