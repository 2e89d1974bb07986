/*
 * Mutable public settings for the info panel, with defaults of full width, wrapped height and
 * black 12-size text on white. build fills in a LogStorageImpl when no log storage was set and
 * passes itself to a new FloatInfoView.
 */
package com.valretix.ads.checker.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.valretix.ads.checker.logger.ILogStorage;
import com.valretix.ads.checker.logger.LogStorageImpl;

import org.json.JSONObject;

/**
 * 悬浮信息面板的参数，由它创建 {@link FloatInfoView}
 */
public class FloatInfoBuilder {

    public final Context context;
    public ILogStorage logStorageImpl;
    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int backgroundColor = Color.WHITE;
    public int textColor = Color.BLACK;
    public float textSize = 12;
    public String appName;
    public String valretixSdkVersion;
    public String gameVersion;
    public String packageName;
    /**
     * 包检查任务，优先于 jsonObjectString
     */
    public JSONObject jsonObject;
    public String jsonObjectString;

    public FloatInfoBuilder(Context context) {
        this.context = context;
    }

    public FloatInfoView build() {
        // The default storage is written into this builder, so later builds reuse the same
        // instance.
        if (logStorageImpl == null) {
            logStorageImpl = new LogStorageImpl(context);
        }
        return new FloatInfoView(this);
    }
}
