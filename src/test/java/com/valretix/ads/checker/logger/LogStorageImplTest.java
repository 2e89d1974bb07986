package com.valretix.ads.checker.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogStorageImplTest {

    private int written;

    @Test
    public void pastSixteenThousandCharactersTheOldestLinesSpillToItsFile() throws Exception {
        LogStorageImpl storage = new LogStorageImpl(RuntimeEnvironment.getApplication());
        ILogStorage.LogWriteListener listener = new ILogStorage.LogWriteListener() {
            public void onWriting() {
            }

            public void onSuccessFul() {
                written++;
            }

            public void onFailed(String reason) {
                throw new AssertionError(reason);
            }
        };
        String filler = new String(new char[995]).replace('\0', '.');
        for (int i = 10; i < 28; i++) {
            storage.writeLog("line " + i + filler, listener);
        }
        long end = System.currentTimeMillis() + 10000;
        while (written < 18 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(18, written);

        final List<String> lines = new ArrayList<>();
        storage.readLog(new ILogStorage.LogReadListener() {
            public void onReading() {
            }

            public void onResponse(List<String> content) {
                lines.addAll(content);
            }

            public void onFailed(String reason) {
                throw new AssertionError(reason);
            }
        });
        Field field = LogStorageImpl.class.getDeclaredField("mLogFile");
        field.setAccessible(true);
        File file = (File) field.get(storage);
        String spilled = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // 17 lines of 1000 chars pass the 16383 limit: the 18th moves the 7 oldest to the file
        assertTrue(spilled.startsWith("line 10") && spilled.contains("line 16") && !spilled.contains("line 17"));
        assertTrue(lines.get(0), lines.get(0).contains(file.getPath()));
        assertEquals(12, lines.size());
        assertTrue(lines.get(1).startsWith("line 17") && lines.get(11).startsWith("line 27"));

        storage.destroy();
        assertFalse(file.exists());
    }
}
