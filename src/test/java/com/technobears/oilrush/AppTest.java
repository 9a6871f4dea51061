package com.technobears.oilrush;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import core.Config;
import core.html5.HTML5Engine;

import gameapi.GameApiServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import managers.GameInterface;
import managers.GameMng;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs AppActivity as the app joins it, with the game API server stand-in on a free local port.
 * Robolectric's WebView runs no script: the test plays the WebView's part and the page's.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {

    /** Every URL handed to the WebView, the javascript: ones the app sends to the page among them. */
    public static final List<String> loaded = new CopyOnWriteArrayList<String>();

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @org.robolectric.annotation.Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            super.loadUrl(url, headers);
        }

        /** Whether the app last turned the page's remote debugging on. */
        public static boolean debugging;

        @org.robolectric.annotation.Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    protected GameApiServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void StartServer() throws Exception {
        server = GameApiServer.Start(0);
        Config.gameApiUrl = server.GetUrl();
        // A new process starts with the game not started and empty queues
        Field started = GameMng.class.getDeclaredField("_gameStarted");
        started.setAccessible(true);
        started.set(null, false);
        GameInterface._msgNormalQueue.clear();
        GameInterface._msqDelayedQueue.clear();
        loaded.clear();
        RecordingWebView.debugging = false;
    }

    @After
    public void StopServer() {
        server.Stop();
    }

    protected AppActivity Launch(Intent intent) {
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** The splash's loader and login, up to the game page the app loads. */
    protected void LaunchToGamePage(Intent intent) {
        Launch(intent);
        Idle(3000);
        WaitFor("file:///");
    }

    /** The whole start: the page loads, runs the setup script and confirms its start. */
    protected void StartGame(Intent intent) {
        LaunchToGamePage(intent);
        PageFinished(LastLoaded("file:///"));
        SendNative("{\"command\":\"game-on-load-complete\"}");
        Idle(2000);
    }

    /** The WebView's part: the page at url finished loading. */
    protected static void PageFinished(String url) {
        HTML5Engine.GetInstance().GetInrerface().onPageFinished(HTML5Engine.GetInstance().GetWebView(), url);
    }

    /** What the page sends through JSInterface.sendNative. */
    protected static void SendNative(String json) {
        HTML5Engine.GetInstance().GetInrerface().sendNative(json);
    }

    /** SendNative with ' standing for " in the JSON. */
    protected static void Send(String json) {
        SendNative(json.replace('\'', '"'));
    }

    /** Whether the app logged msg. */
    protected static boolean Logged(String msg) {
        return ShadowLog.getLogsForTag("AndroidLog").stream().anyMatch(l -> l.msg.equals(msg));
    }

    protected static void Idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until a loaded URL contains part, for up to 10 s. */
    protected static String WaitFor(String part) {
        for (int i = 0; i < 200; i++) {
            String url = LastLoaded(part);
            if (url != null)
                return url;
            Idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        assertTrue("nothing loaded with " + part + " in " + loaded, false);
        return null;
    }

    /** Waits until the page got statement. */
    protected static void Has(String statement) {
        WaitFor(Js(statement));
    }

    protected static String LastLoaded(String part) {
        int i = LastIndex(part);
        return i < 0 ? null : loaded.get(i);
    }

    /** The index of the last loaded URL containing part, or -1. */
    protected static int LastIndex(String part) {
        for (int i = loaded.size() - 1; i >= 0; i--)
            if (loaded.get(i).contains(part))
                return i;
        return -1;
    }

    /** A script statement as the app hands it to the page. */
    protected static String Js(String request) {
        return "javascript:( function () { " + request + " } ) ()";
    }
}
