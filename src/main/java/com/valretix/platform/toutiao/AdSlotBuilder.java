package com.valretix.platform.toutiao;

import com.valretix.common.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * Collects request parameters with no compile-time dependency on the SDK; getAdSlot turns them
 * into an SDK AdSlot through reflection. A -1, 0 or null value means not set, and that setter is
 * then skipped.
 */
public class AdSlotBuilder {
	public final static  int VERTICAL = 1;
	public final static  int HORIZONTAL = 2;
	private String codeId = null;
	/** 期望模板渲染的view大小，单位dp */
	private  int imageWidth = 0;
	private  int imageHeight = 0;
	private  boolean supportDeepLink = true;
	/**
	 * -1 is the not-set marker, so setAdCount(-1) behaves the same as never calling it.
	 * rewardAmount works the same way.
	 */
	private  int adCount = -1;
	private  String rewardName = null;
	private  int rewardAmount = -1;
	/**
	 * Unlike the optional fields, userID and supportDeepLink are always passed, even when left at
	 * their defaults.
	 */
	private  String userID = "";
	/**
	 * 0 is the not-set marker; VERTICAL is 1 and HORIZONTAL is 2.
	 */
	private  int orientation = 0;
	private  String mediaExtra = null;
	
	/**
	 * Returns null when codeId is null or empty, when either size is 0, or when any reflective
	 * step fails. Callers must check for null. Negative sizes pass this check.
	 */
	Object getAdSlot() {
		Object adSlot = null;
		if (codeId == null || codeId.equals("") || (imageWidth == 0 || imageHeight == 0)) {
			LogUtil.e("Illegal parameters : codeId or imageAcceptedSize ");
			
		} else {
			try {
				// Binary name of the nested Builder class, with '$' rather than '.'.
				Class<?> builderClass = Class.forName("com.bytedance.sdk.openadsdk.AdSlot$Builder");
				Object builder = builderClass.newInstance();
				//设置广告位ID
				builderClass.getMethod("setCodeId", String.class).invoke(builder,codeId);
				//期望size
				builderClass.getMethod("setImageAcceptedSize",int.class, int.class).invoke(builder,imageWidth,imageHeight);
				
				
				//必传参数，是否支持DeepLink(即是否支持用户点击广告之后直接打开APP
				builderClass.getMethod("setSupportDeepLink",boolean.class).invoke(builder,supportDeepLink);
				builderClass.getMethod("setUserID",String.class).invoke(builder, userID);
				
				//非必传参数，请求广告的数量, 1~5的范围，当前仅适用于信息流场景
				if (adCount != -1){
					builderClass.getMethod("setAdCount",int.class).invoke(builder,adCount);
				}
				
				//非必传参数，请求兜底奖励
				if (rewardName != null){
					builderClass.getMethod("setRewardName",String.class).invoke(builder,rewardName);
				}
				if (rewardAmount != -1){
					builderClass.getMethod("setRewardAmount",int.class).invoke(builder,rewardAmount);
				}
				
				if (orientation != 0){
					//设置支持的广告尺寸
					builderClass.getMethod("setOrientation",int.class).invoke(builder,orientation);
				}
				
				if (mediaExtra != null){
					//非必传参数，用来标识自己应用中的请求，长度小于1000
					builderClass.getMethod("setMediaExtra",String.class).invoke(builder,mediaExtra);
				}
				// Only the built slot leaves this method; any exception before this line leaves
				// adSlot null. Exceptions thrown inside an SDK setter arrive as
				// InvocationTargetException.
				adSlot = builderClass.getMethod("build").invoke(builder);
			} catch (ClassNotFoundException e) {
				LogUtil.e(e.getMessage());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		
		}
		return adSlot;
	}
	
	/**
	 * 非必传参数，请求广告的数量, 1~5的范围，当前仅适用于信息流场景, 默认为1
	 * 跟AdLoadListener.FeedAdLoadListener的onFeedAdLoad返回的广告个数无关
	 * Optional parameter, the number of ads requested, the range of 1-5
	 * Only applicable to information stream scenarios, the default is 1
	 * Has nothing to do with the number of ads returned by onFeedAdLoad
	 *
	 * @param adCount
	 */
	public AdSlotBuilder setAdCount(int adCount) {
		this.adCount = adCount;
		return this;
	}
	
	/**
	 * 广告位ID
	 * AD id
	 * @param codeId
	 */
	public AdSlotBuilder setCodeId(String codeId) {
		this.codeId = codeId;
		return this;
	}
	
	/**
	 * 期望模板渲染的size大小，单位dp
	 * Required parameters; the size of the expected template rendering, in dp
	 * @param imageWidth
	 * @param imageHeight
	 */
	public AdSlotBuilder setImageAcceptedSize(int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		return this;
	}
	
	/**
	 * 非必传参数，用来标识自己应用中的请求，长度小于1000
	 * Optional parameter, used to identify the request in own application, the length is less than 1000
	 * @param mediaExtra
	 */
	public AdSlotBuilder setMediaExtra(String mediaExtra) {
		this.mediaExtra = mediaExtra;
		return this;
	}
	
	/**
	 * 激励视频支持的广告方向，默认竖屏
	 * Support for advertising direction in motivating videos, default portrait
	 * 信息流请勿设置orientation参数!!!
	 * Do not set orientation parameters for information flows!!!
	 * @param orientation
	 */
	public AdSlotBuilder setOrientation(int orientation) {
		this.orientation = orientation;
		return this;
	}
	
	/**
	 * 非必传参数 激励视频奖励数量
	 * Non-required parameter reward amount
	 * @param rewardAmount
	 */
	public AdSlotBuilder setRewardAmount(int rewardAmount) {
		this.rewardAmount = rewardAmount;
		return this;
	}
	
	/**
	 * 非必传参数 激励视频奖励名称
	 * Non-required parameter reward name
	 * @param rewardName
	 */
	public AdSlotBuilder setRewardName(String rewardName) {
		this.rewardName = rewardName;
		return this;
	}
	
	/**
	 * 必传参数 设置是否支持DeepLink
	 * 如果广告允许在应用内打开，且需要跳转到其他app, 此项设置为true。
	 * If the ad allows to open inside the app，and needs to jump to other apps, this item is set to true。
	 * @param supportDeepLink
	 */
	public AdSlotBuilder setSupportDeepLink(boolean supportDeepLink) {
		this.supportDeepLink = supportDeepLink;
		return this;
	}
	
	/**
	 * 非必传参数。用于标记媒体的用户,要求在应用内唯一,最大长度为128个字节
	 * Non-required parameter；Used to mark a user of media,
	 * the requirement is unique within the app and the maximum length is 128 bytes
	 * @param userID
	 */
	public AdSlotBuilder setUserID(String userID) {
		this.userID = userID;
		return this;
	}

}
