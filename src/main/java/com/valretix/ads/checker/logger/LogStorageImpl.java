/*
 * Keeps log lines in memory and spills the oldest to a private text file when memory grows too
 * large. writeLog queues each line and starts one background LogWriterTask. The task takes lines
 * from the queue and appends them to the in-memory list. Once the character count reaches the cap,
 * it writes the oldest lines to the file until the count falls to the threshold, then inserts a
 * notice naming the file. readLog hands the live list to the listener, and destroy stops the
 * writer and deletes the file.
 */
package com.valretix.ads.checker.logger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class LogStorageImpl implements ILogStorage {

    // 16k的缓存
    private static final short BUFFER_CHAR_MAX = 1024 * 16 - 1;
    // 缓存门限, 超过最大缓存后写入文件直到低于此值
    private static final short BUFFER_CHAR_THRESHOLD = 10922;
    private static final String FILE_NAME = "valretix_temp_logger";
    private static final String FILE_FORMAT = ".txt";
    /**
     * Hand-off between writeLog on the caller's thread and the writer, which blocks in take()
     * until a line arrives.
     */
    private LinkedBlockingDeque<String> logsWaitWrite = new LinkedBlockingDeque<>();
    private File mLogFile;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by writeLog when it submits the writer and cleared by destroy or a writer failure. While
     * it is true, later writeLog calls only enqueue.
     */
    private boolean isWriting = false;
    // Read on the main thread while the writer adds to it and spills its head.
    private List<String> buffer = new CopyOnWriteArrayList<>();
    private static int sCount = 0;
    /**
     * Running total of characters of the logs in buffer, compared against BUFFER_CHAR_MAX and
     * BUFFER_CHAR_THRESHOLD.
     */
    private int bufferCharSize = 0;
    private String filePath;

    /**
     * 初始化
     */
    public LogStorageImpl(Context context) {
        try {
            filePath = context.getFilesDir().getAbsolutePath();
            // sCount gives each instance its own file: the first is valretix_temp_logger0.txt, the
            // next valretix_temp_logger1.txt.
            mLogFile = new File(context.getFilesDir(), FILE_NAME + sCount + FILE_FORMAT);
            // A leftover file with the same name is removed so each instance starts empty. If
            // deletion or creation fails, the exception is printed and sCount is not advanced.
            if (mLogFile.exists()) {
                if (!mLogFile.delete()) {
                    throw new IOException("Can't delete file");
                }
            }
            if (!mLogFile.createNewFile()) {
                throw new IOException("Can't crate file");
            }
            mLogFile.deleteOnExit();
            sCount++;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Cleared before the interrupt, so the writer stopped in take() ends without a failure.
        isWriting = false;
        executor.shutdownNow();
        buffer.clear();
        buffer = null;
        logsWaitWrite.clear();
        logsWaitWrite = null;
        if (mLogFile.exists()) {
            if (!mLogFile.delete()) {
                try {
                    throw new IOException("Can't delete file");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void readLog(LogReadListener listener) {
        if (mLogFile == null) {
            listener.onFailed("File isn't initialize");
        } else {
            listener.onReading();
            listener.onResponse(buffer);
        }
    }

    @Override
    public void writeLog(String log, LogWriteListener listener) {
        if (mLogFile == null) {
            listener.onFailed("File isn't initialize");
        } else {
            // Logs of 10922 characters or more are rejected, so no single log exceeds the
            // threshold a spill reduces to.
            if (log.length() >= BUFFER_CHAR_THRESHOLD) {
                listener.onFailed("Log's size is too big");
                return;
            }
            listener.onWriting();
            // Only the listener passed when the writer starts receives onSuccessFul and onFailed.
            // Listeners of later calls get only onWriting.
            if (!isWriting) {
                isWriting = true;
                executor.execute(new LogWriterTask(listener));
            }
            logsWaitWrite.add(log);
        }
    }

    class LogWriterTask implements Runnable {

        private static final int FAILED = 0;
        private static final int SUCCESS = 1;
        /**
         * Built when writeLog creates the task, so callbacks are posted to that calling thread's
         * Looper rather than run on the executor thread.
         */
        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SUCCESS:
                        listener.onSuccessFul();
                        break;
                    case FAILED:
                        listener.onFailed((String) msg.obj);
                        break;
                }
                return true;
            }
        });
        private LogWriteListener listener;

        LogWriterTask(LogWriteListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                String log;
                while (isWriting) {
                    log = logsWaitWrite.take();
                    // The size is checked before adding, so the count can pass the cap by one log.
                    // At 16000 characters, a 5000-character log is kept, giving 21000, and the
                    // next log triggers a spill.
                    if (bufferCharSize < BUFFER_CHAR_MAX) {
                        bufferCharSize += log.length();
                        buffer.add(log);
                    } else {
                        int index = 0;
                        String temp;

                        BufferedWriter bw = new BufferedWriter(
                                new FileWriter(mLogFile, true));
                        try {
                            // 从最旧的Log开始写入文件并移出缓存
                            while (bufferCharSize > BUFFER_CHAR_THRESHOLD && index < buffer.size()) {
                                temp = buffer.get(index);
                                buffer.remove(index);
                                bufferCharSize -= temp.length();
                                bw.write(temp + "\n");
                            }

                            buffer.add(0, "\n" + "为避免占用内存,清除旧Log，要查看旧日志请查阅本地日志文件：\n" + filePath +
                                    "/" + mLogFile.getName() + "\n" + "为防止隐私泄露，app关闭后将会删除日志文件。\n" +
                                    "当前最大缓存:" + BUFFER_CHAR_MAX + "\n当前缓存门限:" + BUFFER_CHAR_THRESHOLD + "\n");
                            bw.flush();
                        } finally {
                            bw.close();
                        }
                        bufferCharSize += log.length();
                        buffer.add(log);
                    }
                    // Sent once per log taken, so the listener hears onSuccessFul for every line
                    // this writer processes.
                    mHandler.sendEmptyMessage(SUCCESS);
                }
            } catch (IOException | InterruptedException e) {
                // Told on the handler's thread, as a success is; destroy's interrupt is no failure.
                if (isWriting) {
                    mHandler.obtainMessage(FAILED, e.getMessage()).sendToTarget();
                }
                isWriting = false;
                e.printStackTrace();
            }
        }
    }
}
