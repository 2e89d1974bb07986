/*
 * Sets up an optional checker window when its class is on the classpath, and passes log messages
 * on to it. The single shared instance registers as both config observer and log observer when
 * constructed. initialize fills a static level translation table, prepares a configured builder,
 * marks itself ready and sends config change type 0. notifyConfigChanged builds the window at most
 * once per process, and only for type 0 with DEV_MODE_2 set. log translates each level through the
 * table before handing it to CheckerWindow.conveyInfo.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseIntArray;

import com.valretix.ValretixAdsConfig;
import com.valretix.ads.checker.CheckerWindow;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PackageUtil;

/**
 * <p>验包工具的创建工具</p>
 */
public class CheckUtil implements ValretixAdsConfig.ConfigObserver,LogUtil.Observer{

    private static final String TAG = "ValretixAds_CheckUtil";
    private static CheckUtil INSTANCE;

    private CheckerWindow.Builder mBuilder;
    private boolean mIsInit;
    /**
     * Static rather than per instance, so the window is built at most once per process, whatever
     * instance is asking.
     */
    private static boolean sisBuilt = false;
    private static SparseIntArray sLogCheckMap;

    /**
     * Registering here means the observer callbacks can arrive before initialize, when mIsInit is
     * still false.
     */
    private CheckUtil(){
        mIsInit = false;
        ValretixAdsConfig.registerObserver(this);
        LogUtil.registerObserver(this);
    }

    public static CheckUtil getInstance(){
        if (INSTANCE == null){
            INSTANCE = new CheckUtil();
        }
        return INSTANCE;
    }

    /**
     * 判断验包工具的库是否存在
     * @return true:存在
     */
    public static boolean isJarExists(){
        boolean result = false;
        try {
            // Loading the class by name only checks that it is present, so a missing library gives
            // false instead of an error later.
            Class.forName("com.valretix.ads.checker.CheckerWindow");
            result = true;
        } catch (ClassNotFoundException e) {
            LogUtil.w("验包工具无法启动：找不到\"com.valretix.ads.checker.CheckerWindow\"");
        }
        return result;
    }


    /**
     * 初始化验包工具
     * @param context the context
     */
    public void initialize(Context context){
        // Returning early leaves sLogCheckMap null, so log forwards nothing when the library is
        // absent.
        if (!isJarExists()) return;
        //初始化日志对照表
        if (sLogCheckMap == null) {
            sLogCheckMap = new SparseIntArray();
            sLogCheckMap.append(256,512);
            sLogCheckMap.append(1024,768);
            sLogCheckMap.append(512,1024);
            sLogCheckMap.append(768,256);
            sLogCheckMap.append(1,2);
            sLogCheckMap.append(2,2);
            sLogCheckMap.append(3,5);
            sLogCheckMap.append(4,3);
            sLogCheckMap.append(5,4);
            sLogCheckMap.append(6,6);
            sLogCheckMap.append(7,7);
            sLogCheckMap.append(8,8);
        }

        //获取游戏版本号
        String gameVersion = "";
        // If the package lookup fails, the game version stays the empty string and setup carries
        // on.
        try {
            gameVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //创建验包工具的 Builder实例
        mBuilder = CheckerWindow.create(context.getApplicationContext())
                .setPackageName(context.getPackageName())
                .setSdkVersion("4.2.0")
                .setGameVersion(gameVersion)
                .setAppName(PackageUtil.getAppName(context))
                .setHeight(550)
                .setCheckTasksFromAssets("checkTask.json");


        // This is set before the type 0 notice is sent, because notifyConfigChanged builds only
        // once mIsInit is true.
        mIsInit = true;
        //发送配置更改通知
        ValretixAdsConfig.notifyConfigChange((short) 0);
    }

    /**
     * 日志转发接口
     * @param level    the level
     * @param message  the message
     */
    @Override
    public void log(int level, String message) {
        // The level is split into its low byte and bits 8-11; each part is mapped separately and
        // the results are OR-ed. A key missing from the map adds 0. Example: level 0x103 maps 3 to
        // 5 and 256 to 512, giving 517. Before initialize has made the map, a log goes nowhere.
        if (sLogCheckMap == null) {
            return;
        }
        CheckerWindow.conveyInfo(sLogCheckMap.get(level & 0x000000FF) | sLogCheckMap.get(level & 0x00000F00),
                message);
    }

    /**
     * 当发生了配置的更改时 该方法会被调用
     * @param type 配置更改类型
     */
    @Override
    public void notifyConfigChanged(short type) {
        // All four conditions must hold together: initialized, not yet built, change type 0, and
        // developer mode flag set.
        if (mIsInit && !sisBuilt &&
                type == 0 &&
                ValretixAdsConfig.DEV_MODE_2){
            if (mBuilder != null){
                mBuilder.build();
            }else{
                LogUtil.w(TAG,"验包工具创建失败:空配置");
            }
            // This is set even when mBuilder is null, so a failed attempt is not retried.
            sisBuilt = true;
        }else{
            // Any call that fails the checks logs this warning, including type 0 notices that come
            // after the build is done.
            LogUtil.w(TAG,"验包工具创建失败:非开发者模式或未下发验包状态位");
        }
    }

}
