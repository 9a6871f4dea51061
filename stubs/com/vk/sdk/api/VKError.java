// Stand-in for the VK SDK's error: carries a message.
package com.vk.sdk.api;

public class VKError {

    public String errorMessage;
}
