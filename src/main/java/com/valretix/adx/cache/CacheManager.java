/*
 * Queues ad creatives by ad type and downloads their files into per-type cache directories, then
 * tells each caller whether its ad's files reached the disk. startDownload stores the caller's
 * listener under its AdInfo, and downloadNextOne appends the ad to the video (type 1),
 * interstitial (type 2) or native (type 5) list and posts a message. The main-looper handler built
 * by initHandler takes the head of that list, records it as the current cached ad and starts the
 * matching download. Each download runs with an internal listener that rechecks the files on disk,
 * reports through AdxReportHelper and then removes and notifies the caller's listener. Ads of any
 * other type are never queued and their listener is never called.
 */
package com.valretix.adx.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData.AdInfo;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adx.AdxAdInterstitialSDK;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ScreenUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance; every queue, map and cached ad below belongs to that one
 * instance and is held by a static reference.
 */
public class CacheManager {

	private static final String TAG = "ValretixAds_CacheManager";

	/**
	 * 缓存中video类型的广告实例内存对象列表
	 */
	private LinkedList<AdInfo> mVideoList;

	/**
	 * 缓存中interstitial类型的广告实例内存对象列表
	 */
	private LinkedList<AdInfo> mInterstitialList;

	/**
	 * 缓存中native类型的广告实例内存对象列表
	 */
	private LinkedList<AdInfo> mNativeList;
	
	/**
	 * 缓存中video类型的广告实例内存对象
	 */
	private AdInfo mVideoAdInfo;
	
	/**
	 * 缓存中interstital类型的广告实例内存对象
	 */
	private AdInfo mInterstitialAdInfo;
	
	/**
	 * 缓存中natvie类型的广告实例内存对象,map存储，pBlockId为key
	 */
	private HashMap<String , AdInfo> mNativeMap;
	
	/**
	 * Created lazily inside a lock on the class object in getInstance.
	 */
	private static CacheManager sInstance = null;
	/**
	 * Overwritten on each startDownload; read only by the orientation check on cached interstitial
	 * images.
	 */
	private Context mContext;
	/**
	 * Stays null until the first startDownload that passes its null checks, because only
	 * initHandler creates it.
	 */
	private Handler mHandler;
	
	/**
	 * Message codes for mHandler; each message takes at most one ad from the head of the matching
	 * list.
	 */
	private final int DOWNLOAD_VIDEO_NEXTONE = 1;
	private final int DOWNLOAD_INTERSTITIAL_NEXTONE = 2;
	private final int DOWNLOAD_NATIVE_NEXTONE = 3;

	/**
	 * Caller listeners keyed by AdInfo, so AdInfo equality decides which listener an ad reaches;
	 * the synchronized wrapper makes each single put, get and remove atomic.
	 */
	private Map<AdInfo, DownloadListener> listenerHashMap;

	private CacheManager() {
		mNativeMap = new HashMap<String , AdInfo>();
		mVideoList = new LinkedList<AdInfo>();
		mInterstitialList = new LinkedList<AdInfo>();
		mNativeList = new LinkedList<AdInfo>();
		listenerHashMap = Collections.synchronizedMap(new HashMap<AdInfo, DownloadListener>());
	}

	/**
	 * 下载border
	 * 
	 * @param adInfo
	 *            AD明细实例
	 */
	private void downloadBorder(AdInfo adInfo) {
		String borderUrl = adInfo.getExtraInfo().getBorder();
		// Only border URLs starting with "http" are fetched, with no listener, so the border's
		// outcome never reaches the caller.
		if (!TextUtils.isEmpty(borderUrl) && borderUrl.startsWith("http")) {
			LogUtil.d(TAG, "border download url: " + borderUrl);
			String imageName = null;
			try {
				imageName = IdsUtil.getFileAllNameByUrl(adInfo.getExtraInfo().getBorder());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (!AdxAdInterstitialSDK.getImageFileIsExist(imageName)) {
				downloadImage(adInfo.getExtraInfo().getBorder(), imageName, adInfo.getpAdType(), null);
			}
		}
	}

	/**
	 * 下载icon
	 * 
	 * @param adInfo
	 *            AD明细实例
	 */
	private void downloadIcon(AdInfo adInfo) {
		if (TextUtils.isEmpty(adInfo.getBasicInfo().getIconUrl())) {
			return;// icon为空
		}
		String imageName = null;
		try {
			imageName = IdsUtil.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// No scheme check here, unlike the border; the icon is also fetched without a listener and
		// is skipped when AdxAdInterstitialSDK already reports it.
		if (!AdxAdInterstitialSDK.getImageFileIsExist(imageName)) {
			// 下载插屏icon
			LogUtil.d(TAG, "icon download url: " + adInfo.getBasicInfo().getIconUrl());
			downloadImage(adInfo.getBasicInfo().getIconUrl(), imageName, adInfo.getpAdType(), null);
		}

	}

	/**
	 * 下载图片
	 * 
	 * @param img_url
	 *            ：图片地址
	 * @param imageName
	 *            ：图片文件名
	 * @param adType
	 *            广告类型，视频或原生插屏: 1-视频；2-插屏；5-原生
	 * @param downloadListener
	 *            下载状态监听接口
	 */
	private void downloadImage(final String img_url, String imageName, int adType, DownloadListener downloadListener) {
		// An empty URL tells the listener of the failure, and execution still continues into the
		// switch below.
		if (TextUtils.isEmpty(img_url) && downloadListener != null) {
			downloadListener.onDownloadFailed("IMAGE_URL_ERROR");
		}
		// Type 1 does nothing here because videos are fetched in downloadVideo; types other than 2
		// and 5 start nothing and never call the listener.
		switch (adType) {
		case 1:// video
			break;
		case 2:
			// interstitial
			CacheDownloadManager.getInstance()
					.download(img_url, ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + imageName, downloadListener);
			break;
		case 5:
			// native
			CacheDownloadManager.getInstance()
					.download(img_url, ValretixAdsConfig.AD_NATIVE_ROOT_PATH + imageName, downloadListener);
			break;
		default:
			break;
		}
	}

	/**
	 * 下载插屏
	 * 
	 * @param adInfo
	 *            AD明细实例
	 */
	private void downloadInterstitial(final AdInfo adInfo) {
		// Completion is forwarded only after the cover image, the first entry of getImgUrls, is
		// confirmed on disk.
		downloadInterstitial(adInfo, new DownloadListener() {

			@Override
			public void onDownloadStarted() {
			}

			@Override
			public void onDownloadCompleted() {
				// get(0) is reached only after downloadInterstitial(adInfo, listener) has found a
				// non-empty list, because every completion comes through that method.
				String cover_url = adInfo.getExtraInfo().getImgUrls().get(0);
				String imageName = null;
				try {
					imageName = IdsUtil.getFileAllNameByUrl(cover_url);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (!TextUtils.isEmpty(cover_url) && AdxAdInterstitialSDK.getImageFileIsExist(imageName)) {
					// 上报04
					AdxReportHelper.report(adInfo, "04");
					// Removing the entry before notifying means a later completion for the same ad
					// finds no listener.
					DownloadListener listener = listenerHashMap.remove(adInfo);
					if (listener != null) {
						listener.onDownloadCompleted();
					}
				}
			}

			@Override
			public void onDownloadProcess(double downloadPercentage, long fileSize) {
			}

			@Override
			public void onDownloadFailed(String error) {
				// The failed ad has already been removed from the queue. Its caller's listener is
				// told, and when other interstitials wait the next one is started.
				DownloadListener listener = listenerHashMap.remove(adInfo);
				if (listener != null) {
					listener.onDownloadFailed("onDownloadFailed");
				}
				if (mInterstitialList.size() > 0) {
					Message msg = new Message();
					msg.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	private void downloadInterstitial(AdInfo adInfo, DownloadListener downloadListener) {
		// Needs at least one image URL, and the first one is always the cover.
		if (adInfo.getExtraInfo().getImgUrls() == null || adInfo.getExtraInfo().getImgUrls().size() < 1) {
			if (downloadListener != null) {
				downloadListener.onDownloadFailed("AdInfo imgUrl is empty");
			}
			return;
		}
		String cover_url = adInfo.getExtraInfo().getImgUrls().get(0);
		String imageName;
		if (TextUtils.isEmpty(cover_url)) {
			if (downloadListener != null) {
				downloadListener.onDownloadFailed("imageUrl is empty");
			}
			return;
		} else {
			try {
				imageName = IdsUtil.getFileAllNameByUrl(cover_url);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// 下载插屏icon
			downloadIcon(adInfo);
			// 下载角标
			downloadBorder(adInfo);

			// 上报03
			AdxReportHelper.report(adInfo, "03");

			// A cover that is already cached is checked under AD_INTERSTITIAL_ROOT_PATH and
			// matched against the screen orientation before completion. A cover that still has to
			// be downloaded skips this check and completes through the wrapper listener.
			if (AdxAdInterstitialSDK.getImageFileIsExist(imageName)) {
				if (TextUtils.isEmpty(imageName)) {
					if (downloadListener != null) {
						downloadListener.onDownloadFailed("IMAGE_URL_ERROR");
					}
					return;
				}

				String path = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + imageName;
				// Returns without calling the listener, so the caller hears nothing when
				// AdxAdInterstitialSDK reports the image but this path does not exist.
				if (!new File(path).exists()) {
					LogUtil.e(TAG, "interstitial image file is not exists");
					return;
				}
				int[] dimen = BitmapUtil.getImageDimenByPathName(path);
				int imgWidth = dimen[0];
				int imgHeight = dimen[1];
				double scale;
				// Portrait accepts width/height up to 1.5, and landscape accepts 1.5 or more. A
				// 1200x800 image (1.5) passes both, while 1280x720 (about 1.78) fails in portrait
				// and passes in landscape. A zero height gives Infinity, or NaN for 0x0, instead
				// of throwing.
				if (ScreenUtil.isPortrait(mContext)) {
					// 竖屏
					LogUtil.d(TAG, "isPortrait true");
					scale = (double) imgWidth / imgHeight;
					if (scale > 3f / 2f) {
						LogUtil.e(TAG, "AdxInterstitialView imgWidth/imgHeight > 1.5");
						if (downloadListener != null) {
							downloadListener.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight > 1.5");
						}
						return;
					}
				} else {
					LogUtil.d(TAG, "isPortrait false");
					scale = (double) imgWidth / imgHeight;
					if (scale < 3f / 2f) {
						LogUtil.e(TAG, "AdxInterstitialView imgWidth/imgHeight <1.5");
						if (downloadListener != null) {
							downloadListener.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight < 1.5");
						}
						return;
					}
				}
				LogUtil.d(TAG, "scale-->" + scale);

				if (downloadListener != null) {
					// The only caller is downloadInterstitial(adInfo), so this reaches its
					// wrapper, which rechecks the file, reports 04 and notifies the caller.
					downloadListener.onDownloadCompleted();
				}
			} else {
				// 下载插屏背景图
				downloadImage(cover_url, imageName, adInfo.getpAdType(), downloadListener);
			}
		}

	}

	private void downloadNative(final AdInfo adInfo) {
		// The wrapper hears one callback per finished file, meaning the icon and each image.
		downloadNative(adInfo, new DownloadListener() {

			@Override
			public void onDownloadStarted() {
			}

			@Override
			public void onDownloadProcess(double downloadPercentage, long fileSize) {
			}

			@Override
			public void onDownloadFailed(String error) {
				// The failure is forwarded, but unlike the video and interstitial paths no NEXTONE
				// message is posted.
				DownloadListener listener = listenerHashMap.remove(adInfo);
				if (listener != null) {
					listener.onDownloadFailed(error);
				}
			}

			@Override
			public void onDownloadCompleted() {
				// The caller is notified on the callback that finds every image and the icon under
				// AD_NATIVE_ROOT_PATH; the full path is built here because getImageFileIsExist
				// takes a path. complete_count can equal the list size only on the last iteration,
				// and only if every image exists. With two images, a callback that arrives while
				// one is still missing does nothing.
				List<String> imgUrl = adInfo.getExtraInfo().getImgUrls();
				int complete_count = 0;
				for (String url : imgUrl) {
					String imageName = IdsUtil.getFileAllNameByUrl(url);
					if (getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + imageName)) {
						complete_count++;
					}
					if (complete_count == imgUrl.size()) {
						// 判断icon是否存在
						String iconImageName = IdsUtil.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl());
						if (getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + iconImageName)) {
							DownloadListener listener = listenerHashMap.remove(adInfo);
							if (listener != null) {
								listener.onDownloadCompleted();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 下载native图片
	 * 
	 * @param adInfo
	 *            AD明细实例
	 * @param downloadListener
	 *            下载状态监听接口
	 */
	private void downloadNative(AdInfo adInfo, final DownloadListener downloadListener) {
		// Needs at least one image URL; otherwise only the failure is reported and nothing is
		// fetched.
		if (adInfo.getExtraInfo().getImgUrls() == null || adInfo.getExtraInfo().getImgUrls().size() < 1) {
			if (downloadListener != null) {
				downloadListener.onDownloadFailed("AdInfo imgUrl is empty");
			}
		} else {

			// 上报03
			AdxReportHelper.report(adInfo, adInfo.getpBlockId(), "03");
			// 下载icon
			String iconUrl = adInfo.getBasicInfo().getIconUrl();
			// An empty icon URL fails the listener, yet the image downloads below still start.
			if (TextUtils.isEmpty(iconUrl)) {
				if (downloadListener != null) {
					downloadListener.onDownloadFailed("iconUrl is empty");
				}
			} else {
				String iconName = IdsUtil.getFileAllNameByUrl(iconUrl);
				// The icon and every image use identical forwarding listeners, so each file
				// produces its own callback on the wrapper.
				downloadImage(iconUrl, iconName, adInfo.getpAdType(), new DownloadListener() {

					@Override
					public void onDownloadStarted() {
					}

					@Override
					public void onDownloadProcess(double downloadPercentage, long fileSize) {
					}

					@Override
					public void onDownloadFailed(String error) {
						if (downloadListener != null) {
							downloadListener.onDownloadFailed(error);
						}
					}

					@Override
					public void onDownloadCompleted() {
						if (downloadListener != null) {
							downloadListener.onDownloadCompleted();
						}
					}
				});
			}

			for (String img_url : adInfo.getExtraInfo().getImgUrls()) {
				// 下载native背景图
				String imageName = null;
				try {
					imageName = IdsUtil.getFileAllNameByUrl(img_url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An image whose name cannot be derived is skipped without any callback.
				if (!TextUtils.isEmpty(imageName))
					downloadImage(img_url, imageName, adInfo.getpAdType(), new DownloadListener() {

						@Override
						public void onDownloadStarted() {
						}

						@Override
						public void onDownloadProcess(double downloadPercentage, long fileSize) {
						}

						@Override
						public void onDownloadFailed(String error) {
							if (downloadListener != null) {
								downloadListener.onDownloadFailed(error);
							}
						}

						@Override
						public void onDownloadCompleted() {
							if (downloadListener != null) {
								downloadListener.onDownloadCompleted();
							}
						}
					});
			}
		}
	}

	/**
	 * 下载下一个
	 * 
	 * @param adInfo
	 *            AD明细实例
	 */
	private void downloadNextOne(final AdInfo adInfo) {
		// Posts one message per request. Ads with other types are neither queued nor answered, so
		// their listener stays in listenerHashMap.
		switch (adInfo.getpAdType()) {
		case 1:// video
			mVideoList.add(adInfo);
			Message msg = new Message();
			msg.what = DOWNLOAD_VIDEO_NEXTONE;
			mHandler.sendMessage(msg);
			break;
		case 2:
			mInterstitialList.add(adInfo);
			Message interstitialMsg = new Message();
			interstitialMsg.what = DOWNLOAD_INTERSTITIAL_NEXTONE;
			mHandler.sendMessage(interstitialMsg);
			break;
		case 5:
			mNativeList.add(adInfo);
			Message nativeMsg = new Message();
			nativeMsg.what = DOWNLOAD_NATIVE_NEXTONE;
			mHandler.sendMessage(nativeMsg);
			break;
		default:
			break;
		}
	}

	private void downloadVideo(final AdInfo adInfo) {
		downloadVideo(adInfo, new DownloadListener() {

			@Override
			public void onDownloadStarted() {
			}

			@Override
			public void onDownloadCompleted() {
				// Completion is forwarded once the video file exists and, when the html URL ends
				// in "zip", once the html file exists too; otherwise the video alone is enough.
				String videoUrl = adInfo.getExtraInfo().getVideoUrl();
				String htmlUrl = adInfo.getExtraInfo().getHtmlUrl();

				String videoName = null;
				try {
					// The file name is everything after the last slash, so a URL ending in
					// /media/clip.mp4 gives clip.mp4.
					videoName = adInfo.getExtraInfo().getVideoUrl()
							.substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(htmlUrl)) {
					return;
				}
				// The listener is read with get and removed only when completion is forwarded, so
				// a callback that still finds files missing leaves it in place for a later
				// callback.
				DownloadListener listener = listenerHashMap.get(adInfo);
				// video已下载成功
				if (getVideoFileIsExist(videoName)) {
					if (!TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {
						// html存在zip资源的下
						if (adInfo.getExtraInfo().getHtmlUrl().endsWith("zip")) {
							String htmlName = null;
							try {
								htmlName = adInfo.getExtraInfo().getHtmlUrl()
										.substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// html已下载成功
							if (getVideoFileIsExist(videoName) && getHtmlFileIsExist(htmlName)) {
								// 上报04
								AdxReportHelper.report(adInfo, "04");
								listenerHashMap.remove(adInfo);
								if (listener != null) {
									listener.onDownloadCompleted();
								}
							}
						} else {
							if (getVideoFileIsExist(videoName)) {
								// 上报04
								AdxReportHelper.report(adInfo, "04");
								listenerHashMap.remove(adInfo);
								if (listener != null) {
									listener.onDownloadCompleted();
								}
							}
						}
					} else {
						if (listener != null) {
							listener.onDownloadFailed("AdInfo HtmlUrl is empty");
						}
					}
				}
			}

			@Override
			public void onDownloadProcess(double downloadPercentage, long fileSize) {
			}

			@Override
			public void onDownloadFailed(String error) {
				// The caller's listener gets the failure, and when other videos wait the next one
				// is tried.
				// 下载失败直接数据错误
				DownloadListener listener = listenerHashMap.remove(adInfo);
				if (listener != null) {
					listener.onDownloadFailed("onDownloadFailed");
				}
				if (mVideoList.size() > 0) {
					Message msg = new Message();
					msg.what = DOWNLOAD_VIDEO_NEXTONE;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 下载video
	 * 
	 * @param adInfo
	 *            AD明细实例
	 * @param downloadListener
	 *            下载状态监听器
	 */
    @SuppressLint("LongLogTag")
	private void downloadVideo(AdInfo adInfo, DownloadListener downloadListener) {
		String videoName = null;
		// Both URLs are required, even when the html URL is not a zip.
		if (!TextUtils.isEmpty(adInfo.getExtraInfo().getVideoUrl()) && !TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {
			try {
				videoName = adInfo.getExtraInfo().getVideoUrl()
						.substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
			} catch (Exception e) {
				e.printStackTrace();
                LogUtil.e(TAG, "iconurl must not be null");
                return;
			}

			boolean isVideoExist = false;
			// A cached video is not downloaded again; isVideoExist lets this call complete at once
			// when nothing else has to be fetched.
			if (getVideoFileIsExist(videoName)) {
				isVideoExist = true;
			} else {
				String downloadFilePath = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + videoName;
				CacheDownloadManager.getInstance().download(adInfo.getExtraInfo().getVideoUrl(), downloadFilePath,
						downloadListener);
			}

			// 上报03
			AdxReportHelper.report(adInfo, "03");

			if (TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {
				return;
			}
			// Only an html URL ending in ".zip" is stored as a file under AD_HTML_ROOT_PATH; any
			// other html URL is not downloaded here.
			if (adInfo.getExtraInfo().getHtmlUrl().endsWith(".zip")) {
				String htmlName = null;
				try {
					htmlName = adInfo.getExtraInfo().getHtmlUrl()
							.substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
				} catch (Exception e) {
					e.printStackTrace();
                    LogUtil.e(TAG, " must not be null");
                    return;
				}

				// With the zip already cached, completion is immediate only if the video was
				// cached too; otherwise the pending video download completes through the wrapper.
				if (getHtmlFileIsExist(htmlName)) {
					if (isVideoExist && downloadListener != null) {
						downloadListener.onDownloadCompleted();
					}
					return;
				} else {
					String downloadFilePath = ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlName;
					CacheDownloadManager.getInstance().download(adInfo.getExtraInfo().getHtmlUrl(), downloadFilePath,
							downloadListener);
				}
			} else {
				// For a non-zip html URL, this completes now if the video was cached, or otherwise
				// waits for the video download's callback.
				if (isVideoExist && downloadListener != null) {
					downloadListener.onDownloadCompleted();
				} else {
					return;
				}
			}
		} else {
			if (downloadListener != null) {
				downloadListener.onDownloadFailed("AdInfo videoUrl or HtmlUrl is empty");
			}
			return;
		}
	}

	/**
	 * The name is resolved under AD_HTML_ROOT_PATH; an empty name counts as missing.
	 */
	private boolean getHtmlFileIsExist(String htmlName) {
		if (TextUtils.isEmpty(htmlName))
			return false;
		File htmlFile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlName);
		if (htmlFile == null || !htmlFile.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 获取文件是否存在
	 * 
	 * @param imageName
	 *            图片名称
	 * @return 存在返回true，不存在返回false
	 */
	public static boolean getImageFileIsExist(String imageName) {
		if (TextUtils.isEmpty(imageName))
			return false;
		File imageFile = new File(imageName);
		if (imageFile == null || !imageFile.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * The class-level lock ensures only one instance is ever created, even when threads race on
	 * the first call.
	 */
	public static CacheManager getInstance() {
		synchronized (CacheManager.class) {
			if (sInstance == null) {
				sInstance = new CacheManager();
			}
			return sInstance;
		}
	}

	/**
	 * 获取文件是否存在
	 * 
	 * @param name
	 *            文件名称
	 * @return 存在返回true，不存在返回false
	 */
	private boolean getVideoFileIsExist(String name) {
        // The name is resolved under AD_VIDEO_ROOT_PATH; an empty name counts as missing.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
		File file = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + name);
		if (file == null || !file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 管理广告资源的下载
	 */
	private void initHandler() {
		// Built once; later startDownload calls reuse the same handler.
		if (mHandler == null) {
			// Bound to the main looper, so taking ads off the lists and starting downloads both
			// happen on the main thread.
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					switch (msg.what) {
					case DOWNLOAD_VIDEO_NEXTONE:
						LogUtil.i(TAG, "DOWNLOAD_VIDEO_NEXTONE: " + mVideoList.size());
						if (mVideoList.size() > 0) {
							AdInfo videoShift = mVideoList.getFirst();
							// Recorded as the current video ad as soon as it is taken, before its
							// files finish, and replaced by the next video taken.
							mVideoAdInfo = videoShift;
							mVideoList.removeFirst();
							downloadVideo(videoShift);
						}
						break;
					case DOWNLOAD_INTERSTITIAL_NEXTONE:
						LogUtil.i(TAG, "DOWNLOAD_INTERSTITIAL_NEXTONE: " + mInterstitialList.size());
						if (mInterstitialList.size() > 0) {
							AdInfo interstitialShift = mInterstitialList.getFirst();
							mInterstitialAdInfo = interstitialShift;
							mInterstitialList.removeFirst();
							downloadInterstitial(interstitialShift);
						}
						break;
					case DOWNLOAD_NATIVE_NEXTONE:
						LogUtil.i(TAG, "DOWNLOAD_NATIVE_NEXTONE: " + mNativeList.size());
						if (mNativeList.size() > 0) {
							AdInfo nativeShift = mNativeList.getFirst();
							// Keyed by block id, so a later native ad for the same block replaces
							// the earlier entry.
							mNativeMap.put(nativeShift.getpBlockId() , nativeShift);
							mNativeList.removeFirst();
							downloadNative(nativeShift);
						}
						break;
					default:
						break;
					}
				}
			};
		}
	}

	/**
	 * 建立缓存目录
	 */
    @SuppressLint("LongLogTag")
	public void cleanCache() {
        // Creates at most one directory per call. When the video root is missing only it is made,
        // and the html root is made on a call that finds the video root already present.
        File videoRootPath = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH);
        if (!videoRootPath.exists()) {
            videoRootPath.mkdirs();
        } else {
            File htmlRootPath = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH);
            if (!htmlRootPath.exists()) {
                htmlRootPath.mkdirs();
            }
        }
    }


	public AdInfo getInterstitialAdInfoCache() {
		return mInterstitialAdInfo;
	}
	
	
	/**
	 * Returns the live map itself, so callers see the entries the handler adds later.
	 */
	public Map<String , AdInfo> getNativeAdInfoCache() {
		return mNativeMap;
	}


	public AdInfo getVideoAdInfoCache() {
		return mVideoAdInfo;
	}

	public void startDownload(Context context, final AdInfo adInfo, DownloadListener downloadListener) {
		// Locks on the instance, so concurrent requests register and enqueue one at a time.
		synchronized (this) {
			if (context == null) {
				if (downloadListener != null) {
					downloadListener.onDownloadFailed("context not be null");
				}
				return;
			}
			if (adInfo == null) {
				if (downloadListener != null) {
					downloadListener.onDownloadFailed("AdInfos not be null");
				}
				return;
			} else {
				LogUtil.i(TAG, "startDownload: " + adInfo);
			}
			mContext = context;
			// 设置监听回调
			listenerHashMap.put(adInfo, downloadListener);
			// Must run before downloadNextOne, which posts to mHandler.
			initHandler();
			downloadNextOne(adInfo);
		}
	}

}
