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
 * Express-ad interaction listener. The ADInfo and the type string are reached through outer, and
 * every event is sent to UP.client as a "get_ad" message with the placement's code.
 */
class InteractionListener implements TTNativeExpressAd.AdInteractionListener{
    final PanglePlugin$3 outer;

    InteractionListener(PanglePlugin$3 outer){
        this.outer = outer;
    }

    public void onAdDismiss() {
        try {
            debug.out("interstitial onAdDismiss:"+outer.ad.config.toString());
            // Dismissing clears ready and detaches the container, but unlike the full-screen
            // onAdClose it does not restart a loader here.
            outer.ad.ready = false;
            final Activity activity = UP.act;
            ViewGroup v = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            v.removeView(outer.ad.container);
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",outer.ad.config.optString("code"));
            req.put("type",outer.type);
            req.put("event","close");
            req.put("ret",0);
            req.put("action","");
            service_callback.callback(UP.client,req.toString(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAdClicked(View v, int type) {
        try {
            debug.out("interstitial onAdClicked:"+outer.ad.config.toString());
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",outer.ad.config.optString("code"));
            req.put("type",outer.type);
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
            debug.out("interstitial onAdShow:"+outer.ad.config.toString());
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",outer.ad.config.optString("code"));
            req.put("type",outer.type);
            req.put("event","show");
            req.put("ret",0);
            req.put("action","");
            service_callback.callback(UP.client,req.toString(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A render failure is reported as a "show" event with ret -2 and an error field of the form
     * "msg=..;code=..", and ready is cleared.
     */
    public void onRenderFail(View v, String msg, int code) {
        try {
            outer.ad.ready = false;
            debug.out("interstitial onRenderFail:"+outer.ad.config.toString());
            final Activity activity = UP.act;
            ViewGroup vv = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            vv.removeView(outer.ad.container);
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",outer.ad.config.optString("code"));
            req.put("type",outer.type);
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
     * outer.ad.ready itself.
     */
    public void onRenderSuccess(View v, float width, float height) {
        try {
            debug.out("interstitial onRenderSuccess:"+outer.ad.config.toString());
            JSONObject req = new JSONObject();
            req.put("method","get_ad");
            req.put("code",outer.ad.config.optString("code"));
            req.put("type",outer.type);
            req.put("event","ready");
            req.put("ret",0);
            req.put("action","");
            service_callback.callback(UP.client,req.toString(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
