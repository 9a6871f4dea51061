// Stand-in for the VK SDK's response: the reply as JSON and as the same text.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {

    public JSONObject json;
    public String responseString;
}
