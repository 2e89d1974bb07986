/*
 * Holds a private inner record that links our block ID to a third-party block's name and ID, with
 * a platform ID formed from those two.
 */
package com.valretix.adutil.utils;

/**
 *
 * 平台管理
 */
public class PlatformManager {
    /**
     * 第三方平台Block配置 外键
     */
    private class BlockForeignKey {
        /**
         * 我方Block ID
         */
        final private String mOurBlockId;
        /**
         * 第三方Block名字
         */
        final private String mThirdBlockName;
        /**
         * 第三方Block ID
         */
        final private String mThirdBlockId;
        /**
         * 第三方平台ID
         */
        final private String mPlatformId;

        BlockForeignKey(String ourBlockId, String thirdBlockName, String thirdBlockId) {
            this.mOurBlockId = ourBlockId;
            this.mThirdBlockName = thirdBlockName;
            this.mThirdBlockId = thirdBlockId;
            // The third-party ID and name are joined with no separator. ID "12" and name "ab" give
            // "12ab", so a different pair such as "1" and "2ab" gives the same value.
            this.mPlatformId = thirdBlockId + thirdBlockName;
        }

        String getOurBlockId() {
            return mOurBlockId;
        }

        String getPlatformId() {
            return mPlatformId;
        }


        String getThirdBlockId() {
            return mThirdBlockId;
        }

        String getThirdBlockName() {
            return mThirdBlockName;
        }
    }

}
