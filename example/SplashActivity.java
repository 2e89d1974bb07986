/*
 * Host splash screen that starts the SDK, sets an empty FrameLayout as its content and gives it to
 * a ValretixSplashAd for block "splash-1". The activity passes resume, pause and destroy on to the
 * ad. It finishes as soon as the ad reports that it was dismissed or failed, so either outcome
 * ends the screen.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixSplashAd;

/**
 * The example host app's splash screen: starts the SDK, shows a splash ad and goes on (finishes) when it ends.
 */
public class SplashActivity extends Activity {

    private ValretixSplashAd mSplashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the ad is created so the app key is already set; ReportHelper adds it to
        // each report only when it is set.
        ValretixAds.initialize(getApplicationContext(), "example-app-key");
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        mSplashAd = new ValretixSplashAd(this, container, "splash-1", new IValretixAdsListener() {
            @Override
            public void onAdsPresent(String blockId) {
                System.out.println("onAdsPresent " + blockId + " (" + mSplashAd.getPlatformName() + ")");
            }

            @Override
            public void onAdsClick(String blockId) {
                System.out.println("onAdsClick " + blockId);
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState state) {
                System.out.println("onAdsDismissed " + blockId + " " + state);
                // Finishing on dismissal or failure is the signal RunSplashExample waits for
                // through isFinishing.
                finish();
            }

            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String message) {
                System.out.println("onAdsFailure " + blockId + " " + error + " " + message);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSplashAd.onResume();
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity's own pause and destroyed before super.onDestroy,
        // the reverse of the order in onResume.
        mSplashAd.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mSplashAd.onDestroy();
        super.onDestroy();
    }
}
