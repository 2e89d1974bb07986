/*
 * Drives the Google Mobile Ads interstitial API entirely through reflection, so a missing SDK
 * class or method is logged and returned as false instead of being thrown. One shared instance
 * holds the SDK ready flag, the Class and Constructor objects it has already looked up, and a map
 * from ad unit id to interstitial object. For any ad unit id, newInsertAd must succeed first;
 * until then loadInsertAd, isInsertAdReady and showInsertAd each log a warning and return false.
 */
package com.valretix.platform.admob;

import android.app.Activity;
import android.content.Context;

import com.valretix.common.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public final class AdMobPlugin {

    private static final String TAG = "ValretixAds_" + AdMobPlugin.class.getSimpleName();

    /**
     * Created lazily by get(); every caller shares its flag, caches and ad map.
     */
    private static AdMobPlugin mSingletonPlugin;
    /**
     * Set by a successful init or by setSdkReady, and cleared again by any failed init; the ad
     * methods never read it, only isSdkReady() does.
     */
    private boolean isSdkReady;

    /**
     * Cached by init and used only for its initialize lookup.
     */
    private Class<?> mMobileAdsClass;

    /**
     * Both request classes are resolved on the first loadInsertAd and reused after that.
     */
    private Class<?> mAdRequestClass;
    private Class<?> mAdRequestBuilderClass;

    /**
     * Resolved by the first newInsertAd. Entries reach mAdObjects only after that succeeds, so
     * whenever a later method finds its id in the map, this field is already set.
     */
    private Class<?> mInterstitialAdClass;
    private Constructor<?> mInsertAdConstructor;

    private Class<?> mAdListenerClass;

    /**
     * Keyed by ad unit id; the values are the InterstitialAd objects created by newInsertAd.
     */
    private Map<String, Object> mAdObjects = new HashMap<>();

    private AdMobPlugin() {
        isSdkReady = false;
    }

    /**
     * The first null test skips the lock once the instance exists; the second test, inside the
     * lock, keeps two racing first callers from both constructing it.
     */
    public static AdMobPlugin get() {
        if (mSingletonPlugin == null) {
            synchronized (AdMobPlugin.class) { // 线程安全
                if (mSingletonPlugin == null) {
                    mSingletonPlugin = new AdMobPlugin();
                }
            }
        }
        return mSingletonPlugin;
    }

    /**
     * Invokes the static MobileAds.initialize(Context, String) with a null receiver and returns
     * true only when that call completes. Any caught failure sets the flag back to false, even if
     * setSdkReady had set it earlier; this includes an exception thrown by initialize itself,
     * which arrives wrapped in InvocationTargetException.
     */
    public boolean init(Context context, String appId) {
        try {
            mMobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds");
            // getDeclaredMethod finds only methods declared on MobileAds itself, with exactly
            // these parameter types.
            Method initMethod = mMobileAdsClass.getDeclaredMethod("initialize",
                    Context.class, String.class);
            initMethod.invoke(null, context, appId);
            isSdkReady = true;
        } catch (ClassNotFoundException e) {
            isSdkReady = false;
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            isSdkReady = false;
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            isSdkReady = false;
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            isSdkReady = false;
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        }
        return isSdkReady;
    }

    /**
     * Returns the stored ad's isLoaded() result; returns false when the id was never registered or
     * the reflective call fails.
     */
    public boolean isInsertAdReady(String adUnitId) {
        if (mAdObjects.containsKey(adUnitId)) {
            Object ad = mAdObjects.get(adUnitId);
            Method isReadyMethod = null;
            try {
                isReadyMethod = mInterstitialAdClass.getDeclaredMethod("isLoaded");
                // The Boolean that invoke returns is unboxed for the primitive return type.
                return (Boolean) isReadyMethod.invoke(ad);
            } catch (NoSuchMethodException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogUtil.w(TAG, "#newInsertAd() must be called prior to call #isInsertAdReady.");
        }
        return false;
    }

    public boolean isSdkReady() {
        return isSdkReady;
    }

    /**
     * Builds a new, empty AdRequest through AdRequest.Builder's build() and passes it to the ad's
     * loadAd. A true result only means loadAd was invoked without a reflection failure, not that
     * an ad has loaded.
     */
    public boolean loadInsertAd(String adUnitId) {
        if (mAdObjects.containsKey(adUnitId)) {
            Object ad = mAdObjects.get(adUnitId);
            try {
                if (mAdRequestClass == null) {
                    mAdRequestClass = Class.forName("com.google.android.gms.ads.AdRequest");
                }
                if (mAdRequestBuilderClass == null) {
                    mAdRequestBuilderClass = Class.forName("com.google.android.gms.ads.AdRequest$Builder");
                }
                // Class.newInstance needs an accessible no-argument constructor; otherwise the
                // catches below handle InstantiationException or IllegalAccessException.
                Object adRequestBuilder = mAdRequestBuilderClass.newInstance();
                Method buildMethod = mAdRequestBuilderClass.getDeclaredMethod("build");
                Object adRequest = buildMethod.invoke(adRequestBuilder);

                Method loadMethod = mInterstitialAdClass.getDeclaredMethod("loadAd", mAdRequestClass);
                loadMethod.invoke(ad, adRequest);
                return true;
            } catch (ClassNotFoundException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (InstantiationException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogUtil.w(TAG, "#newInsertAd() must be called prior to call #loadInsertAd.");
        }
        return false;
    }

    /**
     * Creates an InterstitialAd through its Context constructor with the activity, sets its ad
     * unit id and listener, then stores it under that id. adListener goes to setAdListener
     * unchanged, so it must be null or an instance of the SDK's AdListener class.
     */
    public boolean newInsertAd(Activity activity, String adUnitId, Object adListener) {
        try {
            if (mInterstitialAdClass == null) {
                mInterstitialAdClass = Class.forName("com.google.android.gms.ads.InterstitialAd");
            }
            // Cached after the first lookup; if a later step in this method fails, the caches stay
            // set but no map entry is added.
            if (mInsertAdConstructor == null) {
                mInsertAdConstructor = mInterstitialAdClass.getDeclaredConstructor(Context.class);
            }
            Object interstitialAd = mInsertAdConstructor.newInstance(activity);

            Method setIdMethod = mInterstitialAdClass.getDeclaredMethod("setAdUnitId", String.class);
            setIdMethod.invoke(interstitialAd, adUnitId);

            if (mAdListenerClass == null) {
                mAdListenerClass = Class.forName("com.google.android.gms.ads.AdListener");
            }
            // Looked up with the resolved AdListener class as the exact parameter type.
            Method setAdListenerMethod = mInterstitialAdClass.getDeclaredMethod("setAdListener", mAdListenerClass);
            setAdListenerMethod.invoke(interstitialAd, adListener);

            // One interstitial ad per ad unit id; a later newInsertAd replaces it.
            mAdObjects.put(adUnitId, interstitialAd);
            return true;
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (InstantiationException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks the SDK ready without calling initialize; only the flag changes.
     */
    public void setSdkReady() {
        isSdkReady = true;
    }

    /**
     * Calls show() on the stored ad without checking isLoaded first. A true result means the call
     * returned without a reflection failure.
     */
    public boolean showInsertAd(String adUnitId) {
        if (mAdObjects.containsKey(adUnitId)) {
            Object ad = mAdObjects.get(adUnitId);
            try {
                // Methods are looked up again on every call; only Class and Constructor objects
                // are cached.
                Method showMethod = mInterstitialAdClass.getDeclaredMethod("show");
                showMethod.invoke(ad);
                return true;
            } catch (NoSuchMethodException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                LogUtil.w(TAG, "An error occurred in the reflection call, " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogUtil.w(TAG, "#newInsertAd() must be called prior to call #showInsertAd.");
        }
        return false;
    }
}
