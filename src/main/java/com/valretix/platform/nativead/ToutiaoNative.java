/*
 * Loads one feed ad through ToutiaoPlugin and binds it to a view the caller has already rendered.
 * preload initializes the plugin once if needed and then starts a load on the UI thread. The load
 * callback stores the first returned ad and reports to the listener. show registers the caller's
 * view with that stored ad, so it needs a load that has already succeeded. A status guard permits
 * a new load only when the adapter is idle, has shown its ad or has failed.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;
import com.valretix.core.ClientProperties;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads and holds one Toutiao feed ad through ToutiaoPlugin. mStatusCode is 1 while loading, 2
 * once cached, 3 once shown and 4 after an error.
 */
public class ToutiaoNative extends BaseNativePlatform {

    private static final String TAG = "ValretixAds_" + ToutiaoNative.class.getSimpleName();
    /**
     * Typed as Object and cast to TTFeedAd in show. Null until a load succeeds; after that, each
     * successful load replaces it.
     */
    private Object mTTFeedAd;
    private InterstitialAdEventListener mAdListener;
    private int mStatusCode = 0;

    @Override
    public int getStatusCode(String blockId) {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String thirdBlockId, final String params, final String ourBlockId, InterstitialAdEventListener listener) {
        // Stored before the empty-id check, so even a preload that returns early changes which
        // listener later load callbacks reach.
        mAdListener = listener;
        if (TextUtils.isEmpty(thirdBlockId)) {
            return;
        }

        // Skip while a load is running or an ad is already cached
        if (mStatusCode == 1 || mStatusCode == 2) {
            return;
        } else {
            LogUtil.i(TAG, "ToutiaoNative preload : OurBlockId=" + ourBlockId + ", BlockId=" + thirdBlockId);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK is initialized with the application context and this call's appKey
                    // only the first time. Once the plugin is initialized, later appKey values are
                    // ignored.
                    if (!ToutiaoPlugin.getInstance().isInit()) {
                        ToutiaoPlugin.getInstance().initSDK(ClientProperties.sApplicationContext, appKey,
                                PackageUtil.getAppName(ClientProperties.sApplicationContext));
                    }
                    // The activity is passed as the Context for the load.
                    loadAd(activity, thirdBlockId, ourBlockId);
                }
            });
        }
    }

    @Override
    public void unbindView(View nativeAdView, NativeAdBeanPro nativeAd) {

    }

    @Override
    public String getPlatformName() {
        return "Toutiao";
    }

    @Override
    public void click(View nativeAdView, NativeAdBeanPro nativeAd) {
    }

    @Override
    public void show(final Activity activity, NativeAdBeanPro nativeAd, final View renderContentView) {
        final List<View> clickViewList = new ArrayList<>();
        // The whole rendered view is the only view registered for clicks.
        clickViewList.add(renderContentView);

        final TTFeedAd.AdInteractionListener listener = new TTFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTFeedAd ad) {
                if (ad != null) {
                    // These interaction callbacks only show toasts; they neither report nor notify
                    // mAdListener.
                    Toast.makeText(activity, "广告" + ad.getTitle() + "被点击", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTFeedAd ad) {
                if (ad != null) {
                    Toast.makeText(activity, "广告" + ad.getTitle() + "被创意按钮被点击", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAdShow(TTFeedAd ad) {
                if (ad != null) {
                    Toast.makeText(activity, "广告" + ad.getTitle() + "展示", Toast.LENGTH_SHORT).show();
                }
            }
        };


        // Shown once: the next preload loads a new ad.
        mStatusCode = 3;
        // The registration runs on the UI thread. renderContentView must be a ViewGroup, or the
        // cast throws ClassCastException.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TTFeedAd) mTTFeedAd).registerViewForInteraction((ViewGroup) renderContentView, clickViewList, null, listener);
            }
        });
    }

    private void loadAd(final Context context, String codeId, final String ourBlockId) {
        // Set synchronously before the request, so a repeated preload during the load is stopped
        // by the guard in preload.
        mStatusCode = 1;

        // Asks for a single ad with 640x320 images; onFeedAdLoad uses only index 0.
        AdSlotBuilder adSlotBuilder = new AdSlotBuilder()
                .setCodeId(codeId)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setUserID("");

        ToutiaoPlugin.getInstance().loadAd(context, ToutiaoPlugin.AD_TYPE_FEED, adSlotBuilder, new AdLoadListener.FeedAdLoadListener() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.d(TAG, "error : " + errorCode + " " + errorMsg);

                if (mAdListener != null) {
                    mAdListener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, errorMsg);
                }

                // Set after the failure is forwarded. Because the guard blocks only 1 and 2, the
                // next preload retries.
                mStatusCode = 4;

            }

            @Override
            public void onFeedAdLoad(List<Object> ads) {
                LogUtil.d(TAG, "cache ready");

                // Reported through reportSplash with event type 04 and this block id.
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setBlockId(ourBlockId)
                        .setDspId("Toutiao").setDspVersion("1.9.3.2");
                ReportHelper.getInstance().reportSplash(builder);

                // Set before the list is read, so an empty list would throw at ads.get(0) with the
                // status already at 2, and onCacheReady would not be called.
                mStatusCode = 2;
                mTTFeedAd = ads.get(0);
                LogUtil.e(TAG, mTTFeedAd.toString());

                if (mAdListener != null) {
                    // From here, later preloads are no-ops until show sets the status to 3.
                    mAdListener.onCacheReady(ourBlockId);
                }
            }
        });

    }
}
