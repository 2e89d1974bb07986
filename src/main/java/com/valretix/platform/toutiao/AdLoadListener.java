package com.valretix.platform.toutiao;

import android.support.annotation.MainThread;

import java.util.List;

/**
 * Common supertype so ToutiaoPlugin.loadAd can accept any of the four kinds. The nested type must
 * match the adType passed to loadAd, because each SDK callback is forwarded by method name to this
 * listener.
 */
public interface AdLoadListener {
	
	/**
	 * Ad objects arrive typed as Object because this module reaches the SDK classes only by name,
	 * through reflection.
	 */
	interface InterstitialAdLoadListener extends AdLoadListener {
		
		/**
		 * 广告请求失败时的回调
		 * Invoked when the request fails
			@param errorCode 错误码
			@param message error message 错误信息
		 */
		@MainThread
		void onError(int errorCode, String message);
		
		/**
		 * 获取广告成功时的回调
		 * Invoked when the ad is received successfully
			@param object :
			        1.Interstitial ad: The return value is TTInteractionAd
		 */
		@MainThread
		void onInteractionAdLoad(Object object);
	}
	
	interface SplashAdLoadListener extends AdLoadListener {
		
		/**
		 * 广告请求失败时的回调
		 * Invoked when the request fails
			@param errorCode 错误码
			@param message error message 错误信息
		 */
		@MainThread
		void onError(int errorCode, String message);
		
		/**
		 * 开屏广告加载超时
		 * Splash ad loading timed out
		 */
		void onTimeout();
		
		/**
		 * 获取广告成功时的回调
		 * Invoked when the ad is received successfully
			@param object :
			        1.Splash ad: The return value is TTSplashAd
		 */
		@MainThread
		void onSplashAdLoad(Object object);
	}
	
	interface VideoAdLoadListener extends AdLoadListener {
		
		/**
		 * 广告请求失败时的回调
		 * Invoked when the request fails
			@param errorCode 错误码
			@param message error message 错误信息
		 */
		@MainThread
		void onError(int errorCode, String message);
		
		
		/**
		 *视频的初始状态，视频初始化。
		 * Initial video state; video initialization
		 * 该回调表示视频素材已经缓存完成，当前缓存的是第一条视频，若下载异常会回调onError
		 *This callback indicates that the video material has been buffered, and the currently cached first video will call back onError if it is abnormal to download
		 */
		void onRewardVideoCached();
		
		
		/**
		 * 获取广告成功时的回调
		 * Invoked when the ad is received successfully
				@param object :
				        1.Video ad: The return value is TTRewardVideoAd
		 */
		@MainThread
		void onRewardVideoAdLoad(Object object);

	}
	
	/**
	 * The list may mix the two ad classes named below, so check each entry's type before casting
	 * it.
	 */
	interface FeedAdLoadListener extends AdLoadListener {
		
		/**
		 * 广告请求失败时的回调
		 * Invoked when the request fails
			@param errorCode 错误码
			@param message error message 错误信息
		 */
		@MainThread
		void onError(int errorCode, String message);
		
		/**
		 * 获取广告成功时的回调
		 * Invoked when the ad is received successfully
			@param objects :
				1.Feed ad: TTNativeExpressAd Native rendering ad
							TTFeedAd  Native self-rendering ad
		 */
		@MainThread
		void onFeedAdLoad(List<Object> objects);
	}
}
