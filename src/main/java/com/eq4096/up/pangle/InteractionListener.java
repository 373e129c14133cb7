/*
 * Relays the interaction and render callbacks of one loaded express ad as JSON "get_ad" messages,
 * each carrying the placement code, the type string and an event name. Each callback builds a
 * fresh message and passes it, with a status equal to its ret, to service_callback.callback.
 * Dismissal and render failure also clear the placement's ready flag and detach its container from
 * the activity's content view, so the plugin's weighted choice stops counting that placement. An
 * exception in any callback is printed and that message is dropped.
 */
package com.eq4096.up.pangle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eq4096.up.core.UP;
import com.eq4096.up.core.service_callback;
import com.eq4096.up.debug.debug;

import org.json.JSONObject;

/**
 * Express-ad interaction listener. The ADInfo and the type string are reached through the
 * load_listener that made it, and every event is sent to UP.client as a "get_ad" message with the
 * placement's code.
 */
class InteractionListener implements TTNativeExpressAd.AdInteractionListener{
    /**
     * Read on every event for its ad (config, ready, container) and its type. Nothing here
     * replaces it, so one listener stays tied to one placement.
     */
    final ExpressLoadListener load_listener;

    InteractionListener(ExpressLoadListener load_listener){
        this.load_listener = load_listener;
    }

    /**
     * Clears ready first, so a dismissed ad drops out of selection even if detaching or sending
     * fails afterwards. Nothing here restarts loading.
     */
    public void onAdDismiss() {
        try {
            debug.out("interstitial onAdDismiss:"+load_listener.ad.config.toString());
            load_listener.ad.ready = false;
            final Activity activity = UP.act;
            // The container sits under the android.R.id.content view, and removeView does nothing
            // if it is not a child there. A null UP.act throws at this line, which skips the close
            // message.
            ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            v.removeView(load_listener.ad.container);
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",load_listener.ad.config.optString("code"));
            req.put("type",load_listener.type);
            req.put("event","close");
            req.put("ret",0);
            req.put("action","");
            // For example, a close for code "a1" sends
            // {"method":"get_ad","code":"a1","type":...,"event":"close","ret":0,"action":""} with
            // status 0.
            service_callback.callback(UP.client,req.toString(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click and show only report. They leave ready and the container as they are.
     */
    public void onAdClicked(View v, int type) {
        try {
            debug.out("interstitial onAdClicked:"+load_listener.ad.config.toString());
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",load_listener.ad.config.optString("code"));
            req.put("type",load_listener.type);
            req.put("event","click");
            req.put("ret",0);
            req.put("action","");
            service_callback.callback(UP.client,req.toString(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAdShow(View v, int type) {
        try {
            debug.out("interstitial onAdShow:"+load_listener.ad.config.toString());
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",load_listener.ad.config.optString("code"));
            req.put("type",load_listener.type);
            req.put("event","show");
            req.put("ret",0);
            req.put("action","");
            service_callback.callback(UP.client,req.toString(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed render is reported as event "show" with ret -2 and an error text
     * "msg=<msg>;code=<code>". Ready is cleared before anything else, so the placement leaves
     * selection even if the rest throws.
     */
    public void onRenderFail(View v, String msg, int code) {
        try {
            load_listener.ad.ready = false;
            debug.out("interstitial onRenderFail:"+load_listener.ad.config.toString());
            final Activity activity = UP.act;
            ViewGroup vv = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            vv.removeView(load_listener.ad.container);
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",load_listener.ad.config.optString("code"));
            req.put("type",load_listener.type);
            req.put("event","show");
            req.put("ret",-2);
            req.put("error","msg="+msg+";code="+code);
            req.put("action","");
            service_callback.callback(UP.client,req.toString(),-2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful render is reported as "ready" with ret 0. This callback does not set
     * load_listener.ad.ready itself.
     */
    public void onRenderSuccess(View v, float width, float height) {
        try {
            debug.out("interstitial onRenderSuccess:"+load_listener.ad.config.toString());
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",load_listener.ad.config.optString("code"));
            req.put("type",load_listener.type);
            req.put("event","ready");
            req.put("ret",0);
            req.put("action","");
            service_callback.callback(UP.client,req.toString(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
