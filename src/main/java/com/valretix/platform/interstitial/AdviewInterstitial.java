/*
 * Preloads and shows an Adview interstitial, so the Adview SDK class is needed only at run time.
 * preload checks its arguments, reports event 03, then on the UI thread builds the SDK view,
 * registers an AdviewListener, sets statusCode to 1 and starts the load. show reports event 14 and
 * calls showAd on the UI thread. The two methods share the loaded class and the built instance, so
 * show does nothing until preload's UI-thread step has built that instance. getStatusCode returns
 * the single statusCode field, whatever block id is asked about.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.platform.core.LogMsgConstants;

/**
 * Adview插屏广告接入。Reaches the Adview SDK's interstitial class only through reflection on
 * CLASS_NAME; AdviewListener hears its callbacks and writes statusCode.
 */
public class AdviewInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_AdviewInterstitial";

    /**
     * Loaded with Class.forName at the start of each preload; if the class is absent, preload
     * stops there.
     */
    public static final String CLASS_NAME = "com.kuaiyou.AdInstlBIDView";
    /**
     * NAME and VERSION go into every report from this class, as its DSP id and DSP version.
     */
    public static final String NAME = "Adview";
    public static final String VERSION = "3.4.2";

    /**
     * 0 initially, 1 when the request is issued; AdviewListener writes 2 when received, 3 on
     * display and 4 on failure.
     */
    public int statusCode = 0;

    /**
     * Set by each preload; show uses it to look up showAd.
     */
    public Class<?> adInstlBIDViewClass;

    /**
     * Built on the UI thread in preload and null until then; show checks it before doing anything.
     */
    public Object mAdInstlBIDViewInstance;

    /**
     * Our own block id, used in reports and failure callbacks; it stays empty until a preload
     * passes its argument checks.
     */
    private String mOurBlockId = "";

    public String getOurBlockId() {
        return mOurBlockId;
    }

    /**
     * blockId is ignored: the answer is whatever the last preload and the SDK listener wrote to
     * statusCode.
     */
    @Override
    public int getStatusCode(String blockId) {
        return statusCode;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String extra,
                        String ourBlockId, final InterstitialAdEventListener listener) {
        // When the SDK class is missing, preload returns here: the listener is not called and
        // statusCode keeps its value.
        try {
            adInstlBIDViewClass = Class.forName(CLASS_NAME);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The checks run in the order activity, appKey, blockId, so only the first empty one is
        // named; for example a null activity together with an empty appKey reports activity.
        String errorMsg = null;
        if (activity == null) {
            errorMsg = LogMsgConstants.getParameterEmptyLogger("activity");
        } else if (TextUtils.isEmpty(appKey)) {
            errorMsg = LogMsgConstants.getParameterEmptyLogger("appKey");
        } else if (TextUtils.isEmpty(blockId)) {
            errorMsg = LogMsgConstants.getParameterEmptyLogger("blockId");
        }
        if (errorMsg != null) {
            LogUtil.e(TAG, errorMsg);
            if (null != listener) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, errorMsg);
            }
            return;
        }
        // Stored only after the checks pass, so the report below and any later failure carry this
        // block id.
        mOurBlockId = ourBlockId;
        LogUtil.i(TAG, "Preload app key is " + appKey + ", our block id is " + ourBlockId + ", block id is " + blockId);
        // Sent before the UI-thread step, so it is reported even if building the SDK view then
        // fails.
        reportEvent("03");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The (Context, String, String) constructor receives the activity, the app key
                    // and the platform's block id.
                    mAdInstlBIDViewInstance = adInstlBIDViewClass.getConstructor(Context.class, String.class, String.class)
                            .newInstance(activity, appKey, blockId);
                    adInstlBIDViewClass.getMethod("setOnAdInstlListener", OnAdViewListener.class)
                            .invoke(mAdInstlBIDViewInstance, new AdviewListener(activity, listener, AdviewInterstitial.this));
                    // Set after the listener is registered and before loadAd, so a status the
                    // listener writes while loading is not overwritten with 1.
                    statusCode = 1;
                    adInstlBIDViewClass.getMethod("loadAd").invoke(mAdInstlBIDViewInstance);
                } catch (Exception e) {
                    e.printStackTrace();
                    statusCode = 4;
                    if (null != listener) {
                        listener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, e.toString());
                    }
                }
            }
        });
    }

    /**
     * appKey and blockId are not used; the ad comes from the instance built in preload.
     */
    @Override
    public void show(final Activity activity, String appKey, String blockId) {
        // Nothing is shown or reported before preload has built the instance.
        if (mAdInstlBIDViewInstance == null) {
            LogUtil.e(TAG, "show is called before preload");
            return;
        }
        reportEvent("14");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception from showAd is only printed: no listener callback and no status
                    // change follow.
                    adInstlBIDViewClass.getMethod("showAd", Activity.class).invoke(mAdInstlBIDViewInstance, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends an interstitial report tagged with this platform's name, its version and the stored
     * block id.
     */
    private void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(eventType).setDspId(NAME).setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
    }
}
