/*
 * Robolectric tests of the developer checker panel that initialize opens when DEV_MODE_2 is set,
 * and of the panel's log storage. The panel is read back by reflection through private static
 * fields and found among the views the shadow window manager holds. Buttons are pressed by their
 * exact label. Log lines reach the panel through LogUtil.p, whose level picks an ad type, the
 * config id or a cache state. Much of the work is written off the main thread, so idleUntil and
 * waitFor poll the info text while idling the main looper.
 */
package com.valretix.adutil.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ads.checker.CheckerWindow;
import com.valretix.ads.checker.PermissionActivity;
import com.valretix.ads.checker.logger.ILogStorage;
import com.valretix.ads.checker.logger.LogStorageImpl;
import com.valretix.ads.checker.view.FloatInfoBuilder;
import com.valretix.ads.checker.view.FloatInfoView;
import com.valretix.common.utils.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets the built flag and the stored panel so that each test's initialize builds a new
        // panel.
        field(CheckUtil.class, "sisBuilt").set(null, false);
        field(CheckerWindow.class, "sFloatInfoView").set(null, null);
        // Dev mode is on by default; the first test switches it off to show that nothing opens.
        ValretixAdsConfig.DEV_MODE_2 = true;
    }

    @After
    public void tearDown() throws Exception {
        ValretixAdsConfig.DEV_MODE_2 = false;
        // A panel left open is destroyed so its window and log file do not carry into the next
        // test.
        if (panel() != null && !panel().isDestroyed()) {
            panel().destroy();
        }
    }

    /**
     * Only the second initialize, with DEV_MODE_2 on, adds a window. Its text must give the app
     * label, SDK version, game version from the package info and full package name, each on its
     * own line and in that order.
     */
    @Test
    public void startOpensThePanelWithTheAppsInfoOnlyInDevMode() throws Exception {
        ValretixAdsConfig.DEV_MODE_2 = false;
        ValretixAds.initialize(app, "k");
        assertEquals(0, windows().size());

        ValretixAdsConfig.DEV_MODE_2 = true;
        ValretixAds.initialize(app, "k");
        assertEquals(1, windows().size());
        String all = allText(windows().get(0));
        assertTrue(all, all.contains("检验游戏：" + app.getApplicationInfo().loadLabel(app.getPackageManager())
                + "\nSDK版本：4.2.0\n游戏版本：" + app.getPackageManager().getPackageInfo("com.valretix", 0).versionName
                + "\n完整包名：com.valretix\n"));
    }

    @Test
    public void withoutTheOverlayPermissionPermissionActivityAsksAndThePanelOpensWhenGranted() throws Exception {
        // Every call on this proxy window manager throws BadTokenException, as a refused overlay
        // would, so initialize falls back to starting PermissionActivity.
        ShadowContextImpl base = Shadow.extract(app.getBaseContext());
        Object windowManager = app.getSystemService(Context.WINDOW_SERVICE);
        base.setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    throw new WindowManager.BadTokenException("permission denied for window type");
                }));
        ValretixAds.initialize(app, "k");

        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        // The real window manager is back in place before PermissionActivity runs, so the panel
        // can be added once permission is granted.
        base.setSystemService(Context.WINDOW_SERVICE, windowManager);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, asked).setup();
        // PermissionActivity asks for the overlay setting and waits for the result; no panel
        // exists yet.
        Intent settings = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertNull(panel());

        // A RESULT_OK answer builds and shows the panel, adds its infoLayout as a window and
        // finishes PermissionActivity.
        shadowOf(controller.get()).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(windows().contains(field(FloatInfoView.class, "infoLayout").get(panel())));
        assertTrue(panel().isShowing());
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Runs the integration check twice. The first run uses malformed task JSON, which shows
     * "Checking....." at once and then the format error. The second run uses the real tasks, and
     * its result starts with the config id sent at level 3 and lists, per platform, what is
     * present and what is lacking. Moving to the cache tab and back shows the same result again.
     */
    @Test
    public void integrationCheckShowsHeldAndLackedItemsTheFailureTextAndKeepsTheResult() throws Exception {
        // INTERNET is the only requested permission, so ACCESS_NETWORK_STATE shows as lacking.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.valretix").requestedPermissions =
                new String[]{"android.permission.INTERNET"};
        ValretixAds.initialize(app, "k");
        // Level 3 sets the config id that heads the check result.
        LogUtil.p(3, "config-7");
        ShadowLooper.idleMainLooper();

        FloatInfoBuilder builder = (FloatInfoBuilder) field(FloatInfoView.class, "mFloatInfoBuilder").get(panel());
        String tasks = builder.jsonObjectString;
        // Text that cannot be parsed as JSON makes the check show its format error instead of
        // results.
        builder.jsonObjectString = "{ not json";
        click("接入验证");
        // The click sets this text itself, before the background check finishes.
        assertEquals("Checking.....", info());
        waitFor("包检查文件格式错误");

        builder.jsonObjectString = tasks;
        click("接入验证");
        String result = waitFor("【AdMob】");
        assertTrue(result, result.startsWith("配置ID : config-7\n\n【Toutiao】\n"
                + "已有  com.bytedance.sdk.openadsdk.TTAdManagerFactory\n"));
        assertTrue(result, result.contains("已有  android.permission.INTERNET\n缺少  android.permission.ACCESS_NETWORK_STATE\n"));

        click("缓存检测");
        click("接入验证");
        assertEquals(result, info());
    }

    /**
     * Level 513 lines appear in the call log after an HH:mm:ss.SSS time and the 开屏 label, newest
     * last and each followed by a blank line. A line logged while the tab is selected is added
     * without pressing the button again.
     */
    @Test
    public void callLogShowsTheSdksLinesWithTheirAdTypeNewestLastAndGrowsWhileSelected() throws Exception {
        ValretixAds.initialize(app, "k");
        LogUtil.p(513, "preload:   ToutiaoSplash   加载");
        ShadowLooper.idleMainLooper();
        click("调用详情");
        waitFor("开屏  preload:   ToutiaoSplash   加载");

        LogUtil.p(513, "show:   b1   成功");
        String log = waitFor("开屏  show:   b1   成功");
        assertTrue(log, log.matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}   开屏  preload:[^\n]*\n\n[^\n]*show:[^\n]*\n\n"));
    }

    /**
     * Levels 519, 518 and 520 show as 加载, 完成 and 失败. Each platform and block line keeps only its
     * latest state, in its first position, so Toutiao goes from 加载 to 完成 and CentrixLink from 加载
     * to 失败 without the order changing.
     */
    @Test
    public void adCacheShowsEachPlatformsLastStateFromThePreloadLines() throws Exception {
        ValretixAds.initialize(app, "k");
        LogUtil.p(519, "ToutiaoSplash b1");
        LogUtil.p(519, "CentrixLinkSplash b1");
        // The tab is chosen after both lines were logged, so lines sent earlier still show.
        click("缓存检测");
        ShadowLooper.idleMainLooper();
        assertEquals("加载  ToutiaoSplash b1\n\n加载  CentrixLinkSplash b1\n\n", info());

        LogUtil.p(518, "ToutiaoSplash b1");
        LogUtil.p(520, "CentrixLinkSplash b1");
        ShadowLooper.idleMainLooper();
        assertEquals("完成  ToutiaoSplash b1\n\n失败  CentrixLinkSplash b1\n\n", info());
    }

    /**
     * hide keeps the window but stops showing it; dismiss removes the window and show adds it
     * back; destroy removes it and deletes the log file.
     */
    @Test
    public void hideShowDismissAndDestroyActOnThePanel() throws Exception {
        ValretixAds.initialize(app, "k");
        FloatInfoView panel = panel();
        panel.hide();
        assertFalse(panel.isShowing());
        assertEquals(1, windows().size());
        panel.show();
        assertTrue(panel.isShowing());
        assertEquals(1, windows().size());
        panel.dismiss();
        assertEquals(0, windows().size());
        panel.show();
        assertEquals(1, windows().size());

        File logFile = logFile(field(FloatInfoView.class, "mLogStorageImpl").get(panel));
        assertTrue(logFile.exists());
        panel.destroy();
        assertEquals(0, windows().size());
        assertFalse(logFile.exists());
        // A line logged after destroy is idled through to check that it does not throw.
        LogUtil.p(513, "after destroy");
        ShadowLooper.idleMainLooper();
    }

    /**
     * Levels 257, 769 and 1025 show as 插页, 视频 and 原生; level 9 is dropped; level 2 is shown with no
     * type label, straight after the time.
     */
    @Test
    public void logLevelsMapToThePanelsAdTypesAndUnknownOnesAreDropped() throws Exception {
        // a line sent before the checker's start has made its map is dropped, not thrown back
        field(CheckUtil.class, "sLogCheckMap").set(null, null);
        CheckUtil.getInstance();
        LogUtil.p(257, "before the start");
        ValretixAds.initialize(app, "k");
        click("调用详情");
        LogUtil.p(257, "a");
        LogUtil.p(769, "b");
        LogUtil.p(1025, "c");
        LogUtil.p(9, "x");
        LogUtil.p(2, "e");
        // Waits for the last line logged, then checks the whole log in order.
        String log = waitFor("   e\n");
        assertTrue(log, log.matches("[^\n]*   插页  a\n\n[^\n]*   视频  b\n\n[^\n]*   原生  c\n\n[^\n]*\\d   e\n\n"));
    }

    /**
     * A second initialize after a type 0 config change keeps the single window and the same panel.
     * With the built flag cleared and that panel destroyed, a type 1 change builds nothing and a
     * type 0 change builds a new panel.
     */
    @Test
    public void thePanelIsBuiltOnceAndOnlyOnAConfigChangeOfTypeZero() throws Exception {
        ValretixAds.initialize(app, "k");
        FloatInfoView first = panel();
        ValretixAdsConfig.notifyConfigChange((short) 0);
        ValretixAds.initialize(app, "k");
        assertEquals(1, windows().size());
        assertSame(first, panel());

        field(CheckUtil.class, "sisBuilt").set(null, false);
        first.destroy();
        ValretixAdsConfig.notifyConfigChange((short) 1);
        assertEquals(0, windows().size());
        ValretixAdsConfig.notifyConfigChange((short) 0);
        assertEquals(1, windows().size());
    }

    @Test
    public void logStoragePastSixteenThousandCharactersSpillsTheOldestLinesToItsFile() throws Exception {
        LogStorageImpl storage = new LogStorageImpl(app);
        final int[] written = {0};
        ILogStorage.LogWriteListener listener = new ILogStorage.LogWriteListener() {
            public void onWriting() {
            }

            public void onSuccessFul() {
                written[0]++;
            }

            public void onFailed(String reason) {
                // Any failed write ends the test with its reason.
                throw new AssertionError(reason);
            }
        };
        // A new char array is all '\0', which replace turns into 995 dots.
        String filler = new String(new char[995]).replace('\0', '.');
        for (int i = 10; i < 28; i++) {
            storage.writeLog("line " + i + filler, listener);
        }
        // Writes finish off the main thread; this waits until all 18 have succeeded.
        idleUntil(() -> written[0] == 18);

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
        File file = logFile(storage);
        String spilled = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // 17 lines of 1000 chars pass the 16383 limit: the 18th moves the 7 oldest to the file
        assertTrue(spilled.startsWith("line 10") && spilled.contains("line 16") && !spilled.contains("line 17"));
        // The first entry read points to the spill file by its path.
        assertTrue(lines.get(0), lines.get(0).contains(file.getPath()));
        assertEquals(12, lines.size());
        assertTrue(lines.get(1).startsWith("line 17") && lines.get(11).startsWith("line 27"));
        storage.destroy();
    }

    /**
     * Opens a private field for reading and writing; static fields take null as the object.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static File logFile(Object storage) throws Exception {
        return (File) field(LogStorageImpl.class, "mLogFile").get(storage);
    }

    /**
     * The panel CheckerWindow keeps in its static field, which is null before one is built.
     */
    private static FloatInfoView panel() throws Exception {
        return (FloatInfoView) field(CheckerWindow.class, "sFloatInfoView").get(null);
    }

    /**
     * Views added through the window manager, as the Robolectric shadow records them.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Text of the panel's info view, where each tab writes its output.
     */
    private static String info() throws Exception {
        return ((TextView) field(FloatInfoView.class, "tvInfo").get(panel())).getText().toString();
    }

    /** Idles the main looper until the condition holds: the log is written off the main thread. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up without failing after 10 s of real time; callers assert afterwards.
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Fails with the current text as the message if part does not appear; otherwise returns the
     * whole text.
     */
    private static String waitFor(String part) throws Exception {
        idleUntil(() -> info().contains(part));
        assertTrue(info(), info().contains(part));
        return info();
    }

    /**
     * Searches the first window only; a label that is not found gives null and then a
     * NullPointerException here.
     */
    private void click(String text) {
        findButton(windows().get(0), text).performClick();
    }

    /**
     * Depth-first search for a Button whose text equals the label exactly; the first match wins.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Joins the TextView texts in depth-first order, each followed by a newline; a TextView,
     * Buttons included, ends the descent.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
