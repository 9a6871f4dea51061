/*
 * After the launch, the test itself confirms the page's start with PageFinished and a
 * game-on-load-complete command. It then asserts that the login gave player id 1, the page file
 * exists, the setup script holds Player.id and Game.init(), and the splash is gone.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import core.Config;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: AppActivity from the splash to the loaded game page. It prints what the app did, and is
 * the README's start command.
 */
public class StartTest extends AppTest {

    @Test
    public void StartsFromSplashToLoadedGamePage() {
        Launch(null);
        // The splash is taken right after the launch as the latest popup window, and this same
        // object is read again at the end.
        PopupWindow splash = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Idle(3000);
        String page = WaitFor("file:///");
        System.out.println("Splash shown: " + splash.isShowing());
        System.out.println("Player id from the login: " + Config.GetPlayerId());
        File game = new File(activity.getFilesDir(), Config.GetMainGamePage());
        System.out.println("Game page unzipped: " + game + " " + game.exists());
        System.out.println("Game page loaded: " + page);

        PageFinished(page);
        // The lines recorded after the page's own entry are what PageFinished caused to be sent,
        // the setup script.
        System.out.println("Setup script sent: " + loaded.subList(loaded.indexOf(page) + 1, loaded.size()));
        // The splash is expected to hide only after this confirmation and a further idle.
        SendNative("{\"command\":\"game-on-load-complete\"}");
        Idle(2000);
        System.out.println("Splash shown after the page confirmed its start: " + splash.isShowing());

        assertEquals("1", Config.GetPlayerId());
        assertTrue(game.exists());
        assertTrue(loaded.contains(Js("Player.id = '1';")));
        assertTrue(loaded.contains(Js("Game.init();")));
        assertFalse(splash.isShowing());
    }
}
