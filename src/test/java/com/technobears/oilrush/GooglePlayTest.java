/*
 * Runs the page's game-center commands against the Google Play module, with and without a Google
 * account on the device, and waits for each answer the app sends back as a Native._data statement.
 * Signed out, each query shown answers 0, the leaderboard window does not open, and the banner
 * still shows as a toast. Signed in, sign-in returns the player id, scores are ranked,
 * achievements answer 1 and the leaderboard window opens.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.GoogleApiClient;

import external.GooglePlay;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class GooglePlayTest extends AppTest {

    // Without a Google account: sign-in and reports answer 0, no window; banner and challenges
    @Test
    public void SignedOut() {
        StartGame(null);
        SendNative("{\"command\":\"gamecenter-auth\",\"interactive\":1}");
        Has("Native._data['gamecenter_auth'] = 0;");
        SendNative("{\"command\":\"gamecenter-report-score\",\"leaderboard\":\"lb\",\"score\":5,\"cumulative\":0}");
        Has("Native._data['gamecenter_report_score_lb'] = 0;");
        SendNative("{\"command\":\"gamecenter-report-achievement\",\"achievement\":\"a\",\"cumulative\":0}");
        Has("Native._data['gamecenter_report_achievement_a'] = 0;");
        SendNative("{\"command\":\"gamecenter-show-window\",\"page\":\"leaderboards\"}");
        // No window is started for result when no player is signed in.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        SendNative("{\"command\":\"gamecenter-show-banner\",\"title\":\"T\",\"message\":\"M\"}");
        Idle(100);
        // The banner is a toast with the title and the message on two lines, and it shows even
        // when signed out.
        assertEquals("T\nM", ShadowToast.getTextOfLatestToast());
        SendNative("{\"command\":\"gamecenter-report-challenge-with-achievement\",\"achievement\":\"c\"}");
        Has("Native._data['gamecenter_report_challenge_with_achievement_c'] = 0;");
        SendNative("{\"command\":\"gamecenter-report-challenge-with-score\",\"leaderboard\":\"lb\",\"message\":\"x\"}");
        Has("Native._data['gamecenter_report_challenge_with_score_lb'] = 0;");
        SendNative("{\"command\":\"gamecenter-get-challenges\"}");
        Has("Native._data['gamecenter_get_challenges'] = 0;");
    }

    // With a Google account: sign-in, scores, achievements and the leaderboards window
    @Test
    public void SignedIn() throws Exception {
        StartGame(null);
        // Adding an account of type com.google to the shadow account manager is what lets sign-in
        // succeed.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("p@gmail.com", "com.google"));
        SendNative("{\"command\":\"gamecenter-auth\",\"interactive\":1}");
        Has("Native._data['gamecenter_auth'] = '{\"playerId\":\"p@gmail.com\"}'; ");
        SendNative("{\"command\":\"gamecenter-report-score\",\"leaderboard\":\"lb\",\"score\":500,\"cumulative\":0}");
        Has("Native._data['gamecenter_report_score_lb'] = 1;");
        SendNative("{\"command\":\"gamecenter-get-player-results\",\"leaderboard\":\"lb\"}");
        // With a single score of 500, the player is rank 1.
        Has("Native._data['gamecenter_get_player_results_lb'] = '{\"rank\":1,\"score\":500}';");
        // another player's name with quotes reaches the page whole
        Field client = GooglePlay.class.getDeclaredField("_mGoogleApiClient");
        client.setAccessible(true);
        ((GoogleApiClient) client.get(GooglePlay.GetInstance())).leaderboardScores("lb").put("O'Neil \"Jo\"", 400L);
        SendNative("{\"command\":\"gamecenter-get-results-range\",\"leaderboard\":\"lb\",\"count\":10}");
        // The list is JSON sent as a double-quoted script string. Each quote in the JSON is
        // escaped once for that string, the name's own quotes, already escaped in the JSON, are
        // escaped again, and the apostrophe passes through unchanged. Ranks follow the scores, 500
        // then 400.
        Has("Native._data['gamecenter_get_results_range_lb'] = \"[{\\\"playerId\\\":\\\"p@gmail.com\\\",\\\"rank\\\":1,\\\"score\\\":500},"
                + "{\\\"playerId\\\":\\\"O'Neil \\\\\\\"Jo\\\\\\\"\\\",\\\"rank\\\":2,\\\"score\\\":400}]\";");
        SendNative("{\"command\":\"gamecenter-report-achievement\",\"achievement\":\"a1\",\"cumulative\":0}");
        // a2 is cumulative with 30 percent; a3 is not cumulative but still carries a percent. All
        // three must answer 1.
        SendNative("{\"command\":\"gamecenter-report-achievement\",\"achievement\":\"a2\",\"cumulative\":1,\"percentComplete\":30}");
        SendNative("{\"command\":\"gamecenter-report-achievement\",\"achievement\":\"a3\",\"cumulative\":0,\"percentComplete\":40}");
        for (String a : new String[] {"a1", "a2", "a3"})
            Has("Native._data['gamecenter_report_achievement_" + a + "'] = 1;");
        SendNative("{\"command\":\"gamecenter-show-window\",\"page\":\"leaderboards\"}");
        ShadowActivity.IntentForResult window = shadowOf(activity).getNextStartedActivityForResult();
        // The leaderboards page opens the leaderboard activity for result.
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", window.intent.getAction());
    }
}
