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
 */
public class AdviewListener implements OnAdViewListener {
    /**
     * Forwards Adview interstitial callbacks to event reporting and to the Valretix listener, and
     * updates the interstitial's statusCode.
     */
    private static final String TAG = "ValretixAds_AdviewListener";
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private AdviewInterstitial mAdviewInterstitial;
    
    /**
     * 构造函数
     * @param activity 上下文
     * @param listener 广告事件回调接口
     * @param adv AdView第三方广告实例
     */
    public AdviewListener(Activity activity, InterstitialAdEventListener listener, AdviewInterstitial adv) {
        // listener may be null, and every callback checks it. adv is dereferenced unchecked in
        // every callback, so it must not be null.
        mInterstitialAdEventListener = listener;
        mAdviewInterstitial = adv;
    }

    @Override
    public void onAdClicked(View view) {
        LogUtil.d(TAG, "onAdClicked");
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                .setDspId("Adview").setDspVersion("3.4.2")
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if(null != mInterstitialAdEventListener) {
            mInterstitialAdEventListener.onAdClick(mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdClosedAd(View view) {
        LogUtil.d(TAG, "onAdClosedAd: " + view);
        try {
            // The closed view is removed from the bid view instance only when both the class and
            // the instance are set. Reflection failures are printed, and the close report and
            // callback still run.
            if (mAdviewInterstitial.adInstlBIDView != null) {
                if (mAdviewInterstitial.mAdInstlBIDViewInstance != null) {
                    Method removeView = mAdviewInterstitial.adInstlBIDView.getMethod("removeView", View.class);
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
                .setDspId("Adview").setDspVersion("3.4.2")
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if(null != mInterstitialAdEventListener) {
            mInterstitialAdEventListener.onAdClose(mAdviewInterstitial.getOurBlockId());
        }
    }

    /**
     * Only logs; close handling lives in onAdClosedAd.
     */
    @Override
    public void onAdClosedByUser() {
        LogUtil.d(TAG, "onAdClosedByUser");
    }

    @Override
    public void onAdDisplayed(View paramView) {
        LogUtil.d(TAG, "onAdDisplayed: " + paramView);
        // statusCode is written per callback: 2 on receive, 3 on display, 4 on failure.
        mAdviewInterstitial.statusCode = 3;
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                .setDspId("Adview").setDspVersion("3.4.2")
                .setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if(null != mInterstitialAdEventListener) {
            mInterstitialAdEventListener.onAdShow(mAdviewInterstitial.getOurBlockId(), "Adview");
        }
    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup paramViewGroup, int paramInt1, int paramInt2) {
        LogUtil.d(TAG, "onAdNotifyCustomCallback");
    }

    @Override
    public void onAdRecieveFailed(View paramView, String paramString) {
        LogUtil.d(TAG, "onAdRecieveFailed: " + paramView + "   " + paramString);
        // A failure sends no report, only the listener callback.
        mAdviewInterstitial.statusCode = 4;
        if(null != mInterstitialAdEventListener) {
            mInterstitialAdEventListener.onAdFailed(mAdviewInterstitial.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR,
                    paramString);
        }
    }

    @Override
    public void onAdRecieved(View paramView) {
        LogUtil.d(TAG, "onAdRecieved: " + paramView);
        mAdviewInterstitial.statusCode = 2;
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                .setDspId("Adview").setDspVersion("3.4.2")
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
