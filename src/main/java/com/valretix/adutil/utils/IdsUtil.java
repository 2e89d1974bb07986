/*
 * Builds cache file names from URLs: the MD5 of the whole URL, query included, as 32 hex digits
 * with leading zeros kept, followed by the extension of the last path segment.
 */
package com.valretix.adutil.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 缓存文件命名：URL 的 MD5 加上 URL 路径里的扩展名
 */
public final class IdsUtil {

    private IdsUtil() {
    }

    /**
     * @param url 资源地址
     * @return 该地址缓存时使用的文件名，url 为空时返回 ""
     */
    public static String getFileAllNameByUrl(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        String path = url;
        int end = path.length();
        int query = path.indexOf('?');
        int fragment = path.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        // dot > 0 rejects names that start with a dot, so ".png" and "readme" give no extension,
        // while "b.png" gives ".png".
        String extension = dot > 0 ? last.substring(dot) : "";
        return md5(url) + extension;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Falls back to the non-negative String hash in decimal if MD5 or UTF-8 is
            // unavailable.
            return String.valueOf(text.hashCode() & 0x7fffffff);
        }
    }
}
