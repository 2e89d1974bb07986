/*
 * Runs a splash ad inside a container supplied by the caller. The constructor validates its
 * arguments, checks SDK readiness and the splash cache directory, adds a transparent full-size
 * child layout, builds a mediation strategy and then loads the config. Config comes from a cached
 * preference string if that string is still within its lifecycle and network rule. A network
 * request is sent in every case, and a 3-second timer fails the ad if neither source has arrived.
 * Three atomic flags pick the source: a network answer is ignored once local config was used or
 * the timeout fired. The host activity must forward onPause, onResume and onDestroy.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.adutil.network.AdRequestStateListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;
import com.valretix.core.config.AdConfigAnalysis;
import com.valretix.core.strategy.SplashMediationStrategy;
import com.valretix.core.strategy.SplashStrategy;
import com.valretix.factory.SplashFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplashPlatform;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告管理类
 */
public final class ValretixSplashAd {

    private final static String TAG = "ValretixAds_ValretixSplashAd";
    private ViewGroup mContainer;//开屏界面管理
    private Activity mActivity;
    private Context mAppContext;
    private String mOurBlockId;
    private SplashStrategy mSplashStrategy;
    private IValretixAdsListener mValretixAdsListener;
    private SplashAdListener mInnerSplashAdListener;
    /**
     * Parent view supplied by the caller; mContainer is added to it as a child.
     */
    private ViewGroup mWindowContainer;
    /**
     * Set once, before the network request, when the cached config is non-empty; network callbacks
     * are ignored from then on.
     */
    private AtomicBoolean useLocalConfig = new AtomicBoolean(false);
    /**
     * True only after an accepted network success; together with useLocalConfig it stops the
     * timeout from failing the ad.
     */
    private AtomicBoolean useNetworkConfig = new AtomicBoolean(false);
    /**
     * Set by the timeout or by onDestroy; once true, any later network answer is dropped.
     */
    private AtomicBoolean overtimeLoadConfig = new AtomicBoolean(false);
    private CountDownTimer mTimeoutCountDown;
    /**
     * Starts false and is cleared by onPause. A dismissal that arrives while it is false only sets
     * it, and the caller is told later in onResume.
     */
    private boolean ifActivityChangeToResume;

    /**
     * 构造函数
     *
     * @param activity         上下文
     * @param vgContainer      开屏容器
     * @param ourBlockId       默认开屏广告的id
     * @param valretixAdsListener 开屏广告的回调
     */
    public ValretixSplashAd(Activity activity, ViewGroup vgContainer, String ourBlockId, IValretixAdsListener valretixAdsListener) {
        LogUtil.i(TAG, "----------ValretixSplash init----------");
        // Null activity, null container or empty block id throw at once, and the listener is not
        // called for these.
        if (activity == null) {
            throw new RuntimeException("SplashAd param Activity can not be null");
        }
        mAppContext = activity.getApplicationContext();
        mActivity = activity;

        if (vgContainer == null) {
            throw new RuntimeException("SplashAd param container not be null");
        }
        mWindowContainer = vgContainer;

        if (TextUtils.isEmpty(ourBlockId)) {
            throw new RuntimeException("SplashAd param ourBlockId not be empty");
        }
        mOurBlockId = ourBlockId;

        // If the SDK is not ready, the listener gets INITIALIZE_FAILED and construction stops
        // early, leaving no strategy, no timer and no stored listener.
        if (!ValretixAds.isSdkReady()) {
            LogUtil.w(TAG, "ValretixAds SDK is not initialized");
            if (valretixAdsListener != null) {
                valretixAdsListener.onAdsFailure(ourBlockId, ValretixAdsError.INITIALIZE_FAILED, "ValretixAds SDK is not initialized");
            }
            return;
        } else {
            // checkSplashFilePath also deletes the existing cached entries, so the cache is
            // cleared on every successful construction.
            if (!checkSplashFilePath()) {
                LogUtil.e(TAG, "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
                if (valretixAdsListener != null) {
                    valretixAdsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INITIALIZE_FAILED, "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.");
                }
                return;
            }
        }

        // The listener is stored only after every check has passed, so the early failures above go
        // straight to the argument.
        mValretixAdsListener = valretixAdsListener;
        // Order matters: the inner listener and mContainer must exist before the strategy below,
        // because both are passed into it.
        initInnerListener();
        initView();
        // Built before the config arrives, so a proxy running this ad holds it from the start.
        mSplashStrategy = new SplashMediationStrategy(mActivity, mContainer, ClientProperties.sAppKey, mOurBlockId, mInnerSplashAdListener);

        // 准备工作
        AdConfigAnalysis.getInstance().createConfigManager(4, null);
        reportEvent("15");
        // Starts the timeout, then tries the local cache, then sends the network request.
        loadSplashAdConfig();
    }

    /**
     * 检查开屏保存路径
     */
    private static boolean checkSplashFilePath() {
        // A missing root directory is created and the result of mkdirs is returned. Otherwise each
        // top-level entry is deleted, ignoring the result of delete. A null listing still counts
        // as success, and false is returned only on mkdirs failure or an exception.
        try {
            final File rootFile = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
            if (!rootFile.exists()) {
                return rootFile.mkdirs();
            }
            File[] cacheFileArray = rootFile.listFiles();
            if (cacheFileArray == null) {
                return true;
            }
            for (File file : cacheFileArray) {
                if (file.exists()) {
                    file.delete();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 定义开屏广告触发事件回调
     */
    private void initInnerListener() {
        // Passes strategy events to the caller's listener. Every failure that goes through here
        // reaches the caller as INTERNAL_ERROR.
        mInnerSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdSkip(long timeMillis) {
                //处理跳过操作
                if (mValretixAdsListener != null) {
                    // Always reports this ad's block id with SKIPPED; the elapsed time argument is
                    // not used.
                    mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
                }
            }

            @Override
            public void onAdsClick(String ourBlockId) {
                if (mValretixAdsListener != null) {
                    // Forwards the block id it receives rather than mOurBlockId.
                    mValretixAdsListener.onAdsClick(ourBlockId);
                }
            }

            @Override
            public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState state) {
                // The incoming state is ignored, and the caller only ever gets COMPLETED here.
                // Example: onPause clears the flag and the platform then dismisses, so this sets
                // the flag and reports nothing. onResume then calls back here and the caller gets
                // COMPLETED, provided the activity is not finishing.
                if (ifActivityChangeToResume) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        if (mValretixAdsListener != null) {
                            mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                        }
                    }
                } else {
                    ifActivityChangeToResume = true;
                }
            }

            @Override
            public void onAdsFailure(String ourBlockId, ValretixAdsError errorCode, String msg) {
                // Dropped when the activity is finishing; the message is kept, but the error code
                // is replaced.
                if (mActivity != null && !mActivity.isFinishing()) {
                    //全部返回为内部异常
                    if (mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, msg);
                    }
                }
            }

            @Override
            public void onAdsPresent(String ourBlockId) {
                //广告显示，出现
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsPresent(ourBlockId);
                }
            }

            // Nothing is forwarded for readiness.
            @Override
            public void onAdsReady(String ourBlockId) {
                //广告准备就绪
            }

        };
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // For a finishing activity mContainer stays null, and that null is what the strategy
        // receives.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mContainer = new RelativeLayout(mActivity);
        mContainer.setBackgroundColor(Color.TRANSPARENT);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindowContainer.addView(mContainer, params);
    }

    /**
     * 处理对应的本地缓存策略
     *
     * @return String 有就有，没有就没有
     */
    private String loadLocalCacheSplashConfig() {
        // Called with the "ValretixAds" store name before the static getters below read from it;
        // the returned instance is not kept.
        PrefUtil.getInstance(mAppContext, "ValretixAds");
        String localCacheStr = PrefUtil.getString("splash_data");
        //判断本地配置
        if (TextUtils.isEmpty(localCacheStr)) {
            LogUtil.w(TAG, "There was no splash config can be used.");
            return null;
        }

        //判断本地缓存策略

        String globalConfigContent = PrefUtil.getString("splash_global_config");
        try {
            long lastUpdateTimestamp = PrefUtil.getLong("lastUpdateTimestamp");
            // 默认策略时间是30分钟
            long lifecycle = 30 * 60 * 1000;
            // -1 means no network rule; only a decoded value of 0 limits cache use to Wi-Fi.
            int supportNetwork = -1;
            if (!TextUtils.isEmpty(globalConfigContent)) {
                GlobalConfig config = new GlobalConfig();
                config.decode(new JSONObject(globalConfigContent));
                // A stored global config replaces the 30-minute default lifecycle and the network
                // rule.
                lifecycle = config.getLifeCycle();
                supportNetwork = config.getSupportNetworkType();
            }

            // 判断时间间隔
            long overTime = System.currentTimeMillis() - lastUpdateTimestamp;
            LogUtil.d(TAG, "overTime-->"+overTime);
            LogUtil.d(TAG, "lastUpdateTimestamp-->"+lastUpdateTimestamp);
            // A stored timestamp of 0 counts as fresh. With a lifecycle of 1,800,000 ms, a save
            // made 10 minutes ago gives overTime 600,000, and the cache may be used. At 40 minutes
            // overTime is 2,400,000, so null is returned.
            if (lastUpdateTimestamp == 0 || overTime <= lifecycle) {
                // 未超过周期
                if (supportNetwork != 0) {
                    // 不限网络（包括没有网）
                    return localCacheStr;
                }
                // 判断网络
                if (!NetworkUtil.isConnected(ClientProperties.sApplicationContext)) {
                    return null;
                }
                // A connected but non-Wi-Fi network falls through to the null at the end.
                if (NetworkUtil.getNetworkType(ClientProperties.sApplicationContext) == NetworkUtil.NetworkType.NETWORK_WIFI) {
                    //网络类型匹配
                    return localCacheStr;
                }
            } else {
                // 大于周期,本次需要更新
                LogUtil.w(TAG, "It need sync config because the config over lifecycle.");
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void loadSplashAdConfig() {
        //开启避免无差别化网络情况的超时保护
        startCountdown();
        //读取本地配置
        String localData = loadLocalCacheSplashConfig();
        // Set before requestNetworkConfig so that even a quick network answer sees it.
        useLocalConfig.set(!TextUtils.isEmpty(localData));

        if (useLocalConfig.get()) {
            showSplashAdUseLocalConfig(localData);
        }

        // Sent even after the local config was shown; in that case the response is ignored and
        // only the report event has an effect.
        requestNetworkConfig();
    }

    private void reportEvent(String eventType) {
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(eventType);
        ReportHelper.getInstance().reportSplash(builder);
    }

    private void requestNetworkConfig() {
        // Used only to log how long the config request took.
        final long startTime = System.currentTimeMillis();
        reportEvent("01");
        HttpHelper.getInstance().getConfig(2, 4, ClientProperties.sAppKey, mOurBlockId, null, new AdRequestStateListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(int adType, Map<String, Object> data) {
                // Accepted only when no local config was used and neither the timeout nor
                // onDestroy has set overtimeLoadConfig.
                if (!useLocalConfig.get() && !overtimeLoadConfig.get()) {
                    // 时间统计
                    long diff = System.currentTimeMillis() - startTime;
                    LogUtil.v(TAG, "sync splash AD config time-->" + diff);

                    // 分析配置
                    useNetworkConfig.set(true);
                    // Cancelling the timer here keeps it from firing a timeout failure after the
                    // ad is already loading.
                    resetCountDown();
                    showSplashAdUseNetworkConfig(data);
                }
            }

            @Override
            public void onRequestFailed(int adType, ValretixAdsError errorCode) {
                // The same guard as success, so a failure is not reported after local config or a
                // timeout has settled the outcome.
                if (!useLocalConfig.get() && !overtimeLoadConfig.get()) {
                    // 时间统计
                    long diff = System.currentTimeMillis() - startTime;
                    LogUtil.v(TAG, "sync splash AD config time-->" + diff);

                    // 分析配置
                    useNetworkConfig.set(false);
                    // Stops the timer so this failure is the only one reported.
                    resetCountDown();
                    if (mInnerSplashAdListener != null) {
                        mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Http onRequestFailed");
                    }
                }
            }
        });
    }

    /**
     * Safe to call repeatedly; nulling the field makes later calls do nothing.
     */
    private void resetCountDown() {
        if (mTimeoutCountDown != null) {
            mTimeoutCountDown.cancel();
            mTimeoutCountDown = null;
        }
    }

    private void showSplashAdUseLocalConfig(String localConfig) {
        LogUtil.i(TAG, "Use local splash AD config.");
        try {
            // One strategy, made in the constructor, is shared by the local and network paths.
            if (mSplashStrategy == null) {
                mSplashStrategy = new SplashMediationStrategy(mActivity, mContainer, ClientProperties.sAppKey, mOurBlockId, mInnerSplashAdListener);
            }
            JSONObject local = new JSONObject(localConfig);
            // The stored string is parsed into the same mediation map shape the network path
            // passes to parseData.
            mSplashStrategy.parseData(HttpHelper.parseMediationConfig(local));
            mSplashStrategy.chosePlatformAndShow(null);
        } catch (JSONException e) {
            // A parse error goes through the inner listener, so the caller sees INTERNAL_ERROR
            // rather than an exception.
            LogUtil.e(TAG, "Failed to parse local splash AD config. errMsg=" + e);
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config parse error.");
            }
        }
    }

    private void showSplashAdUseNetworkConfig(Map<String, Object> params) {
        // A null or empty map is reported as a failure; the caller has already cancelled the
        // timer.
        if (params == null || params.isEmpty()) {
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config request returned empty.");
            }
            return;
        }
        LogUtil.i(TAG, "Use network splash AD config.");
        if (mSplashStrategy == null) {
            mSplashStrategy = new SplashMediationStrategy(mActivity, mContainer, ClientProperties.sAppKey, mOurBlockId, mInnerSplashAdListener);
        }
        mSplashStrategy.parseData(params);
        mSplashStrategy.chosePlatformAndShow(null);
    }

    private void startCountdown() {
        resetCountDown();
        // 3000 ms total with 1000 ms ticks; the ticks do nothing, and only onFinish matters.
        mTimeoutCountDown = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onFinish() {
                LogUtil.d(TAG, "开屏超时倒计时结束，useLocalConfig:" + useLocalConfig);
                // If local config was used or the network succeeded, the finish does nothing;
                // otherwise the timeout is recorded first so a late network answer is dropped.
                if (!useLocalConfig.get() && !useNetworkConfig.get()) {
                    overtimeLoadConfig.set(true);
                    if (mInnerSplashAdListener != null) {
                        mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.CONFIG_ERROR, "Load config timeout.");
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }

    /**
     * The strategy that runs this ad, or null when the constructor failed.
     */
    public SplashStrategy getSplashStrategy() {
        return mSplashStrategy;
    }

    /**
     * 获取正在请求广告的平台名
     * @return 平台名
     */
    public String getPlatformName() {
        if (mSplashStrategy instanceof SplashMediationStrategy) {
            return ((SplashMediationStrategy) mSplashStrategy).getPlatformName();
        }
        // Returns an empty string until a strategy exists and has chosen a platform.
        return "";
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // The config timer stops, and a config answer that comes later is dropped as after a
        // timeout.
        resetCountDown();
        overtimeLoadConfig.set(true);
        // The platform is looked up by the name the strategy last chose; no strategy or unknown
        // name means nothing else is destroyed.
        if(mSplashStrategy instanceof SplashMediationStrategy) {
            BaseSplashPlatform platform = SplashFactory.getPlatform(((SplashMediationStrategy)mSplashStrategy).getPlatformName());
            if(platform != null) {
                platform.onDestroy();
            }
        }
    }

    /**
     * 暂停
     */
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        // Cleared so a platform dismissal during the pause is held back until onResume.
        ifActivityChangeToResume = false;
        if(mSplashStrategy instanceof SplashMediationStrategy) {
            BaseSplashPlatform platform = SplashFactory.getPlatform(((SplashMediationStrategy) mSplashStrategy).getPlatformName());
            if(platform != null) {
                platform.onPause();
            }
        }
    }

    public void onRestart() {

    }

    /**
     * 恢复
     */
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        // True here when a dismissal arrived while paused, or when onResume repeats without an
        // onPause between. The call goes through the inner listener, which then reports COMPLETED.
        if (ifActivityChangeToResume) {
            if (mInnerSplashAdListener != null) {
                //处理跳过操作
                mInnerSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
            }
        }
        // Set afterward, so from now on a dismissal is reported at once.
        ifActivityChangeToResume = true;
        if(mSplashStrategy instanceof SplashMediationStrategy) {
            BaseSplashPlatform platform = SplashFactory.getPlatform(((SplashMediationStrategy) mSplashStrategy).getPlatformName());
            if(platform != null) {
                platform.onResume();
            }
        }
    }

    public void onStop() {

    }
}
