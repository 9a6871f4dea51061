/*
 * Drives the page-to-native commands through a fully started app. Each test checks the javascript:
 * statements sent back, and where relevant connectivity, started activities, sound playback or log
 * lines. Offline clears the shadow's active network so the app's connectivity check reports
 * offline. View builds the exact intent the app is expected to start.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.lang.reflect.Field;

import managers.GameMng;
import managers.SoundMng;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

public class CommandsTest extends AppTest {

    private void Offline() {
        // A null active network is what Utils.isOnline reads as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private Intent View(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    // is-online answers 1 online, 0 offline
    @Test
    public void IsOnline() {
        StartGame(null);
        Send("{'command':'is-online'}");
        assertTrue(loaded.contains(Js("Native._data['is_online'] = 1")));
        Offline();
        Send("{'command':'is-online'}");
        assertTrue(loaded.contains(Js("Native._data['is_online'] = 0")));
    }

    // the connectivity broadcast sends Native.onOnline() / Native.onOffline()
    @Test
    public void NetworkChangeTellsPage() {
        StartGame(null);
        // Cleared first so that only statements caused by this broadcast are counted.
        loaded.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Idle(100);
        assertTrue(loaded.contains(Js("Native.onOnline();")));
        Offline();
        loaded.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Idle(100);
        assertTrue(loaded.contains(Js("Native.onOffline();")));
        // Together with the clear before the broadcast, this shows an offline broadcast sends only
        // onOffline.
        assertFalse(loaded.contains(Js("Native.onOnline();")));
    }

    // open-url opens the appurl ('1'), else the wwwurl ('2'), else answers '0'
    @Test
    public void OpenUrl() {
        StartGame(null);
        String json = "{'command':'open-url','appurl':'game://a','wwwurl':'http://w.org/'}";
        while (shadowOf(activity).getNextStartedActivity() != null);
        Send(json);
        // With no handler registered for either URL, the answer is '0' and nothing is started.
        assertTrue(loaded.contains(Js("Native._data['open_url'] = '0';")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The web URL is made resolvable first, which gives '2'. Then the app URL is made
        // resolvable, and it is preferred once it resolves, which gives '1'.
        for (String url : new String[] {"http://w.org/", "game://a"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = info.activityInfo.name = "x";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(View(url), info);
            Send(json);
            // filterEquals compares action and data, so this checks that the started intent views
            // exactly this URL.
            assertTrue(View(url).filterEquals(shadowOf(activity).getNextStartedActivity()));
        }
        assertTrue(loaded.contains(Js("Native._data['open_url'] = '2';")));
        assertTrue(loaded.contains(Js("Native._data['open_url'] = '1';")));
    }

    // play-sound plays the named raw sound, nothing for an unknown name
    @Test
    public void PlaySound() throws Exception {
        StartGame(null);
        // The pool is a private static field, read by reflection to reach its shadow.
        Field f = SoundMng.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) f.get(null));
        Send("{'command':'play-sound','sound':'boom'}");
        // An unknown name must play none of the raw resources, checked one resource at a time.
        for (Field raw : R.raw.class.getFields())
            assertFalse(raw.getName(), pool.wasResourcePlayed(raw.getInt(null)));
        Send("{'command':'play-sound','sound':'click'}");
        assertTrue(pool.wasResourcePlayed(R.raw.click));
    }

    // set-js-active 1 / 0
    @Test
    public void SetJsActive() {
        StartGame(null);
        // 0 right after the start, then 1, then 0 again, so each switch is checked in both
        // directions.
        for (int v : new int[] {0, 1, 0}) {
            Send("{'command':'set-js-active','value':" + v + "}");
            assertEquals(v == 1, GameMng.GetJsIsActive());
        }
    }

    private String Ad(int showAds) {
        server.SetShowAds(showAds);
        StartGame(null);
        // The logs are cleared after the start so that only the ad command's log lines are
        // checked.
        ShadowLog.clear();
        Send("{'command':'show-fullscreen-ads'}");
        // Gives "none" when neither line is logged, a result neither ad test accepts.
        return Logged("Advertisement.Ready") ? "Ready" : Logged("Advertisement.Off") ? "Off" : "none";
    }

    // show-fullscreen-ads shows an ad when the login allows ads
    @Test
    public void ShowsAdWhenAllowed() {
        assertEquals("Ready", Ad(1));
    }

    // show-fullscreen-ads shows nothing when the login's show_ads is 0
    @Test
    public void NoAdWhenOff() {
        assertEquals("Off", Ad(0));
    }

    // an unknown command is logged and sends the page nothing
    @Test
    public void UnknownCommand() {
        StartGame(null);
        // The count taken before the command; an equal count afterwards shows nothing was sent to
        // the page.
        int sent = loaded.size();
        ShadowLog.clear();
        Send("{'command':'no-such-command'}");
        assertTrue(Logged("Native not implemented command"));
        assertEquals(sent, loaded.size());
    }
}
