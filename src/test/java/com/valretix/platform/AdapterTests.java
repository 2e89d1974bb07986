package com.valretix.platform;

import android.app.Dialog;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import adserver.StandInAdServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the adapter tests share: a tap and a close on the shown full-screen ad, and the reports the server got. */
public final class AdapterTests {

    private AdapterTests() {
    }

    /** Taps the shown ad, lets it play for the given seconds, then closes it. */
    public static void tapPlayAndClose(int seconds) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
    }

    /** The event types the server got from this platform for this ad type, once there are count of them (10 s at most). */
    public static List<String> reportsOf(StandInAdServer server, String dspId, String adType, int count)
            throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<String> types = new ArrayList<>();
        while (System.currentTimeMillis() < end && types.size() < count) {
            Thread.sleep(20);
            types.clear();
            for (Map<String, String> report : server.getReports()) {
                if (dspId.equals(report.get("dspId")) && adType.equals(report.get("adType"))) {
                    types.add(report.get("eventType"));
                }
            }
        }
        return types;
    }
}
