// Stand-in for the VK SDK's request: answers from a small in-memory network.
package com.vk.sdk.api;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each request synchronously from five fixed users and in-memory counters instead of
 * calling the VK API over the network, so all state resets with the process.
 */
public class VKRequest {

    public enum HttpMethod { GET, POST }

    public abstract static class VKRequestListener {

        /** Does nothing; callers reach it through super.onComplete. */
        public void onComplete(VKResponse response) {
        }

        public abstract void onError(VKError error);
    }

    /** One user of the network. */
    private static final class User {
        final int id;
        final String firstName;
        final String lastName;
        final boolean usesApp;
        final Map<String, Object> fields = new HashMap<>(); // optional fields the network knows
        final List<Integer> friends = new ArrayList<>();

        User(int id, String firstName, String lastName, boolean usesApp) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.usesApp = usesApp;
        }
    }

    private static final Map<Integer, User> USERS = new HashMap<>();
    /** "userId:groupId" for every group joined. */
    private static final Set<String> MEMBERS = new HashSet<>();
    private static int posts;
    private static int messages;

    static {
        addUser(1, "Ivan", "Petrov", 2, "Vanya", true);
        addUser(2, "Anna", "Smirnova", 1, null, true);
        addUser(3, "Oleg", "Sidorov", 2, "Olezhka", false);
        addUser(4, "Maria", "Ivanova", 1, null, true);
        addUser(5, "Sean", "O'Neil", 2, null, false);
        befriend(1, 2);
        befriend(1, 3);
        befriend(1, 4);
        befriend(1, 5);
        befriend(2, 3);
        befriend(4, 5);
    }

    private final String method;
    private final VKParameters params;

    /** The network answers GET and POST alike, so httpMethod is not kept. */
    public VKRequest(String method, VKParameters params, HttpMethod httpMethod) {
        this.method = method;
        this.params = params != null ? params : new VKParameters();
    }

    /** Answers at once: onComplete with {"response": ...}, or onError. */
    public void executeWithListener(VKRequestListener listener) {
        JSONObject json;
        try {
            json = new JSONObject().put("response", answer(method, params));
        } catch (IllegalArgumentException | JSONException e) {
            // Only the message is set; real VK errors also carry an API error code.
            VKError error = new VKError();
            error.errorMessage = e.getMessage();
            listener.onError(error);
            return;
        }
        VKResponse response = new VKResponse();
        response.json = json;
        response.responseString = json.toString();
        listener.onComplete(response);
    }

    /** The value under "response"; throws IllegalArgumentException for a failed request. */
    private static synchronized Object answer(String method, VKParameters params) throws JSONException {
        VKAccessToken token = VKSdk.getAccessToken();
        if (token == null) {
            throw new IllegalArgumentException("User authorization failed: no access token");
        }
        User me = user(token.userId);
        String fields = text(params.get("fields"));
        switch (method) {
            case "users.get": {
                JSONArray list = new JSONArray();
                String ids = text(params.get("user_ids"));
                if (ids.isEmpty()) {
                    list.put(toJson(me, fields));
                } else {
                    // Only numeric ids are resolved; the real method also accepts screen names.
                    for (String id : ids.split(",")) {
                        list.put(toJson(user(id), fields));
                    }
                }
                return list;
            }
            case "execute.getAppFriends": {
                JSONArray ids = new JSONArray();
                for (int id : me.friends) {
                    if (USERS.get(id).usesApp) {
                        ids.put(id);
                    }
                }
                return ids;
            }
            case "friends.get": {
                User owner = userOr(me, params.get("user_id"));
                int total = owner.friends.size();
                int offset = Math.max(0, number(params.get("offset"), 0));
                int count = Math.max(0, number(params.get("count"), total));
                JSONArray items = new JSONArray();
                // Items are always user objects here; the real method returns bare ids when no
                // fields are asked for.
                for (int i = offset; i < total && i - offset < count; i++) {
                    items.put(toJson(USERS.get(owner.friends.get(i)), fields));
                }
                return new JSONObject().put("count", total).put("items", items);
            }
            case "groups.join":
                MEMBERS.add(me.id + ":" + group(params));
                return 1;
            case "groups.isMember":
                return MEMBERS.contains(userOr(me, params.get("user_id")).id + ":" + group(params)) ? 1 : 0;
            case "wall.post":
                // wall.post and messages.send ignore every parameter and just number their calls
                // from 1.
                return new JSONObject().put("post_id", ++posts);
            case "messages.send":
                return ++messages;
            default:
                throw new IllegalArgumentException("Unknown method passed: " + method);
        }
    }

    private static void addUser(int id, String first, String last, int sex, String nickname, boolean usesApp) {
        User user = new User(id, first, last, usesApp);
        user.fields.put("sex", sex);
        user.fields.put("domain", "id" + id);
        if (nickname != null) {
            user.fields.put("nickname", nickname);
        }
        USERS.put(id, user);
    }

    private static void befriend(int a, int b) {
        USERS.get(a).friends.add(b);
        USERS.get(b).friends.add(a);
    }

    /** id, first_name, last_name, plus those of the comma-separated fields the network knows. */
    private static JSONObject toJson(User user, String fields) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id", user.id)
                .put("first_name", user.firstName)
                .put("last_name", user.lastName);
        // Only sex, domain and nickname can be added; other fields the real API supports are left
        // out.
        for (String field : fields.split(",")) {
            Object value = user.fields.get(field.trim());
            if (value != null) {
                json.put(field.trim(), value);
            }
        }
        return json;
    }

    private static User user(Object id) {
        User user = null;
        try {
            user = USERS.get(Integer.parseInt(text(id)));
        } catch (NumberFormatException e) {
            // not a number: no such user
        }
        if (user == null) {
            throw new IllegalArgumentException("Invalid user id: " + id);
        }
        return user;
    }

    /** The user named by id, or fallback when id is absent or empty. */
    private static User userOr(User fallback, Object id) {
        return text(id).isEmpty() ? fallback : user(id);
    }

    private static String group(VKParameters params) {
        String group = text(params.get("group_id"));
        if (group.isEmpty()) {
            throw new IllegalArgumentException("One of the parameters specified was missing or invalid: group_id");
        }
        return group;
    }

    /** An Integer or String parameter as a number, or fallback when absent. */
    private static int number(Object value, int fallback) {
        String text = text(value);
        if (text.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid number: " + value);
        }
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }
}
