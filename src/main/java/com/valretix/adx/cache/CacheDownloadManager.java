/*
 * Downloads a URL to a file on background daemon threads and reports to an optional listener on
 * the main thread. download first posts onDownloadStarted. A pool task then streams the body into
 * a temporary file beside the target and posts progress each time the whole percentage rises.
 * After the byte count check, the rename to the target and onDownloadCompleted run in one
 * main-thread task; any error deletes the temporary file and reports onDownloadFailed through
 * fail.
 */
package com.valretix.adx.cache;

import android.os.Handler;
import android.os.Looper;

import com.valretix.adutil.network.DownloadListener;
import com.valretix.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 广告文件下载：在后台线程把 URL 下载到临时文件，成功后改名为目标文件。
 * 监听回调都在主线程；目标文件在通知完成的同一时刻出现，所以每个完成回调看到的是已完成文件的准确集合。
 */
public class CacheDownloadManager {

    private static final String TAG = "ValretixAds_CacheDownloadManager";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static CacheDownloadManager sInstance;

    /**
     * A cached pool lets concurrent downloads run in parallel, and daemon threads do not keep the
     * process alive.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ValretixAds-download");
            thread.setDaemon(true);
            return thread;
        }
    });

    private CacheDownloadManager() {
    }

    public static synchronized CacheDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheDownloadManager();
        }
        return sInstance;
    }

    /**
     * 下载文件
     *
     * @param url      文件地址
     * @param filePath 保存路径
     * @param listener 下载状态监听，可为空
     */
    public void download(final String url, final String filePath, final DownloadListener listener) {
        // Bound to the main looper, so every listener call runs on the main thread in the order it
        // was posted.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadStarted();
                }
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final File target = new File(filePath);
                File temp = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    int code = connection.getResponseCode();
                    // Any status other than 200 goes to the failure path before any file is
                    // created.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + code);
                    }
                    // Content length is -1 when unknown, which turns off both the progress
                    // percentages and the length check below.
                    final long fileSize = connection.getContentLength();
                    File folder = target.getParentFile();
                    if (folder != null && !folder.exists()) {
                        folder.mkdirs();
                    }
                    // Writing to a temporary file in the target's folder keeps partial data out of
                    // the target and keeps renameTo within one directory.
                    temp = File.createTempFile(target.getName() + "-download", ".tmp", folder);
                    long read = 0;
                    int lastPercent = -1;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            // For example, 8192 of 200000 bytes gives 4. With an unknown length
                            // the value is -1, which never beats the starting lastPercent of -1,
                            // so nothing is posted.
                            final int percent = fileSize > 0 ? (int) (read * 100 / fileSize) : -1;
                            if (listener != null && percent > lastPercent) {
                                lastPercent = percent;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDownloadProcess(percent, fileSize);
                                    }
                                });
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    // A stream that ends early fails here, for example at 150000 of 200000 bytes,
                    // and the catch then deletes the temporary file.
                    if (fileSize >= 0 && read != fileSize) {
                        throw new IOException("connection closed at " + read + " of " + fileSize + " bytes");
                    }
                    final File done = temp;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (done.renameTo(target)) {
                                LogUtil.d(TAG, "downloaded " + url + " to " + filePath);
                                if (listener != null) {
                                    listener.onDownloadCompleted();
                                }
                            } else {
                                // A failed rename deletes the temporary file and reports failure
                                // instead of completion.
                                done.delete();
                                fail("cannot rename to " + filePath);
                            }
                        }
                    });
                } catch (Exception e) {
                    // temp is still null when the failure came before createTempFile, such as a
                    // bad URL or a non-200 status.
                    if (temp != null) {
                        temp.delete();
                    }
                    fail(url + ": " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            // Posts even when called from the rename task on the main thread, so the failure
            // callback arrives after that task ends.
            private void fail(final String error) {
                LogUtil.e(TAG, "download failed: " + error);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadFailed(error);
                        }
                    }
                });
            }
        });
    }
}
