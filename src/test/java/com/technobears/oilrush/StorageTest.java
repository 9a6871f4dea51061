/*
 * Sends storage commands as the page would and checks them both in the game_data preferences and
 * in the script lines sent back. Values live under game_internal_data_ plus the key, the plain and
 * -keychain commands act on the same entries, and gets answer through Native._data.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StorageTest extends AppTest {

    /**
     * 0 equals Context.MODE_PRIVATE.
     */
    private SharedPreferences Prefs() {
        return activity.getSharedPreferences("game_data", 0);
    }

    // set/get/remove-value and their -keychain forms share one store; game state saved and loaded
    @Test
    public void StoresValuesAndGameState() {
        StartGame(null);
        Send("{'command':'set-value','key':'k','value':'v1'}");
        assertEquals("v1", Prefs().getString("game_internal_data_k", null));
        Send("{'command':'get-value-keychain','key':'k'}");
        // A value written by set-value is read back by get-value-keychain, so both forms share the
        // stored key.
        assertTrue(loaded.contains(Js("Native._data['get_value_k'] = \"v1\";")));
        Send("{'command':'set-value-keychain','key':'k','value':'v2'}");
        Send("{'command':'get-value','key':'k'}");
        assertTrue(loaded.contains(Js("Native._data['get_value_k'] = \"v2\";")));
        Send("{'command':'remove-value-keychain','key':'k'}");
        assertFalse(Prefs().contains("game_internal_data_k"));
        Send("{'command':'get-value','key':'k'}");
        // After removal, get-value answers with an empty string rather than sending nothing.
        assertTrue(loaded.contains(Js("Native._data['get_value_k'] = \"\";")));
        Send("{'command':'set-value','key':'r','value':'x'}");
        Send("{'command':'remove-value','key':'r'}");
        assertFalse(Prefs().contains("game_internal_data_r"));

        // a value with an apostrophe or a line break reaches the page whole
        SendNative("{\"command\":\"set-value\",\"key\":\"q\",\"value\":\"it's\\nok\"}");
        Send("{'command':'get-value','key':'q'}");
        assertTrue(loaded.contains(Js("Native._data['get_value_q'] = \"it's\\nok\";")));

        // The saved state carries the same awkward characters and must come back whole under
        // _game_state.
        SendNative("{\"command\":\"game-save-state\",\"value\":\"s'1\\n\"}");
        Send("{'command':'game-load-state'}");
        assertTrue(loaded.contains(Js("Native._data['_game_state'] = \"s'1\\n\";")));
    }

    // a command missing its key or value is logged as incorrect, stores and sends nothing
    @Test
    public void MissingKeyChangesNothing() {
        StartGame(null);
        Send("{'command':'set-value','key':'k','value':'v'}");
        // Snapshot of the preferences and of the count of sent lines after one valid set, to
        // compare once the bad commands have run.
        Map<String, ?> before = new HashMap<String, Object>(Prefs().getAll());
        int sent = loaded.size();
        for (String json : new String[] {"{'command':'set-value','key':'k'}",
                "{'command':'set-value-keychain','value':'w'}", "{'command':'remove-value'}",
                "{'command':'get-value'}", "{'command':'game-save-state'}"}) {
            // The log is cleared for each command so that each must log its own incorrect-request
            // line; the JSON text serves as the failure message.
            ShadowLog.clear();
            Send(json);
            assertTrue(json, Logged("Native request incorrect"));
        }
        assertEquals(before, Prefs().getAll());
        assertEquals(sent, loaded.size());
    }
}
