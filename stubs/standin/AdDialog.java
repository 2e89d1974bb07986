// Stand-in helper for the ad SDK stand-ins of stubs/: a shown full-screen ad is a plain Dialog, where a tap on its view
// is a click and dismissing it is a close; a video ad plays for its length of uptime while it is not paused.
package standin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

public class AdDialog {

    /** How long a stand-in video ad plays, in ms. */
    public static final long VIDEO_MS = 5000L;

    public interface Events {
        /** Called from the message that showing the dialog posts, so after the constructor has returned. */
        default void onShow(View view) {
        }

        void onClick(View view);

        void onClose(View view, boolean playedToEnd);
    }

    private final Dialog mDialog;
    private final TextView mView;
    private final long mLength;
    private long mPlayed;
    private long mStartedAt;

    /** Shows the ad; length is 0 for an ad that is no video. Call on the main thread. */
    public AdDialog(Context context, String text, long length, final Events events) {
        mLength = length;
        mView = new TextView(context);
        mView.setText(text);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.onClick(v);
            }
        });
        mDialog = new Dialog(context);
        mDialog.setContentView(mView);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                events.onShow(mView);
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pause();
                events.onClose(mView, mPlayed >= mLength);
            }
        });
        mStartedAt = SystemClock.uptimeMillis();
        mDialog.show();
    }

    public View getView() {
        return mView;
    }

    public void pause() {
        if (mStartedAt >= 0) {
            mPlayed += SystemClock.uptimeMillis() - mStartedAt;
            mStartedAt = -1;
        }
    }

    public void resume() {
        if (mStartedAt < 0 && mDialog.isShowing()) {
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
