/*
 * Reads an image file's width and height as {width, height} without loading its pixels.
 */
package com.valretix.common.utils;

import android.graphics.BitmapFactory;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * 只读取图片文件的尺寸
     *
     * @return {宽, 高}
     */
    public static int[] getImageDimenByPathName(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill only the out fields and return no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
