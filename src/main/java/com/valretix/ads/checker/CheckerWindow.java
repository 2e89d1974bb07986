/*
 * Opens the package-check floating panel and routes SDK messages to it. create returns a Builder
 * that fills a FloatInfoBuilder. build asks for overlay permission through PermissionActivity and,
 * only on success, builds and shows the panel and stores it in a static field. conveyInfo reads
 * that field and forwards messages only while a panel exists and is not destroyed, so messages
 * sent before permission is granted are dropped.
 */
package com.valretix.ads.checker;

import android.content.Context;

import com.valretix.ads.checker.view.FloatInfoBuilder;
import com.valretix.ads.checker.view.FloatInfoView;
import com.valretix.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 验包工具的悬浮面板：创建、打开，并把 SDK 的信息交给它
 */
public class CheckerWindow {

    private static final String TAG = "ValretixAds_CheckerWindow";

    /**
     * 打开的面板，没有时为 null
     */
    private static FloatInfoView sFloatInfoView;

    private CheckerWindow() {
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    /**
     * 把一条信息交给打开的面板；没有打开的面板时什么也不做
     */
    public static void conveyInfo(int what, String message) {
        // Copies the field to a local so the null check, the destroyed check and the call all act
        // on the same panel even if build replaces it meanwhile.
        FloatInfoView floatInfoView = sFloatInfoView;
        if (floatInfoView != null && !floatInfoView.isDestroyed()) {
            floatInfoView.conveyInfo(what, message);
        }
    }

    public static class Builder {

        private final FloatInfoBuilder mFloatInfoBuilder;

        private Builder(Context context) {
            mFloatInfoBuilder = new FloatInfoBuilder(context);
        }

        public Builder setPackageName(String packageName) {
            mFloatInfoBuilder.packageName = packageName;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            mFloatInfoBuilder.valretixSdkVersion = sdkVersion;
            return this;
        }

        public Builder setGameVersion(String gameVersion) {
            mFloatInfoBuilder.gameVersion = gameVersion;
            return this;
        }

        public Builder setAppName(String appName) {
            mFloatInfoBuilder.appName = appName;
            return this;
        }

        public Builder setHeight(int height) {
            mFloatInfoBuilder.height = height;
            return this;
        }

        /**
         * 从 assets 读入包检查任务；读不到时面板提示未配置
         */
        public Builder setCheckTasksFromAssets(String assetName) {
            // try-with-resources closes the asset stream on success and on failure; an unreadable
            // asset leaves jsonObjectString as it was.
            try (InputStream in = mFloatInfoBuilder.context.getAssets().open(assetName)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int count;
                // read returns -1 at end of stream; each chunk of up to 4096 bytes is appended,
                // and UTF-8 decoding runs once on all bytes, so a multi-byte character split
                // across chunks stays intact.
                while ((count = in.read(bytes)) != -1) {
                    out.write(bytes, 0, count);
                }
                mFloatInfoBuilder.jsonObjectString = out.toString("UTF-8");
            } catch (IOException e) {
                LogUtil.w(TAG, "读取包检查文件失败：" + assetName);
            }
            return this;
        }

        /**
         * 取得悬浮窗权限后打开面板
         */
        public void build() {
            PermissionActivity.request(mFloatInfoBuilder.context, new PermissionUtil.PermissionRequestListener() {
                @Override
                public void onSuccess() {
                    // Each successful build overwrites sFloatInfoView, so conveyInfo reaches only
                    // the latest panel.
                    sFloatInfoView = mFloatInfoBuilder.build();
                    sFloatInfoView.show();
                }

                @Override
                public void onFailed() {
                    LogUtil.w(TAG, "验包工具无法打开：没有悬浮窗权限");
                }
            });
        }
    }
}
