/*
 * Contract for a log store: writeLog and readLog report progress through listener callbacks, and
 * destroy releases the store.
 */
package com.valretix.ads.checker.logger;

import java.util.List;

public interface ILogStorage {

    void writeLog(String log, LogWriteListener listener);

    void readLog(LogReadListener listener);

    void destroy();

    interface LogWriteListener {

        void onWriting();

        void onSuccessFul();

        void onFailed(String reason);
    }

    interface LogReadListener {

        void onReading();

        void onResponse(List<String> content);

        void onFailed(String reason);
    }
}
