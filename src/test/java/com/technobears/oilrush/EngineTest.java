/*
 * Checks the bridge between the native engine and the page. The engine's native methods are
 * replaced by the Engine shadow, which records each call as text and answers touch checks with a
 * set value. The tests cover four things: button and pump callbacks must reach the page as script,
 * and the page's calls must reach the engine. Touches must reach the engine only while the page is
 * passive, and the speed-up tutorial must intercept touches. Remote debugging must follow the
 * build's debuggable flag. Engine's state is reset before each test and the tutorial flag after
 * it.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.MotionEvent;

import core.html5.HTML5Engine;
import core.html5.HTML5Interface;
import core.html5.HTML5View;
import core.jni.JNIInterface;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@org.robolectric.annotation.Config(shadows = EngineTest.Engine.class)
public class EngineTest extends AppTest {

    @Implements(JNIInterface.class)
    public static class Engine {
        static final List<String> calls = new CopyOnWriteArrayList<String>();
        /**
         * The value nativeCheckTouch returns; it is set to 1 in the touch test and reset to 0
         * before each test.
         */
        static int touch;

        @Implementation
        protected static int nativeCheckTouch(int x, int y) {
            calls.add("touch " + x + "," + y);
            return touch;
        }

        @Implementation
        protected static void nativeDataUpdated(String name) {
            calls.add("data " + name);
        }

        @Implementation
        protected static void nativePlayTutorial(String name) {
            calls.add("tutorial " + name);
        }

        @Implementation
        protected static void nativePlayAnimation(String name) {
            calls.add("animation " + name);
        }
    }

    @Before
    public void ResetEngine() {
        Engine.calls.clear();
        Engine.touch = 0;
    }

    @After
    public void ClearTutorial() throws Exception {
        // tutorialHack is static, so a tutorial left switched on would carry into the next test.
        Field hack = HTML5View.class.getDeclaredField("tutorialHack");
        hack.setAccessible(true);
        hack.set(null, false);
    }

    private static boolean Touch(int x, int y) {
        // Sends an ACTION_DOWN at x,y and returns whether the view consumed it.
        return HTML5Engine.GetInstance().GetWebView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static void JsActive(int value) {
        SendNative("{\"command\":\"set-js-active\",\"value\":" + value + "}");
    }

    // the engine's buttons and oil pumps reach the page.
    @Test
    public void EngineCallbacksReachPage() {
        StartGame(null);
        String[] buttons = { "Game.showShop('active');", "Game.showShop('passive');", "Game.showShop('offline');",
                "Game.showShop('special');", "Game.showSettingsWnd();", "Game.openGameCenter('leaderboards');",
                "Game.collectBarrel();", "Game.boostOnClick();", "Game.showMarket();", "Game.autoPumper.showWindow();" };
        // Button ids run from 1 to 10, and id i maps to buttons[i - 1].
        for (int i = 1; i <= 10; i++) {
            JNIInterface.gameButtonPressed(i);
            assertTrue(buttons[i - 1], loaded.contains(Js(buttons[i - 1])));
        }
        JNIInterface.gameOilPumped();
        assertTrue(loaded.contains(Js("Game.pumpOil();")));
    }

    // the page's calls reach the engine; touches go to it only while the page is passive.
    @Test
    public void PageCallsAndPassiveTouchesReachEngine() {
        Launch(null);
        HTML5Interface page = HTML5Engine.GetInstance().GetInrerface();
        page.sendGameData("oil=5");
        page.sendPlayAnimation("pump");
        page.sendPlayTutorial("tutorial_first");
        // Only Launch has run, and the list must hold exactly these three calls, in this order.
        assertEquals(List.of("data oil=5", "animation pump", "tutorial tutorial_first"), Engine.calls);

        JsActive(0);
        Engine.touch = 1;
        // While the page is passive and touch is 1, the view reports the event as not consumed,
        // and the engine gets the coordinates as its fourth call.
        assertFalse(Touch(12, 34));
        assertEquals("touch 12,34", Engine.calls.get(3));
        JsActive(1);
        Touch(56, 78);
        // Still four calls, because while the page is active the touch does not reach the engine.
        assertEquals(4, Engine.calls.size());
    }

    // the speed-up tutorial swallows touches for 3 s, then one touch opens the shop.
    @Test
    public void SpeedUpTutorialSwallowsTouchesThenOpensShop() throws Exception {
        StartGame(null);
        JsActive(0);
        String shop = Js("Game.showShop('active');");
        HTML5Engine.GetInstance().GetInrerface().sendPlayTutorial("tutorial_buyspeedup");
        assertFalse(Touch(1, 2));
        assertEquals(List.of("tutorial tutorial_buyspeedup"), Engine.calls);
        assertFalse(loaded.contains(shop));

        // Sleeps 4.1 s in real time, beyond the 3 s window.
        Thread.sleep(4100);
        assertFalse(Touch(1, 2));
        // The first touch after the window opens the shop, and it still does not reach the engine.
        assertTrue(loaded.contains(shop));
        assertEquals(1, Engine.calls.size());
        Touch(3, 4);
        // The next touch reaches the engine as usual.
        assertEquals("touch 3,4", Engine.calls.get(1));
    }

    // the page's remote debugging is on only in a debuggable build.
    @Test
    public void DebuggingOnlyInDebuggableBuild() {
        Launch(null);
        assertFalse(RecordingWebView.debugging);
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Init runs again after the flag is set, which shows that the debuggable flag is read at
        // Init.
        HTML5Engine.GetInstance().Init(activity);
        assertTrue(RecordingWebView.debugging);
    }
}
