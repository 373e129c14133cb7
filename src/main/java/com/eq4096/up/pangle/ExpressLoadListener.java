/*
 * Handles the result of one native express load for a placement. On success it keeps the ad,
 * attaches an InteractionListener that reaches back through this listener, marks the placement
 * ready and starts the render. On error it clears ready, takes the placement's container out of
 * the activity's content view and sends the host client a get_ad "ready" event with ret -2 and the
 * SDK's code and message. Exceptions are printed, not passed on.
 */
package com.eq4096.up.pangle;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eq4096.up.core.UP;
import com.eq4096.up.core.service_callback;
import com.eq4096.up.debug.debug;

import org.json.JSONObject;

/**
 * Express-ad load listener of a "nativetemplate" placement. InteractionListener reaches the
 * placement and its type through it.
 */
class ExpressLoadListener implements TTAdNative.NativeExpressAdListener {
    final ADInfo ad;
    final String type;

    ExpressLoadListener(ADInfo ad, String type) {
        this.ad = ad;
        this.type = type;
    }

    @Override
    public void onError(int code, String msg) {
        try {
            debug.out("nativetemplate onError: code=" + code + ";message=" + msg + ";" + ad.config.toString());
            ad.ready = false;
            final Activity activity = UP.act;
            ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            v.removeView(ad.container);
            JSONObject req = new JSONObject();
            req.put("method", "get_ad");
            req.put("code", ad.config.optString("code"));
            req.put("type", type);
            req.put("event", "ready");
            req.put("error", "code=" + code + ";message=" + msg);
            req.put("ret", -2);
            req.put("action", "");
            service_callback.callback(UP.client, req.toString(), -2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad is ready once loaded; InteractionListener reports the render as the "ready" event, and a
     * render failure clears ready again.
     */
    @Override
    public void onNativeExpressAdLoad(TTNativeExpressAd resp) {
        try {
            debug.out("nativetemplate onNativeExpressAdLoad: ad2=" + resp.toString() + ":" + ad.config.toString());
            ad.resp = resp;
            // The interaction listener has to be set before render, because render reports its
            // success or failure through it.
            ad.listen = new InteractionListener(this);
            resp.setExpressInteractionListener((TTNativeExpressAd.AdInteractionListener) ad.listen);
            // ready is set before render, not after it: a render that fails at once clears ready
            // inside render, and setting it afterwards would undo that.
            ad.ready = true;
            resp.render();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
