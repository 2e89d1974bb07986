/*
 * Checks by file name whether an interstitial image is already cached on disk.
 */
package com.valretix.adx;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;

import java.io.File;

public class AdxAdInterstitialSDK {

    /**
     * 插屏图片是否已缓存
     *
     * @param imageName 图片文件名（AD_INTERSTITIAL_ROOT_PATH 下）
     * @return 存在返回true，不存在返回false
     */
    public static boolean getImageFileIsExist(String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            return false;
        }
        // The root path and the name are joined by plain string concatenation, with no separator
        // added.
        return new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + imageName).exists();
    }
}
