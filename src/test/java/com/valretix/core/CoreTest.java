/*
 * Robolectric tests for three core pieces: SDK initialization, WeakHandler and the reflective
 * ProxyInvokeHandler. The first test clears the SDK's ready flag, then checks that initialize sets
 * it again, fills ClientProperties and makes PrefUtil write to the ValretixAds preferences. The
 * second drops its only strong reference to the callback and calls the garbage collector, so its
 * last check relies on the collector having run. The proxy test wraps two small Callable classes
 * and checks that results, inherited methods and thrown exceptions pass through.
 */
package com.valretix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;
import android.os.Message;



import com.valretix.ValretixAds;
import com.valretix.common.utils.PrefUtil;
import com.valretix.platform.core.ProxyInvokeHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void initializeMakesTheSdkReadyWithTheAppsValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // another test class of this sandbox may have started the SDK already
        Field ready = ValretixAds.class.getDeclaredField("sSdkReady");
        ready.setAccessible(true);
        // Without this reset, the assertFalse below fails whenever the flag is already set.
        ready.setBoolean(null, false);
        assertFalse(ValretixAds.isSdkReady());

        ValretixAds.initialize(context, "app-key-1");

        assertTrue(ValretixAds.isSdkReady());
        assertEquals("app-key-1", ClientProperties.sAppKey);
        assertEquals(context, ClientProperties.sApplicationContext);
        PrefUtil.putString("k", "v");
        // PrefUtil writes to the preferences file named ValretixAds in private mode.
        assertEquals("v", context.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE).getString("k", null));
    }

    @Test
    public void weakHandlerDeliversWhileTheCallbackLivesAndDropsAfter() {
        final List<Integer> received = new ArrayList<>();
        WeakHandler.HandlerCallback callback = new WeakHandler.HandlerCallback() {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
        // Messages are delivered on the main looper and run only when the test idles it.
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), callback);
        handler.sendEmptyMessage(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());

        // Drops the test's only strong reference so the handler's weak reference can be cleared;
        // calling gc several times makes that more likely.
        callback = null;
        for (int i = 0; i < 5; i++) {
            System.gc();
        }
        handler.sendEmptyMessage(2);
        ShadowLooper.idleMainLooper();
        // The count is still one, because message 2 was dropped once the callback was gone.
        assertEquals(1, received.size());
    }

    public static class Answer implements Callable<String> {
        @Override
        public String call() {
            return "forwarded";
        }
    }

    public static class Refusal implements Callable<String> {
        @Override
        public String call() throws IOException {
            throw new IOException("no answer");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void proxyForwardsToTheWrappedObject() throws Exception {
        Callable<String> proxy = (Callable<String>) ProxyInvokeHandler.newProxyInstance(
                new Class<?>[]{Callable.class}, new ProxyInvokeHandler(new Answer()));
        assertEquals("forwarded", proxy.call());
        // an inherited method is found, and what the wrapped method throws reaches the caller
        assertTrue(proxy.toString().startsWith(Answer.class.getName() + "@"));
        Callable<String> refusing = (Callable<String>) ProxyInvokeHandler.newProxyInstance(
                new Class<?>[]{Callable.class}, new ProxyInvokeHandler(new Refusal()));
        try {
            refusing.call();
            fail();
        } catch (IOException e) {
            assertEquals("no answer", e.getMessage());
        }
    }
}
