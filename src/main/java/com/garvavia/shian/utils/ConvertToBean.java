/*
 * Puts the device id, user name, password and platform into one JSONObject and returns its text
 * form.
 */
package com.garvavia.shian.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼装请求参数
 */
public class ConvertToBean {

    /**
     * 登录、退出、找回密码的请求json
     */
    public static String getLoginParims(String deviceId, String username, String pwd, String platform) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so a null argument, such as a
            // missing device id, leaves its key out of the output.
            json.put("deviceId", deviceId);
            json.put("username", username);
            json.put("password", pwd);
            json.put("platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
