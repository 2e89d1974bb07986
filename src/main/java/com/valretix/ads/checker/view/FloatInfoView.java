/*
 * Builds a floating overlay window for an SDK-integration checker. The window is a scrolling panel
 * with three tab buttons, a block of app facts from FloatInfoBuilder, and one text area that each
 * tab rewrites. Callers send events through conveyInfo as packed message codes. The handler splits
 * each code into a message type and an ad type, then routes it to log storage, the config ID field
 * or the ad-cache status map. The selected tab (mSelectButton) decides whether a new event also
 * redraws the text area, and show, hide and dismiss manage the panel's attachment to
 * WindowManager.
 */
package com.valretix.ads.checker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valretix.ads.checker.checker.CheckListener;
import com.valretix.ads.checker.checker.PackageChecker;
import com.valretix.ads.checker.logger.ILogStorage;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Description： 负责创建日志显示的WindowManager视图,提供日志显示时的一些按钮交互
 */
public class FloatInfoView extends IFloatView implements IInfoView {

    /**
     * Supplies the colors, text size, app facts and package-check config; it is kept because click
     * listeners read it long after construction.
     */
    private FloatInfoBuilder mFloatInfoBuilder;

    private static final int MAX_LOG_WRITE_RETRY = 3;//最多重试次数
    /**
     * One counter is shared by all writes. Starting at 1 with a cap of 3, a failing line is
     * retried at most twice (1 to 2, 2 to 3, then 3 < 3 stops), and the counter stays at 3 until
     * some write succeeds.
     */
    private int logWriteRetry = 1;//日志写入失败的重试次数

    /**
     * Starts at -1, which equals BUTTON_TAG_CHECK, so the constructor's first changeButton call
     * finds a real button to reset.
     */
    private int mSelectButton = -1;//被选中的按钮的id
    /**
     * Keyed by the negative BUTTON_TAG_* values; a tag must be put here before changeButton uses
     * it, or get returns null.
     */
    private SparseArray<Button> mButtons = new SparseArray<>();

    private ILogStorage mLogStorageImpl;//日志存储的实现类

    private ScrollView infoLayout;
    private TextView tvInfo;
    private LayoutParams mLayoutParams;
    private WindowManager mWindowManager;//用于创建显示日志Window的View
    /**
     * True while infoLayout is not attached to the window manager. show attaches it and clears the
     * flag, and dismiss detaches it and sets the flag again, so addView and removeView each run
     * only in the matching state.
     */
    private boolean isFirstShow = true;//是否是第一次显示

    private static final int BUTTON_TAG_CHECK = -1;//检查按钮的TAG
    private static final int BUTTON_TAG_CALL_LOG = -2;//接口调用按钮的TAG
    private static final int BUTTON_TAG_AD_CACHE = -3;//广告缓存按钮的TAG
    /**
     * Shared by every log line; the pattern gives hour, minute, second and milliseconds, with no
     * date.
     */
    private static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    private static final String CACHE_LOADING = "加载";
    private static final String CACHE_READY = "完成";
    private static final String CACHE_FAILED = "失败";
    /**
     * Keyed by the ad identifier sent with codes 6 to 8. LinkedHashMap keeps first-insertion
     * order, so updating an ad's status leaves its row in the same place.
     */
    private Map<String, String> mAdCacheStatus = new LinkedHashMap<>();//此Map只存放最后状态

    private String checkResult = null;//包检查结果，检查请求结束时通过回调赋值
    /**
     * Set by message type 5. updateCheck prints it beside the check result, and string
     * concatenation shows null when no ID has arrived yet.
     */
    private String configId = null;//配置ID

    FloatInfoView(FloatInfoBuilder floatInfoBuilder) {
        super();

        mFloatInfoBuilder = floatInfoBuilder;
        mLogStorageImpl = floatInfoBuilder.logStorageImpl;

        Context context = floatInfoBuilder.context;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The window is sized by the builder and pinned to the top centre. It never takes key
        // focus, lets touches outside its bounds reach windows beneath, and may extend past the
        // screen limits.
        mLayoutParams = new LayoutParams();
        mLayoutParams.width = floatInfoBuilder.width;
        mLayoutParams.height = floatInfoBuilder.height;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use the
        // phone window type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            mLayoutParams.type = LayoutParams.TYPE_PHONE;
        }

        // The ScrollView is the root added to WindowManager. It holds one vertical LinearLayout
        // because a ScrollView accepts only a single child.
        infoLayout = new ScrollView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            infoLayout.setScrollBarSize(3);//设置滚动条的宽度
        }
        infoLayout.setBackgroundColor(floatInfoBuilder.backgroundColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infoLayout.setElevation(3);//设置阴影
        }
        infoLayout.setPadding(4, 4, 4, 4);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(8, 8, 8, 8);
        linearLayout.setLayoutParams(params);
        infoLayout.addView(linearLayout);
        // initLayout adds the button row, then the app facts, then the text area, which is their
        // top-to-bottom order on screen.
        initLayout(linearLayout, context);

        // This must run after initLayout, because changeButton looks buttons up in mButtons, which
        // initLayout fills.
        changeButton(BUTTON_TAG_CHECK);//设置初始化颜色
    }

    /**
     * 修改按钮颜色,同时记录当前点击
     *
     * @param selectedId 选中按钮的id
     */
    private void changeButton(int selectedId) {
        // Resets the previous selection to white. On the first call mSelectButton is -1, so this
        // resets the check button, and the lines below then color that same button blue.
        mButtons.get(mSelectButton).setBackgroundColor(Color.WHITE);
        mButtons.get(mSelectButton).setTextColor(Color.BLACK);

        // The new tag becomes the selected tab. logAdCache and the log-write success path compare
        // against it to decide whether to redraw.
        mSelectButton = selectedId;

        mButtons.get(mSelectButton).setBackgroundColor(Color.parseColor("#2095F2"));
        mButtons.get(mSelectButton).setTextColor(Color.WHITE);
    }

    @Override
    public void conveyInfo(int what, String conveyMessage) {
        // Posts to the handler rather than touching views, so the handling runs on the handler's
        // thread. The message type sits in the low 8 bits and the ad type in the bits above.
        Message.obtain(mConveyInfoHandler, what, conveyMessage).sendToTarget();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Also tears down the log storage, which every log write and read in this class goes
        // through.
        mLogStorageImpl.destroy();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the root only when show has attached it. Resetting isFirstShow means the next
        // show adds it again.
        if (!isFirstShow) {
            isFirstShow = true;
            mWindowManager.removeView(infoLayout);
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Leaves the root attached and only makes it invisible, so isShowing becomes false while
        // later show calls skip addView.
        infoLayout.setVisibility(View.INVISIBLE);
    }

    private void initButtons(ViewGroup parentView, Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        //把所有按钮加入到线性布局里
        initPackageCheckButton(linearLayout, context);
        // Each button gets weight 1, so the three share the row equally, in this order: package
        // check, ad cache, call log.
        initAdCacheButton(linearLayout, context);
        initLoggerCallButton(linearLayout, context);

        parentView.addView(linearLayout);
    }

    private void initAdCacheButton(LinearLayout linearLayout, Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        Button button = new Button(context);
        button.setText("缓存检测");
        button.setTextColor(mFloatInfoBuilder.textColor);
        button.setBackgroundColor(mFloatInfoBuilder.backgroundColor);
        button.setTextSize(mFloatInfoBuilder.textSize);
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButton(BUTTON_TAG_AD_CACHE);

                if (isShowing()) {
                    // Redraws only while the panel is visible; the map still holds the latest
                    // statuses for a later click.
                    updateLoggerForAdCache(mAdCacheStatus);
                }
            }
        });

        mButtons.put(BUTTON_TAG_AD_CACHE, button);

        linearLayout.addView(button);
    }

    private void initAppInfo(ViewGroup parentView, Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(params);
        // RelativeLayout's BELOW and ALIGN_LEFT rules refer to sibling ids, so each text view
        // needs an id. Below Jelly Bean MR1, where generateViewId is unavailable, the fixed values
        // 401 to 404 are used.
        int id1, id2, id3, id4;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            id1 = View.generateViewId();
            id2 = View.generateViewId();
            id3 = View.generateViewId();
            id4 = View.generateViewId();
        } else {
            id1 = 401;
            id2 = 402;
            id3 = 403;
            id4 = 404;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        layoutParams.leftMargin = 8;
        layoutParams.rightMargin = 8;
        layoutParams.addRule(RelativeLayout.ALIGN_TOP);

        TextView tvCheckGame = new TextView(context);
        tvCheckGame.setId(id1);
        tvCheckGame.append("检验游戏：" + mFloatInfoBuilder.appName);
        tvCheckGame.setTextColor(mFloatInfoBuilder.textColor);
        tvCheckGame.setLayoutParams(layoutParams);
        relativeLayout.addView(tvCheckGame);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stacks each line under the previous one with left edges aligned, giving four rows: game
        // name, SDK version, game version and package name.
        layoutParams2.addRule(RelativeLayout.BELOW, tvCheckGame.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_LEFT, tvCheckGame.getId());

        TextView tvSdkVersionName = new TextView(context);
        tvSdkVersionName.setId(id2);
        tvSdkVersionName.append("SDK版本：" + mFloatInfoBuilder.valretixSdkVersion);
        tvSdkVersionName.setTextColor(mFloatInfoBuilder.textColor);
        tvSdkVersionName.setLayoutParams(layoutParams2);
        relativeLayout.addView(tvSdkVersionName);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.BELOW, tvSdkVersionName.getId());
        layoutParams3.addRule(RelativeLayout.ALIGN_LEFT, tvSdkVersionName.getId());

        TextView tvVersionName = new TextView(context);
        tvVersionName.setId(id3);
        tvVersionName.append("游戏版本：" + mFloatInfoBuilder.gameVersion);
        tvVersionName.setTextColor(mFloatInfoBuilder.textColor);
        tvVersionName.setLayoutParams(layoutParams3);
        relativeLayout.addView(tvVersionName);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.addRule(RelativeLayout.BELOW, tvVersionName.getId());
        layoutParams4.addRule(RelativeLayout.ALIGN_LEFT, tvVersionName.getId());

        TextView tvPackageName = new TextView(context);
        tvPackageName.setId(id4);
        tvPackageName.append("完整包名：" + mFloatInfoBuilder.packageName);
        tvPackageName.setTextColor(mFloatInfoBuilder.textColor);
        tvPackageName.setLayoutParams(layoutParams4);
        relativeLayout.addView(tvPackageName);

        parentView.addView(relativeLayout);
    }

    private void initLayout(ViewGroup container, Context context) {
        initButtons(container, context);
        initAppInfo(container, context);
        initTextView(container, context);
    }

    private void initLoggerCallButton(LinearLayout linearLayout, Context context) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        Button button = new Button(context);
        button.setText("调用详情");
        button.setTextColor(mFloatInfoBuilder.textColor);
        button.setBackgroundColor(mFloatInfoBuilder.backgroundColor);
        button.setTextSize(mFloatInfoBuilder.textSize);
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButton(BUTTON_TAG_CALL_LOG);

                if (isShowing()) {
                    // Reads the stored log again on each click. While this tab is selected, each
                    // newly stored line also triggers this read from the write callback.
                    updateLoggerCall();
                }
            }
        });

        mButtons.put(BUTTON_TAG_CALL_LOG, button);

        linearLayout.addView(button);
    }

    private void initPackageCheckButton(LinearLayout linearLayout, final Context context) {
        // One checker is built per panel and captured by the click listener, so every check
        // request goes through the same instance.
        final PackageChecker packageChecker = new PackageChecker(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        Button button = new Button(context);
        button.setText("接入验证");
        button.setTextColor(mFloatInfoBuilder.textColor);
        button.setBackgroundColor(mFloatInfoBuilder.backgroundColor);
        button.setTextSize(mFloatInfoBuilder.textSize);
        button.setLayoutParams(layoutParams);

        mButtons.put(BUTTON_TAG_CHECK, button);

        // onFailed leaves checkResult null, so the next click starts a new check. onResponse
        // caches the result and calls updateCheck whichever tab is selected when it arrives.
        final CheckListener checkListener = new CheckListener() {
            @Override
            public void onFailed(@NonNull String errorMsg) {
                if (tvInfo != null) {
                    tvInfo.setText(errorMsg);
                }
            }

            @Override
            public void onResponse(@NonNull String result) {
                checkResult = result;

                updateCheck();
            }
        };

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeButton(BUTTON_TAG_CHECK);
                tvInfo.setText("");

                // A cached result is shown without a new request, so no further requests are made
                // after one successful response.
                if (checkResult != null) {
                    updateCheck();
                } else {
                    tvInfo.append("Checking.....");

                    // A parsed JSON object in the builder takes priority over the JSON string.
                    // With neither set, the text area reports that no package check file is
                    // configured.
                    if (mFloatInfoBuilder.jsonObject != null) {
                        packageChecker.checkAsync(context, mFloatInfoBuilder.jsonObject, checkListener);
                    } else if (mFloatInfoBuilder.jsonObjectString != null) {
                        packageChecker.checkAsync(context, mFloatInfoBuilder.jsonObjectString, checkListener);
                    } else {
                        if (tvInfo != null) {
                            tvInfo.setText("未配置包检查文件");
                        }
                    }
                }
            }
        });

        linearLayout.addView(button);
    }

    private void initTextView(ViewGroup container, Context context) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The one text area shared by all three tabs. Every update clears it before appending, so
        // it shows one view at a time.
        tvInfo = new TextView(context);
        tvInfo.setLayoutParams(params);
        tvInfo.setTextSize(mFloatInfoBuilder.textSize);
        tvInfo.setTextColor(mFloatInfoBuilder.textColor);

        container.addView(tvInfo);
    }

    private String getAdCacheStatusFromWhat(int what) {
        String status = "";

        // Only the low 8 bits select the status: 6 is ready, 7 is loading and 8 is failed. Any
        // other code gives an empty string, though the handler sends only 6 to 8 here.
        switch (what & 0xFF) {
            case 6:
                status = CACHE_READY;
                break;
            case 7:
                status = CACHE_LOADING;
                break;
            case 8:
                status = CACHE_FAILED;
                break;
        }

        return status;
    }

    private void logAdCache(String adType, int what) {
        String currentStatus = mAdCacheStatus.get(adType);
        String status = getAdCacheStatusFromWhat(what);

        // Skips repeated reports, so the map and the screen change only when the status differs.
        // For example, loading followed by loading again for the same ad redraws once, and only
        // while the ad-cache tab is selected.
        if (currentStatus == null || !currentStatus.equals(status)) {
            mAdCacheStatus.put(adType, status);

            if (mSelectButton == BUTTON_TAG_AD_CACHE) {
                updateLoggerForAdCache(mAdCacheStatus);
            }
        }
    }

    private void logConfigId(String configId) {
        this.configId = configId;
    }

    private String getAdTypeString(int what) {
        String ret = "";

        // Takes the ad-type bits already masked with 0xF00, so 256, 512, 768 and 1024 are types 1
        // to 4 in bits 8 to 11. Any other value, including 0 for no type, gives an empty label.
        switch (what) {
            case 256:
                ret = "视频  ";
                break;
            case 512:
                ret = "插页  ";
                break;
            case 768:
                ret = "原生  ";
                break;
            case 1024:
                ret = "开屏  ";
                break;
        }
        return ret;
    }

    //低8位为消息类型，第8-11位为广告类型
    private Handler mConveyInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Example: what 0x201 has 1 in the low byte and 512 in the ad-type bits, so it becomes
            // a log line with the label for 512. Type 5 stores the config ID, types 6 to 8 pass
            // the full code, and all other types are dropped but still reported as handled.
            switch (msg.what & 0xFF) {
                case 1:
                case 2:
                    printSysLog((String) msg.obj, msg.what & 0xF00);
                    break;
                case 5:
                    logConfigId((String) msg.obj);
                    break;
                case 6:
                case 7:
                case 8:
                    logAdCache((String) msg.obj, msg.what);
                    break;
            }
            return true;
        }
    });

    private void printSysLog(final String logInfo, int adType) {
        String adTypeString = getAdTypeString(adType);
        // The line is the time, three spaces, the ad-type label with its own trailing spaces, then
        // the message; ad type 0 gives just the time, three spaces and the message.
        String logLine = sSimpleDateFormat.format(System.currentTimeMillis()) + "   " + adTypeString + logInfo;
        mLogStorageImpl.writeLog(logLine, new ILogStorage.LogWriteListener() {
            @Override
            public void onWriting() {
            }

            @Override
            public void onFailed(String errorMsg) {
                // The retry rebuilds the line with a new timestamp and passes 1280. No case in
                // getAdTypeString matches 1280, so the retried line carries no ad-type label.
                if (logWriteRetry < MAX_LOG_WRITE_RETRY) {
                    logWriteRetry++;
                    printSysLog(logInfo, 1280);
                }
            }

            @Override
            public void onSuccessFul() {
                // A stored line gives later failed lines their retries again.
                logWriteRetry = 1;
                // Redraws only while the call-log tab is selected; each stored line then refreshes
                // that view by reading the whole log again.
                if (mSelectButton == BUTTON_TAG_CALL_LOG) {
                    updateLoggerCall();//存入数据成功后更新显示
                }
            }
        });
    }

    private void updateCheck() {
        if (tvInfo != null) {
            tvInfo.setText("");

            // Shows the config ID from message type 5 above the cached check result, separated by
            // a blank line.
            String checkText = "配置ID : " + configId +
                    "\n\n" +
                    checkResult;

            tvInfo.append(checkText);
        }
    }

    private void updateLoggerCall() {
        mLogStorageImpl.readLog(new ILogStorage.LogReadListener() {
            @Override
            public void onResponse(List<String> logList) {
                // Replaces the text area with every stored line, each followed by a blank line; an
                // empty list leaves the area blank, and a read failure shows the error message
                // instead.
                tvInfo.setText("");

                StringBuilder stringBuilder = new StringBuilder();
                for (String s : logList) {
                    stringBuilder.append(s).append("\n\n");
                }
                tvInfo.append(stringBuilder.toString());
            }

            @Override
            public void onFailed(String errorMsg) {
                tvInfo.setText(errorMsg);
            }

            @Override
            public void onReading() {
            }
        });
    }

    private void updateLoggerForAdCache(Map<String, String> map) {
        tvInfo.setText("");

        StringBuilder stringBuilder = new StringBuilder();

        // Each row is the status, two spaces, then the ad key, in insertion order. For example, a
        // ready entry for key x shows the ready text, two spaces and x.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuilder.append(entry.getValue()).append("  ").
                    append(entry.getKey()).append("\n\n");
        }
        tvInfo.append(stringBuilder.toString());
    }

    @Override
    public boolean isControlLifeBySelf() {
        return true;
    }

    @Override
    public boolean isShowing() {
        // Visibility alone decides this: it is false after hide and true after show, whatever the
        // window attachment.
        return infoLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        super.show();
        // Attaches the root only on the first show after construction or dismiss; later shows only
        // clear the text and restore visibility.
        if (isFirstShow) {
            mWindowManager.addView(infoLayout, mLayoutParams);
            isFirstShow = false;
        }
        if (tvInfo != null) {
            // Each show starts with an empty text area. The selected tab is not redrawn until its
            // button is clicked or, for the ad-cache and call-log tabs, a new event arrives.
            tvInfo.setText("");//清屏
        }

        infoLayout.setVisibility(View.VISIBLE);
    }
}
