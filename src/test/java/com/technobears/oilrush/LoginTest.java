/*
 * Tests the login made at start, first against the server object and then against a local HTTP
 * server. The player id it returns must be kept in Config and in the game_data preferences, and
 * showAds must follow the answer. The game page must still load when the answer lacks player_id or
 * when no server listens at all.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import core.AES;
import core.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends AppTest {

    /**
     * Written by the HTTP server's handler thread and read by the test thread after the server
     * stops, hence volatile.
     */
    private volatile String loginSent;

    // the login keeps the player id (read back at the next start) and show_ads
    @Test
    public void KeepsPlayerIdAndShowAds() {
        server.SetShowAds(1);
        LaunchToGamePage(null);
        assertEquals("1", Config.GetPlayerId());
        assertEquals("1", activity.getSharedPreferences("game_data", Context.MODE_PRIVATE).getString("player_id", ""));
        assertTrue(Config.showAds);

        // The in-memory id is cleared before the relaunch, so the "1" asserted next must come back
        // from what was stored.
        Config.SetPlayerId("", false);
        loaded.clear();
        server.SetShowAds(0);
        Launch(null);
        assertEquals("1", Config.GetPlayerId());
        Idle(3000);
        WaitFor("file:///");
        assertFalse(Config.showAds);
    }

    // an answer without player_id, and no server at all, still start the game; the login sends the GCM token
    @Test
    public void FailedLoginStillStartsGame() throws Exception {
        Config.remoteNotificationToken = "";
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress
        // to build gameApiUrl.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The request is a form whose data field holds URL-encoded, AES-encoded JSON;
            // everything after "data=" is taken as that field.
            loginSent = AES.Decode(URLDecoder.decode(form.substring(form.indexOf("data=") + 5), StandardCharsets.UTF_8));
            // The reply reports success and carries encrypted data with show_ads but no player_id,
            // the case this test needs.
            byte[] body = ("{\"success\":1,\"data\":\"" + AES.Encrypt("{\"show_ads\":1}") + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            Config.gameApiUrl = "http://localhost:" + http.getAddress().getPort();
            LaunchToGamePage(null);
        } finally {
            // Stopping in finally frees the port even when the launch fails.
            http.stop(0);
        }
        // remoteNotificationToken was emptied at the start, yet the token sent with the login must
        // be non-empty and equal to what Config's getter returns.
        String token = new JSONObject(loginSent).getString("token");
        assertFalse(token.isEmpty());
        assertEquals(Config.GetRemoteNotificationToken(), token);

        // Binding and then closing a socket yields a loopback port with nothing listening, so the
        // login fails with a refused connection and the page must still load.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        Config.gameApiUrl = "http://localhost:" + closed.getLocalPort();
        loaded.clear();
        LaunchToGamePage(null);
    }
}
