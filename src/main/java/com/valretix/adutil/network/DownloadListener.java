package com.valretix.adutil.network;

/**
 * 文件下载状态监听
 */
public interface DownloadListener {

    void onDownloadStarted();

    /**
     * @param downloadPercentage 已下载的百分比（0-100）
     * @param fileSize           文件总大小（字节）
     */
    void onDownloadProcess(double downloadPercentage, long fileSize);

    void onDownloadCompleted();

    void onDownloadFailed(String error);
}
