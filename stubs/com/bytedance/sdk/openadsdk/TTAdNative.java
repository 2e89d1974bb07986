// Stand-in for the Toutiao ad SDK's ad loader: answers each load on the main thread, an error when the slot has no code id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private static final int INVALID_REQUEST = 40001;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    private final Context mContext;
    private final String mAppId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    /** Why the slot can't be served, or null when it can. */
    private String refusal(AdSlot slot) {
        if (mAppId == null) {
            return "app id is not set";
        }
        return slot.mCodeId == null || slot.mCodeId.trim().isEmpty() ? "code id is empty" : null;
    }

    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener) {
        // Nothing is fetched: each load is answered with a made-up ad on a later main-loop turn,
        // while the SDK requests ads from its server.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(INVALID_REQUEST, refusal);
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(mContext, slot.mCodeId));
                }
            }
        });
    }

    /** The answer comes at once, well within any timeout. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        // The timeout is ignored, so onTimeout is never called here, unlike the SDK, which calls
        // it when loading takes longer.
        loadSplashAd(slot, listener);
    }

    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(INVALID_REQUEST, refusal);
                } else {
                    listener.onInteractionAdLoad(new TTInteractionAd(slot.mCodeId));
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(INVALID_REQUEST, refusal);
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    listener.onRewardVideoCached();
                }
            }
        });
    }

    /** As many ads as the slot asks for, at least one. */
    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String refusal = refusal(slot);
                if (refusal != null) {
                    listener.onError(INVALID_REQUEST, refusal);
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 1; i <= Math.max(1, slot.mAdCount); i++) {
                    ads.add(new TTFeedAd(slot.mCodeId, "Ad " + i + " of " + slot.mCodeId));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }
}
