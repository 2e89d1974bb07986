/*
 * Adapts the Toutiao splash SDK, reached through ToutiaoPlugin, to the platform's splash
 * interface. preload sets status 1, then on the UI thread initialises the plugin if it is not yet
 * initialised and asks it for a splash ad. The load callbacks record status 2 with the returned ad
 * object, or status 4 on error or timeout, and tell the listener. show plays the stored object
 * only at status 2 and turns its callbacks into reports and listener calls, ending at status 3.
 * Status, listener and ad object are single fields, so each preload replaces the state left by the
 * last one.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdShowingListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

public class ToutiaoSplashReflect extends BaseSplashPlatform{

    private static final String TAG = "ValretixAds_" + ToutiaoSplashReflect.class.getSimpleName();
    public static final String VERSION = "1.9.3.2";
    public static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdManager";
    public static final String NAME = "Toutiao";


    // 当前类广告加载的最新状态，默认未开始
    private int mStatusCode = 0;
    /**
     * Replaced at the start of every preload, even one that then returns because blockId is empty.
     */
    private SplashAdListener mSplashAdListener;

    /**
     * Opaque ad object from onSplashAdLoad, handed back to the plugin unchanged in show.
     */
    private Object mTTSplashAd;

    @Override
    public void preload(final Activity activity, final String appKey, String appSecret, final String blockId,
                        final String ourBlockId, SplashAdListener splashAdListener) {
        this.mSplashAdListener = splashAdListener;
        // An empty blockId returns with no listener callback and leaves the status as it was.
        if (TextUtils.isEmpty(blockId)) {
            return;
        }
        mStatusCode = 1;
        LogUtil.i(TAG, "ToutiaoSplashReflect preload");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The plugin is initialised only when it reports itself uninitialised, so an
                // appKey passed to a later preload is not applied.
                if (!ToutiaoPlugin.getInstance().isInit()) {
                    ToutiaoPlugin.getInstance().initSDK(activity.getApplication(), appKey, PackageUtil.getAppName(activity));
                }
                loadAd(activity, blockId, ourBlockId);
            }
        });

    }

    private void loadAd(final Context context, final String codeId, final String ourBlockId) {
        // The slot asks for a 1080 by 1920 image, allows deep links and sends an empty user id.
        final AdSlotBuilder adSlotBuilder = new AdSlotBuilder()
                .setCodeId(codeId)
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setUserID("");

        ToutiaoPlugin.getInstance().loadAd(context, ToutiaoPlugin.AD_TYPE_SPLASH, adSlotBuilder, new AdLoadListener.SplashAdLoadListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.d(TAG, "error : " + code + " " + msg);
                // Error and timeout both set status 4 before the failure callback, so a preload
                // started from it keeps its status 1.
                mStatusCode = 4;
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, msg);
                }
            }

            @Override
            public void onTimeout() {
                LogUtil.d(TAG, "error : on time out");
                mStatusCode = 4;
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "time out");
                }
            }

            @Override
            public void onSplashAdLoad(Object obj) {
                LogUtil.d(TAG, "cache ready");
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04").setBlockId(ourBlockId).setDspId(NAME)
                        .setDspVersion(VERSION);
                // The load is reported as "04"; "05" follows in onAdShow.
                ReportHelper.getInstance().reportSplash(builder);
                mStatusCode = 2;
                // Status and ad object are both set before onAdsReady, so a show called from
                // inside that callback already finds status 2 and the stored ad.
                mTTSplashAd = obj;
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdsReady(ourBlockId);
                }
            }
        });
    }

    @Override
    public void show(ViewGroup container, String blockId, final String ourBlockId) {
        LogUtil.i(TAG, "ToutiaoSplashReflect show: "+ourBlockId);
        // Any status other than 2 makes show return with no listener call, so a show before the
        // load completes, after a failure or after the ad has ended is dropped.
        if (mStatusCode == 2) {
            // The ourBlockId used in the callbacks below is the one passed to show, not the one
            // given to preload.
            ToutiaoPlugin.getInstance().showSplashAd(mTTSplashAd,container, new AdShowingListener.SplashShowingListener() {
                @Override
                public void onAdShow(View view, int type) {
                    LogUtil.d(TAG, "onAdShow");

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("05")
                            .setBlockId(ourBlockId).setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsPresent(ourBlockId);
                    }
                }

                @Override
                public void onAdClicked(View view, int type) {
                    LogUtil.d(TAG, "onAdClicked");

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("06")
                            .setBlockId(ourBlockId).setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsClick(ourBlockId);
                    }
                }

                @Override
                public void onAdTimeOver() {
                    LogUtil.d(TAG, "onAdTimeOver");

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("07").setBlockId(ourBlockId).setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    // Status 3 stops a second show of the same object until a new preload loads
                    // another one.
                    mStatusCode = 3;

                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.COMPLETED);
                    }
                }

                @Override
                public void onAdSkip() {
                    LogUtil.d(TAG, "onAdSkip");

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("07").setBlockId(ourBlockId).setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    // A skip ends the ad the same way as a time-over, with the same report and
                    // status, and differs only in the finish state sent to the listener.
                    mStatusCode = 3;

                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdsDismissed(ourBlockId, ValretixAds.FinishState.SKIPPED);
                    }
                }
            });
        }
    }

    @Override
    public int getStatusCode(String blockId) {
        // blockId is ignored; the one status covers the single ad object this instance holds.
        return mStatusCode;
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
}
