/*
 * Drives the ByteDance ad SDK only through Class.forName and reflection, from one shared instance.
 * initSDK must succeed first: it stores the ad manager and the SDK classes that loadAd and
 * loadSplashWithTimeOut use to create an ad native and start a request. The ad objects handed to
 * the load listeners are then passed back to the show methods or to setDownloadListener. Every app
 * listener is wrapped in a ToutiaoInvokeHandler proxy that implements the matching SDK interface.
 * Reflection failures are printed and swallowed; only initSDK reports success or failure to its
 * caller.
 */
package com.valretix.platform.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.common.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToutiaoPlugin {
	private static final String TAG = "ValretixAds_ToutiaoPlugin";
	/**
	 * Each ad type selects the SDK load method, the listener interface and the ad class, through
	 * the switches in getLoadAdMethodName, getLoadListenerClass and setDownloadListener.
	 */
	public static final int AD_TYPE_VIDEO = 0;
	public static final int AD_TYPE_INTERSTITIAL = 1;
	public static final int AD_TYPE_SPLASH = 2;
	public static final int AD_TYPE_FEED = 3;
	/**
	 * Stays null until initSDK has obtained the manager from the SDK factory; loadAd and
	 * loadSplashWithTimeOut refuse to run while it is null.
	 */
	private Object mTTAdManager;
	private Class<?> mTTAdManagerClass;
	private Class<?> mTTAdNativeClass;
	private Class<?> mAdSlotClass;
	/**
	 * Set only after every setup call in initSDK has succeeded, so a partial failure leaves it
	 * false.
	 */
	private boolean isInit = false;
	
	private static ToutiaoPlugin INSTANCE = null;
	
	private ToutiaoPlugin() {
		
	}
	
	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static ToutiaoPlugin getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ToutiaoPlugin();
		}
		return INSTANCE;
	}

	/**
	 * Returns null for any value outside the four constants; for example, 4 gives null, and loadAd
	 * then logs an error and makes no request.
	 */
	private String getLoadAdMethodName(int adType) {
		String methodName = null;
		switch (adType) {
			case AD_TYPE_VIDEO:
				methodName = "loadRewardVideoAd";
				break;
			case AD_TYPE_INTERSTITIAL:
				methodName = "loadInteractionAd";
				break;
			case AD_TYPE_SPLASH:
				methodName = "loadSplashAd";
				break;
			case AD_TYPE_FEED:
				methodName = "loadFeedAd";
				break;
		}
		return methodName;
	}
	
	/**
	 * Returns null for an unknown type; if the SDK is absent, ClassNotFoundException propagates to
	 * the catch in loadAd.
	 */
	private Class<?> getLoadListenerClass(int adType) throws ClassNotFoundException {
		Class<?> loadListenerClass = null;
		switch (adType) {
			case AD_TYPE_VIDEO:
				loadListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$RewardVideoAdListener");
				break;
			case AD_TYPE_INTERSTITIAL:
				loadListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$InteractionAdListener");
				break;
			case AD_TYPE_SPLASH:
				loadListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$SplashAdListener");
				break;
			case AD_TYPE_FEED:
				loadListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative$FeedAdListener");
				break;
		}
		return loadListenerClass;
	}
	
	/**
	 * After a successful setup, a repeat call only logs a warning and returns true, so a later
	 * appId or appName is ignored. After a failure it returns false and leaves isInit false, so
	 * calling again retries the whole setup.
	 */
	public boolean initSDK(Context context, String appId, String appName) {
		boolean result = true;
		if (isInit && mTTAdManager != null) {
			LogUtil.w(TAG, "Toutiao had already been initialized");
			
		} else {
			try {
				mTTAdNativeClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
				mAdSlotClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot");
				LogUtil.d(TAG, "Toutiao initSDK");
				Class<?> ttAdManagerFactoryClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdManagerFactory");
				Method getInstanceMethod = ttAdManagerFactoryClass.getMethod("getInstance", Context.class);
				// getInstance is static, so Method.invoke ignores the factory Class object passed
				// as the receiver.
				mTTAdManager = getInstanceMethod.invoke(ttAdManagerFactoryClass, context);
				mTTAdManagerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAdManager");
				Method setAppIdMethod = mTTAdManagerClass.getMethod("setAppId", String.class);
				setAppIdMethod.invoke(mTTAdManager, appId);
				Method setNameMethod = mTTAdManagerClass.getMethod("setName", String.class);
				setNameMethod.invoke(mTTAdManager,appName);
				Method setDirectDownloadMethod =  mTTAdManagerClass.getMethod("setDirectDownloadNetworkType",int[].class);
				setDirectDownloadMethod.invoke(mTTAdManager, new int[]{4});
				Method setTitleBarMethod =  mTTAdManagerClass.getMethod("setTitleBarTheme",int.class);
				setTitleBarMethod.invoke(mTTAdManager, 1); // 设置落地页的标题栏主题，1表示亮色，0表示暗色
				Method setAllowShowNotifiMethod = mTTAdManagerClass.getMethod("setAllowShowNotifiFromSDK",boolean.class);
				setAllowShowNotifiMethod.invoke(mTTAdManager, true);// 设置允许sdk展示通知栏提示
				Method setAllowLandingPageShowMethod = mTTAdManagerClass.getMethod("setAllowLandingPageShowWhenScreenLock",boolean.class);
				setAllowLandingPageShowMethod.invoke(mTTAdManager, true); //广告落地页是否显示在锁屏界面之上
				
				isInit = true;
				LogUtil.d(TAG, "Toutiao initSDK success");
			} catch (ClassNotFoundException e) {
				// Each failure path clears the manager class, but mTTAdManager may already be set;
				// because isInit stays false, the load methods still refuse to run.
				mTTAdManagerClass = null;
				result = false;
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				mTTAdManagerClass = null;
				result = false;
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				mTTAdManagerClass = null;
				result = false;
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				mTTAdManagerClass = null;
				result = false;
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public boolean isInit(){
		return  isInit;
	}
	/**
	 * 加载广告
	 * Load the ad
	 * @param context context
	 * @param adType AD_TYPE_VIDEO or AD_TYPE_INTERSTITIAL or AD_TYPE_SPLASH or AD_TYPE_FEED
	 * @param adSlot ad slot settings
	 * @param listener ad load listener
	 */
	public void loadAd(Context context, int adType, AdSlotBuilder adSlot, AdLoadListener listener) {
		// Guards on both fields, because mTTAdManager can be non-null after an initSDK that failed
		// partway.
		if (mTTAdManager == null || !isInit) {
			LogUtil.w(TAG, "ToutiaoPlugin was not initialized");
			return;
		}
		
		try {
			// An unknown adType gives null from both lookups, which the check below catches before
			// any SDK call.
			String methodName = getLoadAdMethodName(adType);
			Class<?> loadListenerClass = getLoadListenerClass(adType);
			
			if (methodName == null || loadListenerClass == null) {
				LogUtil.e(TAG, "Illegal Params loadAd() : adType");
				
			} else {
				LogUtil.d(TAG, "loadAd method name : " + methodName);
				LogUtil.d(TAG, "loadAd listener class : " + loadListenerClass.getSimpleName());
				Method createAdNativeMethod = mTTAdManagerClass.getMethod("createAdNative", Context.class);
				// Creates a fresh ad native for every request, and a new proxy around the given
				// listener. The listener must match adType: for example, a SplashAdLoadListener
				// used with AD_TYPE_VIDEO has no onRewardVideoAdLoad, so the handler fails when
				// that callback arrives.
				Object adNative = createAdNativeMethod.invoke(mTTAdManager, context);
				// Mapping listener to ToutiaoInvokeHandler
				ToutiaoInvokeHandler invokeHandler = new ToutiaoInvokeHandler(listener);
				
				// Create proxy class for LoadListener
				Object loadListener = ToutiaoInvokeHandler.newProxyInstance(new Class[]{loadListenerClass}, invokeHandler);
				
				// getAdSlot returns null when codeId is null or empty or either size is 0; in that
				// case no request is made and the listener is never called.
				Object ttAdSlot = adSlot.getAdSlot();
				
				if (ttAdSlot != null) {
					// Looks up the two-argument overload using the exact SDK parameter classes
					// cached in initSDK.
					Method loadAd = mTTAdNativeClass.getMethod(methodName, mAdSlotClass, loadListenerClass);
					loadAd.invoke(adNative, ttAdSlot, loadListener);
				} else {
					LogUtil.e(TAG, "Illegal Params loadAd() : adSlot is null");
				}
			}
			
		} catch (IllegalAccessException e) {
			// Failures are only printed; the listener gets no onError for them.
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开屏广告加入超时机制，请求最大等待时间（超时时间），单位（ms）
	 * Splash ad joins a timeout mechanism, requesting a maximum wait time (timeout time), in ms
	 * @param context context
	 * @param adSlot slot
	 * @param listener listener
	 * @param timeout timeout
	 */
	public void loadSplashWithTimeOut(Context context, AdSlotBuilder adSlot, AdLoadListener listener, int timeout) {
		// Runs the same steps as loadAd for a splash ad, but calls the three-argument
		// loadSplashAd, which takes the timeout in milliseconds. The listener should be a
		// SplashAdLoadListener, since the proxy can deliver onTimeout as well as load results.
		if (mTTAdManager == null || !isInit) {
			LogUtil.w(TAG, "ToutiaoPlugin was not initialized");
			return;
		}
		try {
			Class<?> splashAdListenerClass = Class.forName(
					"com.bytedance.sdk.openadsdk.TTAdNative$SplashAdListener");
			
			Method createAdNativeMethod = mTTAdManagerClass.getMethod("createAdNative", Context.class);
			Object adNative = createAdNativeMethod.invoke(mTTAdManager, context);
			
			ToutiaoInvokeHandler invokeHandler = new ToutiaoInvokeHandler(listener);
			
			Object loadListener = ToutiaoInvokeHandler.newProxyInstance(new Class[]{splashAdListenerClass}, invokeHandler);
			
			Object ttAdSlot = adSlot.getAdSlot();
			
			if (ttAdSlot != null) {
				Method loadAd = mTTAdNativeClass.getMethod("loadSplashAd", mAdSlotClass, splashAdListenerClass, int.class);
				loadAd.invoke(adNative, ttAdSlot, loadListener, timeout);
			} else {
				// Logged without TAG, unlike the matching message in loadAd.
				LogUtil.e("Illegal Params loadAd() : adSlot is null");
			}
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置广告下载监听器
	 * The listener provide callback on status changed when the ad triggers a download or installation during showing
	 * @param object Ad object
	 * @param adType AD_TYPE_VIDEO | AD_TYPE_INTERSTITIAL | AD_TYPE_SPLASH | AD_TYPE_FEED
	 * @param downloadListener Download listener
	 */
	public void setDownloadListener(Object object, int adType, DownloadListener downloadListener){
		// Does not check isInit. Only the SDK classes are loaded, and the call acts directly on
		// the given ad object. An unknown adType logs an error and returns, and a null
		// downloadListener does nothing.
		try {
			Class<?> downloadListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTAppDownloadListener");
			Class<?> adObjectClass;
			switch (adType) {
				case AD_TYPE_VIDEO:
					adObjectClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
					break;
				case AD_TYPE_INTERSTITIAL:
					adObjectClass = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd");
					break;
				case AD_TYPE_SPLASH:
					adObjectClass = Class.forName("com.bytedance.sdk.openadsdk.TTSplashAd");
					break;
				case AD_TYPE_FEED:
					adObjectClass = Class.forName("com.bytedance.sdk.openadsdk.TTFeedAd");
					break;
				default:
					LogUtil.e("Illegal Params setDownloadListener() : adType");
					return;
			}
			
			if (downloadListener != null) {
				// Mapping listener to ToutiaoInvokeHandler
				ToutiaoInvokeHandler invokeHandler = new ToutiaoInvokeHandler(downloadListener);
				
				// The handler's default case forwards each download callback, so the listener
				// needs public methods with the same names and parameter types as
				// TTAppDownloadListener.
				Object downloadListenerObject = ToutiaoInvokeHandler.newProxyInstance(new Class[]{downloadListenerClass}, invokeHandler);
				
				// object must be an instance of the class chosen by adType; Method.invoke rejects
				// any other object with IllegalArgumentException.
				Method setDownloadListenerMethod = adObjectClass.getMethod("setDownloadListener", downloadListenerClass);
				setDownloadListenerMethod.invoke(object, downloadListenerObject);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示插屏广告
	 * Shows the interstitial ad, setting the interaction listener first if one is given
	 * @param activity
	 * @param interactionAd
	 * @param interactionShowingAdListener
	 */
	public void showInterstitialAd(Activity activity, Object interactionAd,
								   AdShowingListener.InterstitialShowingAdListener interactionShowingAdListener) {
		// Checks only isInit, because showing uses the ad object itself and not the manager.
		if (!isInit) {
			LogUtil.w(TAG, "ToutiaoPlugin was not initialized");
			return;
		}

		try {
			Class<?> adObjectClass = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd");
			Class<?> adInteractionListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd$AdInteractionListener");
			
			// The listener is optional and is attached before showing, so the first exposure
			// callback can reach it.
			if (interactionShowingAdListener != null) {
				// Mapping listener to ToutiaoInvokeHandler
				ToutiaoInvokeHandler invokeHandler = new ToutiaoInvokeHandler(interactionShowingAdListener);
				
				Object interactionListener = ToutiaoInvokeHandler.newProxyInstance(new Class[]{adInteractionListenerClass}, invokeHandler);
				
				Method setAdInteractionListener = adObjectClass.getMethod("setAdInteractionListener",adInteractionListenerClass);
				setAdInteractionListener.invoke(interactionAd, interactionListener);
			}
			
			// Shows the ad even when no listener was given; the ad then runs without app
			// callbacks.
			Method showInteractionAd = adObjectClass.getMethod("showInteractionAd",Activity.class);
			showInteractionAd.invoke(interactionAd, activity);
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示开屏广告
	 * Puts the splash ad view into the container, setting the interaction listener first if one is given
	 * @param splashAd
	 * @param container
	 * @param splashShowingListener
	 */
	public void showSplashAd(Object splashAd, ViewGroup container,
							 AdShowingListener.SplashShowingListener splashShowingListener) {
		
		// Does not check isInit. The splash ad object from onSplashAdLoad is used directly.
		try {
			Class<?> adObjectClass = Class.forName("com.bytedance.sdk.openadsdk.TTSplashAd");
			Class<?> adInteractionListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTSplashAd$AdInteractionListener");
			if (splashShowingListener != null) {
				// Mapping listener to ToutiaoInvokeHandler
				ToutiaoInvokeHandler invokeHandler = new ToutiaoInvokeHandler(splashShowingListener);
				
				Object interactionListener = ToutiaoInvokeHandler.newProxyInstance(new Class[]{adInteractionListenerClass}, invokeHandler);
				
				Method setSplashInteractionListener = adObjectClass.getMethod("setSplashInteractionListener",adInteractionListenerClass);
				setSplashInteractionListener.invoke(splashAd, interactionListener);
			}
			
			Method getSplashViewMethod = adObjectClass.getMethod("getSplashView");
			View view = (View)getSplashViewMethod.invoke(splashAd);
			// Clears the container first, so the splash view replaces whatever the container held
			// before.
			container.removeAllViews();
			container.addView(view);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 显示激励视频广告
	 * Shows the reward video ad, setting the interaction listener first if one is given
	 * @param activity
	 * @param videoAd
	 * @param rewardShowingAdListener
	 */
	public void showVideoAd(Activity activity, Object videoAd,
							AdShowingListener.VideoShowingListener rewardShowingAdListener) {
		// As with the interstitial, only isInit is checked before the ad object is used.
		if (!isInit) {
			LogUtil.w(TAG, "ToutiaoPlugin was not initialized");
			return;
		}
		try {
			Class<?> adObjectClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
			Class<?> adInteractionListenerClass = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd$RewardAdInteractionListener");
			if (rewardShowingAdListener != null) {
				// Mapping listener to ToutiaoInvokeHandler
				ToutiaoInvokeHandler invokeHandler = new ToutiaoInvokeHandler(rewardShowingAdListener);
				
				Object interactionListener = ToutiaoInvokeHandler.newProxyInstance(new Class[]{adInteractionListenerClass}, invokeHandler);
				
				// 显示下载条
				Method setShowDownLoadBar = adObjectClass.getMethod("setShowDownLoadBar",boolean.class);
				// The download bar is switched on only when a listener is given, because this call
				// sits inside the null check.
				setShowDownLoadBar.invoke(videoAd, true);
				Method setRewardAdInteractionListener = adObjectClass.getMethod("setRewardAdInteractionListener",adInteractionListenerClass);
				setRewardAdInteractionListener.invoke(videoAd, interactionListener);
			}
			
			// Shows the video whether or not a listener was attached, using the activity as the
			// host.
			Method showRewardVideoAd = adObjectClass.getMethod("showRewardVideoAd",Activity.class);
			showRewardVideoAd.invoke(videoAd, activity);
			
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	
}
