/*
 * Bridges the VK SDK to the game's script layer: every result is turned into a script statement
 * such as Native._data['vk_users_info'] = "..." and passed to GameInterface.SendRequest. Init must
 * run first, because it stores the activity and registers sdkListener with the SDK. Auth and the
 * SDK callbacks in sdkListener set the Native.VK.auth and vk_auth flags. Each API method builds a
 * VKRequest and returns at once; the reply arrives later in its listener's onComplete, which
 * writes one Native._data key. Most onError handlers and JSON parse failures only log, so in those
 * cases the script receives nothing for that key.
 */
package external;

import android.app.Activity;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;

import core.Config;
import core.Utils;

import managers.GameInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vkontakte {

    private static Activity _activity;
    /**
     * Static fields are initialized in declaration order, so this constructor runs while Scope is
     * still null; that works only because sdkListener reads Scope inside its callbacks, long after
     * class initialization has finished.
     */
    private static Vkontakte instance = new Vkontakte();
    /**
     * Permission scope requested on every authorization, from both Auth and onTokenExpired.
     */
    private static final String[] Scope = {"friends", "wall", "groups", "nohttps", "messages", "notify"};

    public static Vkontakte GetInstance() {
        return instance;
    }

    /**
     * Wraps the text as a double-quoted JSON string literal with quotes, backslashes and control
     * characters escaped, so a reply can be embedded in a script statement without ending it
     * early. For example a"b becomes "a\"b". String.valueOf turns null into the four characters
     * null, so a null value also yields a quoted string.
     */
    private static String toScriptString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Sets the shared static activity before anything else, because the fingerprint lookup below
     * needs it.
     */
    public void Init(Activity activity) {
        _activity = activity;

        // sdkListener is an instance field, so it has already been created by the time Init runs
        // on the singleton.
        VKSdk.initialize(sdkListener, Config.GetVkontakteAppId());

        // A restored session reports Native.VK.auth = 1 straight away; Init leaves vk_auth unset,
        // unlike Auth.
        if (VKSdk.wakeUpSession()) {
            GameInterface.SendRequest("Native.VK.auth = 1;");
        }

        String[] fingerprints = VKUtil.getCertificateFingerprint(_activity, _activity.getPackageName());
        // Logs the first certificate fingerprint of the installed package.
        Utils.Log("VK.FingerPrint "+fingerprints[0]);
    }

    public boolean IsAthorized() {
        return VKSdk.isLoggedIn();
    }

    /**
     * Has three outcomes. A restored session sets both auth flags to 1. When online and
     * interactive, the SDK login is started and its outcome reaches the script later through
     * sdkListener. Otherwise both flags are set to 0 at once.
     */
    public void Auth(boolean interactive) {
        if (VKSdk.wakeUpSession()) {
            //выполнен так что я могу продолжить работу с токеном
            GameInterface.SendRequest("Native.VK.auth = 1;");
            GameInterface.SendRequest("Native._data['vk_auth'] = 1;");
        } else if (Utils.isOnline() && interactive) {
            VKSdk.authorize(Scope, true, false);
        } else {
            Log.d("AndroidLog", "Auth::NotInteractive");
            GameInterface.SendRequest("Native.VK.auth = 0;");
            GameInterface.SendRequest("Native._data['vk_auth'] = 0;");
        }
    }

    public void GetUsersInfo(final String users) {
        Utils.Log("VK.GetUsersInfo: " + users);
        VKParameters params;

        // With an empty string, user_ids is left out of the request, so the API answers for the
        // signed-in user. A non-empty string is passed through unchanged as the user_ids value.
        if (users.equals("")) {
            params = VKParameters.from("fields", "nickname,sex,photo_100,domain");
        } else {
            params = VKParameters.from("fields", "nickname,sex,photo_100,domain", "user_ids", users);
        }
        VKRequest vkr = new VKRequest("users.get", params, VKRequest.HttpMethod.GET);
        vkr.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                Utils.Log("VK.GetUsersInfo.onComplete");
                super.onComplete(response);
                Utils.Log("VK.GetUsersInfo.responce: " + response.json.toString());
                // quote the reply as a script string literal
                String reply = response.json.toString();
                GameInterface.SendRequest("Native._data['vk_users_info'] = " + toScriptString(reply) + ";");
                Utils.Log("VK.getUsersInfo" + reply);
            }

            @Override
            public void onError(VKError error) {
                Utils.Log("VK.getUsersInfo Error " + error.errorMessage);
            }
        });
    }

    public void GetAppFriends() {
        // Takes no parameters: execute.getAppFriends is a stored server-side procedure, and
        // everything it needs comes from the session token.
        VKParameters params = VKParameters.from();

        VKRequest vkr = new VKRequest("execute.getAppFriends", params, VKRequest.HttpMethod.GET);
        vkr.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                Utils.Log("VK.friends.get :" + response.json);
                try {
                    JSONObject tmp = new JSONObject(response.json.toString());
                    // Expects the reply as {"response":[...]}; a missing key or a non-array value
                    // throws JSONException, and then nothing is sent to the script.
                    JSONArray res = tmp.getJSONArray("response");
                    // Single quotes are removed from the array text before quoting, so
                    // [{"name":"O'Neil"}] is sent as [{"name":"ONeil"}].
                    String reply = res.toString().replaceAll("'", "");
                    GameInterface.SendRequest("Native._data['vk_friends_get'] = " + toScriptString(reply) + ";");
                    Utils.Log("VK.friends.get" + reply);
                } catch (JSONException e) {
                    Utils.Log("VK.friends.get Error ");
                }
            }


            @Override
            public void onError(VKError error) {
                Utils.Log("VK.friends.get Error " + error.errorMessage);
            }
        });
    }

    public void GetFriends(String user, String order, int count, int offset) {
        // count and offset page through the list, for example count 20 with offset 40 asks for
        // friends 41 to 60 in the given order.
        VKParameters params = VKParameters.from("user_id",
                user, "fields", "nickname,sex,photo_100,domain", "order",
                order, "count", count, "offset", offset);
        VKRequest vkr = new VKRequest("friends.get", params, VKRequest.HttpMethod.GET);
        vkr.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                Utils.Log("VK.friends.get :" + response.json);
                try {
                    JSONObject tmp = new JSONObject(response.json.toString());
                    // friends.get with fields returns {"response":{"count":N,"items":[...]}}; only
                    // the items array is kept, so the total count is dropped.
                    JSONArray res = tmp.getJSONObject("response").getJSONArray("items");
                    String reply = res.toString().replaceAll("'", "");
                    GameInterface.SendRequest("Native._data['vk_friends_additional'] = " + toScriptString(reply) + ";");
                    Utils.Log("VK.friends.get" + reply);
                } catch (JSONException e) {
                    Utils.Log("VK.friends.get Error ");
                }
            }

            @Override
            public void onError(VKError error) {
                Utils.Log("VK.friends.get Error " + error.errorMessage);
            }
        });
    }

    public void IsMemberOfGroup(String user, String group) {
        VKParameters params = VKParameters.from("user_id", user, "group_id", group);
        VKRequest vkr = new VKRequest("groups.isMember", params, VKRequest.HttpMethod.GET);
        vkr.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // Parses the raw responseString rather than response.json.
                String readedJson = response.responseString;
                try {
                    boolean value;
                    JSONObject jsonObj = new JSONObject(readedJson);
                    if (jsonObj != null) {
                        // groups.isMember answers with a bare integer under response: 1 is
                        // reported as '1', and any other number as '0'. If response is missing or
                        // not a number, getInt throws and nothing is sent.
                        if (1 == jsonObj.getInt("response")) {
                            value = true;
                        } else {
                            value = false;
                        }
                    } else {
                        value = false;

                    }
                    // The flag is sent as the single-quoted strings '1' or '0', not as numbers, so
                    // script code must compare against strings.
                    GameInterface.SendRequest("Native._data['vk_groups_is_member'] = '" + (value ? "1" : "0") + "';");
                    Utils.Log(" VK.groups.isMember" + readedJson);
                } catch (JSONException e) {
                    Utils.Log(" VK.groups.isMember Error");
                }
            }

            @Override
            public void onError(VKError error) {
                Utils.Log(" VK.groups.isMember Error");
            }
        });
    }


    public void JoinGroup(String group) {
        VKParameters params = VKParameters.from("group_id", group);
        VKRequest vkr = new VKRequest("groups.join", params, VKRequest.HttpMethod.GET);
        vkr.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                String readedJson = response.responseString;
                try {
                    JSONObject jsonObj = new JSONObject(readedJson);
                    boolean value;
                    if (jsonObj != null) {
                        // As in IsMemberOfGroup, a response of 1 means the join succeeded; any
                        // other integer is reported as '0'.
                        if (1 == jsonObj.getInt("response")) {
                            value = true;
                        } else {
                            value = false;
                        }
                    } else {
                        value = false;

                    }
                    GameInterface.SendRequest("Native._data['vk_groups_join'] = '" + (value ? "1" : "0") + "';");
                    Utils.Log(" VK.groups.join " + readedJson);
                } catch (JSONException e) {
                    Utils.Log(" VK.groups.join Error");
                }
            }

            @Override
            public void onError(VKError error) {
                Utils.Log(" VK.groups.join Error");
            }
        });
    }


    public void PostOnUserWall(String user, String msg, String atach) {
        // friends_only is fixed at "0"; owner_id selects whose wall receives the post, and atach
        // is passed through as the attachments list.
        VKParameters params = VKParameters.from("friends_only", "0", "message", msg, "attachments", atach, "owner_id", user);
        VKRequest vkr = new VKRequest("wall.post", params, VKRequest.HttpMethod.GET);
        vkr.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                String reply = response.json.toString();
                // Stays "0" unless the reply carries a positive post_id; this also covers the case
                // where get throws because response is absent.
                String jsResponce = "0";
                JSONObject jResponce = null;
                try {
                    jResponce = (JSONObject) response.json.get("response");
                    if (jResponce != null) {
                        if (jResponce.getInt("post_id") > 0) {
                            // For post_id 42 this builds {"post_id":42,"result":1}, which is then
                            // wrapped in single quotes in the statement below.
                            jsResponce = "{\"post_id\":" + jResponce.getInt("post_id") + ",\"result\":1}";
                            Utils.Log("VK.wall.post.normalParsed");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GameInterface.SendRequest("Native._data['vk_wall_post'] = '" + jsResponce + "';");
                Utils.Log("VK.wall.post" + reply);
            }

            @Override
            public void onError(VKError error) {
                Utils.Log("VK.wall.post Error " + error.errorMessage);
            }
        });
    }

    public void SendMessage(String users, String msg, String atach) {
        VKParameters params = VKParameters.from("user_ids", users, "message", msg, "attachments", atach);
        VKRequest vkr = new VKRequest("messages.send", params, VKRequest.HttpMethod.GET);
        vkr.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                String reply = response.json.toString();
                // The full reply JSON is sent as one quoted string; its contents are left to the
                // script to interpret.
                GameInterface.SendRequest("Native._data['vk_messages_send'] = " + toScriptString(reply) + ";");
                Utils.Log("VK.messages.send" + reply);
            }

            @Override
            public void onError(VKError error) {
                Utils.Log("VK.messages.send Error " + error.errorMessage);
            }
        });
    }

    /**
     * Receives authorization events from the SDK after Init has registered it, and mirrors them
     * into the script's auth flags.
     */
    private final VKSdkListener sdkListener = new VKSdkListener() {

        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            Log.d("AndroidLog", "Auth::onTokenExpired");
            // The script is told auth is 0 before re-authorizing, so it sees the expired state
            // until onReceiveNewToken sets it back to 1.
            GameInterface.SendRequest("Native.VK.auth = 0;");
            VKSdk.authorize(Scope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            // Only the _data flag and the error text are updated here; Native.VK.auth keeps
            // whatever value it had.
            GameInterface.SendRequest("Native._data['vk_auth'] = 0;");
            GameInterface.SendRequest("Native._data['vk_auth_error'] = " + toScriptString(authorizationError.errorMessage) + ";");
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            GameInterface.SendRequest("Native.VK.auth = 1;");
            GameInterface.SendRequest("Native._data['vk_auth'] = 1;");
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {
            // Sets only Native.VK.auth, not the vk_auth entry in _data.
            GameInterface.SendRequest("Native.VK.auth = 1;");
        }
    };
}
