/*
 * Runs the VK commands as one sequence against the VK SDK, after clearing its static token.
 * Sign-in is tried without and with interaction, and with the network off and on. Status, users
 * info, friends lists, group membership and joining, wall posting and messaging follow, each
 * checked by the line written into Native._data.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vk.sdk.VKSdk;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

public class VkTest extends AppTest {

    // The VK commands in order: sign-in, status, users, friends, groups, wall, messages
    @Test
    public void VkCommands() throws Exception {
        // The static token field is set to null by reflection, so the sequence starts signed out.
        Field token = VKSdk.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(null, null);
        StartGame(null);
        // A non-interactive sign-in while signed out must give 0.
        SendNative("{\"command\":\"vk-auth\",\"interactive\":0}");
        Has("Native.VK.auth = 0;");
        Has("Native._data['vk_auth'] = 0;");
        SendNative("{\"command\":\"vk-status\"}");
        Has("Native._data['vk_status'] = (0);");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network even an interactive sign-in gives 0; the saved NetworkInfo is put
        // back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        // loaded is cleared before each repeated vk-auth, so a line with the same text from
        // earlier can't count.
        loaded.clear();
        SendNative("{\"command\":\"vk-auth\",\"interactive\":1}");
        Has("Native._data['vk_auth'] = 0;");
        shadowOf(cm).setActiveNetworkInfo(online);
        loaded.clear();
        SendNative("{\"command\":\"vk-auth\",\"interactive\":1}");
        // With the network back, the interactive sign-in gives 1, and a later non-interactive one
        // keeps 1.
        Has("Native._data['vk_auth'] = 1;");
        loaded.clear();
        SendNative("{\"command\":\"vk-auth\",\"interactive\":0}");
        Has("Native._data['vk_auth'] = 1;");
        SendNative("{\"command\":\"vk-status\"}");
        Has("Native._data['vk_status'] = (1);");

        SendNative("{\"command\":\"vk-users-info\",\"userIds\":\"2,3\"}");
        // The users-info reply is JSON text, so it is expected as a JSONObject.quote string inside
        // the script line.
        Has("Native._data['vk_users_info'] = " + JSONObject.quote("{\"response\":["
                + "{\"id\":2,\"first_name\":\"Anna\",\"last_name\":\"Smirnova\",\"sex\":1,\"domain\":\"id2\"},"
                + "{\"id\":3,\"first_name\":\"Oleg\",\"last_name\":\"Sidorov\",\"nickname\":\"Olezhka\",\"sex\":2,\"domain\":\"id3\"}]}") + ";");
        SendNative("{\"command\":\"vk-friends-get\"}");
        Has("Native._data['vk_friends_get'] = \"[2,4]\";");
        SendNative("{\"command\":\"vk-friends-additional\",\"userId\":\"1\",\"order\":\"name\",\"count\":5,\"offset\":3}");
        Has("Native._data['vk_friends_additional'] = " + JSONObject.quote(
                "[{\"id\":5,\"first_name\":\"Sean\",\"last_name\":\"ONeil\",\"sex\":2,\"domain\":\"id5\"}]") + ";");

        // A group id built from System.nanoTime is new on each run, so membership must start at 0
        // before the join.
        String group = "g" + System.nanoTime();
        String member = "{\"command\":\"vk-groups-is-member\",\"userId\":\"1\",\"groupId\":\"" + group + "\"}";
        SendNative(member);
        Has("Native._data['vk_groups_is_member'] = '0';");
        assertFalse(loaded.contains(Js("Native._data['vk_groups_is_member'] = '1';")));
        SendNative("{\"command\":\"vk-groups-join\",\"groupId\":\"" + group + "\"}");
        Has("Native._data['vk_groups_join'] = '1';");
        SendNative(member);
        Has("Native._data['vk_groups_is_member'] = '1';");

        SendNative("{\"command\":\"vk-wall-post\",\"userId\":\"1\",\"message\":\"m\",\"attachments\":\"\"}");
        // Post and message ids are not fixed, so the lines are matched by pattern: any positive
        // post_id with result 1, then any positive response inside a quoted JSON string.
        assertTrue(WaitFor("vk_wall_post").matches(".*= '\\{\"post_id\":[1-9]\\d*,\"result\":1\\}';.*"));
        SendNative("{\"command\":\"vk-messages-send\",\"userIds\":\"2\",\"message\":\"m\",\"attachments\":\"\"}");
        assertTrue(WaitFor("vk_messages_send").matches(".*= \"\\{\\\\\"response\\\\\":[1-9]\\d*}\";.*"));
    }
}
