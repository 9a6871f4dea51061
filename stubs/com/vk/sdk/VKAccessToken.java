// Stand-in for the VK SDK's access token: names the signed-in user of the in-memory network.
package com.vk.sdk;

public class VKAccessToken {

    /** Id of the user this token signs in (read by VKRequest). */
    public final int userId;

    VKAccessToken(int userId) {
        this.userId = userId;
    }
}
