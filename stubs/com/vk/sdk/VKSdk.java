// Stand-in for the VK SDK's entry point: signs in at once and keeps the token in memory only.
package com.vk.sdk;

public class VKSdk {

    /** The network's own user (user 1 in VKRequest's network) is the one who signs in. */
    private static final int SIGNED_IN_USER = 1;

    private static VKSdkListener listener;
    private static VKAccessToken token;

    /** The app id is not needed by the in-memory network. */
    public static void initialize(VKSdkListener sdkListener, String vkAppId) {
        listener = sdkListener;
    }

    /** True while a token is held; nothing survives a restart. */
    public static boolean wakeUpSession() {
        return token != null;
    }

    public static boolean isLoggedIn() {
        return token != null;
    }

    /** No login UI: a new token is issued and reported straight away. */
    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        token = new VKAccessToken(SIGNED_IN_USER);
        if (listener != null) {
            listener.onReceiveNewToken(token);
        }
    }

    public static void authorize(String[] scope) {
        authorize(scope, false, false);
    }

    /** The token held now, or null (lets VKRequest check sign-in). */
    public static VKAccessToken getAccessToken() {
        return token;
    }
}
