/*
 * Holds a banner placement's block id, its target container and a weak reference to its activity,
 * so the activity can still be garbage-collected. Load and show each come as a no-argument
 * overload that passes a null listener to the listener-taking form.
 */
package com.valretix;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

class ValretixBanner {

    private ViewGroup mContainer;
    /**
     * Weak so that holding this object does not keep the activity alive.
     */
    private WeakReference<Activity> weakActivity;
    private String mBlockId;

    /**
     * Load outcome callbacks, each keyed by the block id.
     */
    protected interface AdLoadListener {
        void onAdLoaded(String blockId);

        void onAdLoadFailed(String blockId, int errCode, String errMsg);
    }

    /**
     * Display-phase callbacks, reported after showing starts.
     */
    protected interface AdInteractionListener {

        void onAdDisplayed();

        void onClicked();

        void onAdDismissed();

        void onAdError(int errCode, String errMsg);

    }

    private ValretixBanner(Activity activity, ViewGroup vgContainer, String blockId) {
        weakActivity = new WeakReference<Activity>(activity);
        mContainer = vgContainer;
        mBlockId = blockId;
    }

    private void loadAd() {
        loadAd(null);
    }

    private void loadAd(AdLoadListener listener) {

    }

    private void showAd() {
        showAd(null);
    }

    private void showAd(AdInteractionListener listener) {

    }

}
