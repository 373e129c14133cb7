/*
 * Starts the ad SDK with the "appid" taken from the JSON string that service.config holds under
 * "pangle_params". Only the SDK's success callback sets the static init_ok flag, and a failure is
 * only logged. An exception, such as a malformed params string, is printed and leaves init_ok as
 * it was.
 */
package com.eq4096.up;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.eq4096.up.core.service;
import com.eq4096.up.debug.debug;

import org.json.JSONObject;

/**
 * Initialises the ad SDK with the "appid" of the "pangle_params" config. PanglePlugin waits for
 * init_ok before it builds its placements.
 */
public class init_pangle {
    /**
     * Nothing here sets it back to false, so a later failing init leaves an earlier success in
     * place.
     */
    public static boolean init_ok = false;

    public static void init(Context context) {
        try {
            JSONObject params = new JSONObject(service.config.optString("pangle_params", "{}"));
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(params.optString("appid", ""))
                    .build();
            TTAdSdk.init(context, config, new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    debug.out("init_pangle success");
                    init_ok = true;
                }

                @Override
                public void fail(int code, String msg) {
                    debug.out("init_pangle fail: code=" + code + ";message=" + msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
