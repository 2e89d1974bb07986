package com.valretix.platform.toutiao;

import android.view.View;

/**
 * Common supertype for display callbacks. Each implementation sits behind a dynamic proxy of the
 * SDK interaction listener, so names and parameter types here must match the SDK's own. A mismatch
 * fails only when the callback is dispatched.
 */
public interface AdShowingListener {
	
	interface InterstitialShowingAdListener extends AdShowingListener {
		/**
		 * 插全屏广告展示
		 * Full screen ad is exposure
		 */
		void onAdShow();
		
		/**
		 * 插全屏广告关闭
		 * Full screen ad is close
		 */
		void onAdDismiss();
		
		/**
		 * 插全屏广告点击
		 * Full screen ad is click
		 */
		void onAdClicked();
	}
	
	interface SplashShowingListener extends AdShowingListener{
		/**
		 * 展示开屏广告时的回调
		 * Splash ad is exposure
		 */
		void onAdShow(View view, int type);
		
		/**
		 * 点击开屏广告的时的回调
		 * Splash ad is click
		 */
		void onAdClicked(View view, int type);
		
		/**
		 * 开屏广告点击跳过
		 * Splash ad skip
		 */
		void onAdSkip();
		
		/**
		 * 开屏广告时间结束
		 * Splash ad display duration ended
		 */
		void onAdTimeOver();
		
	}
	
	/**
	 * onAdVideoBarClick is relevant only when a listener is given, since showVideoAd turns the
	 * download bar on only in that case.
	 */
	interface VideoShowingListener extends AdShowingListener {
		
		/**
		 * 激励视频广告页展示
		 * Video ad exposure
		 */
		void onAdShow();
		
		/**
		 * 广告的下载条被点击
		 * The download bar of the ad is clicked.
		 */
		void onAdVideoBarClick();
		
		/**
		 * 广告关闭
		 * Video ad is closed
		 */
		void onAdClose();
		
		/**
		 * 广告视频播放完成
		 * Video ad play completed
		 */
		void onVideoComplete();
		
		/**
		 * 广告视频激励校验
		 * Video ad reward verification
		 * @param rewardVerify
		 * @param rewardAmount
		 * @param rewardName
		 */
		void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
	}
	
	
}
