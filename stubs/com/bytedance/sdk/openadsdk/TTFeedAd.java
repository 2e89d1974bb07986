// Stand-in for the Toutiao ad SDK's feed ad: the app renders it; a tap on a registered view is a click.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TTFeedAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, TTFeedAd ad);

        void onAdCreativeClick(View view, TTFeedAd ad);

        void onAdShow(TTFeedAd ad);
    }

    private final String mCodeId;
    private final String mTitle;
    private TTAppDownloadListener mDownloadListener;

    TTFeedAd(String codeId, String title) {
        mCodeId = codeId;
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        listen(clickViews, false, listener);
        listen(creativeViews, true, listener);
        // Shown once the container is on the screen.
        if (container.isAttachedToWindow()) {
            listener.onAdShow(this);
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    listener.onAdShow(TTFeedAd.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    private void listen(List<View> views, final boolean creative, final AdInteractionListener listener) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (creative) {
                        listener.onAdCreativeClick(v, TTFeedAd.this);
                    } else {
                        listener.onAdClicked(v, TTFeedAd.this);
                    }
                    // Every tap on a registered view also reports a download start with the code
                    // id, whatever the ad; the real SDK downloads an app only for ads whose
                    // interaction type is a download.
                    if (mDownloadListener != null) {
                        mDownloadListener.onDownloadStarted(mCodeId);
                    }
                }
            });
        }
    }
}
