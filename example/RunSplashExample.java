package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.valretix.ValretixAdsConfig;

import adserver.StandInAdServer;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens SplashActivity under Robolectric against the stand-in server serving the folder in -Dexample.config,
 * runs the main looper in step with the clock until the activity goes on (at most 60 s), taps the ad once
 * as a user would, and prints what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class RunSplashExample {

    @Test
    public void run() throws Exception {
        StandInAdServer server = new StandInAdServer(new File(System.getProperty("example.config")), 0);
        ValretixAdsConfig.SERVER_URL = server.getUrl();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        boolean tapped = false;
        long end = System.currentTimeMillis() + 60000;
        while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ViewGroup container = (ViewGroup) content.getChildAt(0);
            ViewGroup adLayer = (ViewGroup) container.getChildAt(0);
            if (!tapped && adLayer != null && adLayer.getChildCount() > 0) {
                tapped = true;
                System.out.println("(the user taps the ad)");
                adLayer.getChildAt(0).performClick();
            }
        }
        System.out.println(controller.get().isFinishing() ? "The app went on." : "No end within 60 s.");
        controller.pause().stop().destroy();
        Thread.sleep(500);
        for (Map<String, String> report : server.getReports()) {
            System.out.println("report received: " + report);
        }
        server.close();
    }
}
