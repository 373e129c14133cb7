/*
 * Turns a JSON ad configuration into placements grouped by code, keeps each placement loading in
 * the background, and answers "has_ad" and "get_ad" by picking one ready placement at random,
 * weighted by its "count". The constructor parses the "pangle_params" setting and starts an init
 * thread whose runnable calls init_ad() once init_pangle.init_ok is set, init_flag is 0 and UP.act
 * is non-null. init_ad() then builds every placement on the UI thread, fills the static ad map and
 * sets init_flag to 1. Each placement's ad callbacks flip its ready flag and report events through
 * service_callback, and exec reads those flags to choose and show an ad. onResume restarts the
 * init thread while nothing is built, and onDestroy stops all loaders.
 */
package com.eq4096.up.pangle;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.eq4096.up.core.IPlugin;
import com.eq4096.up.core.UP;
import com.eq4096.up.core.service;
import com.eq4096.up.core.service_callback;
import com.eq4096.up.debug.debug;
import com.eq4096.up.init_pangle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PanglePlugin implements IPlugin
{
    /**
     * Static and public. It is 0 until init_ad()'s UI-thread pass has filled the map and 1 after
     * that. The init runnable and onResume both test it, and nothing in this class sets it back to
     * 0.
     */
    public static int init_flag = 0;
    /**
     * Holds the last JSON string built by getInfo. It stays null if the first build throws.
     */
    String info;
    /**
     * Runs the init runnable made in the constructor. It is stopped and nulled once init_flag is
     * 1, and it is never made when "pangle_params" is empty, so each use checks it for null.
     */
    LoadThread init_thread = null;
    /**
     * Static map from a placement code to its placements, in config order. All instances share it,
     * and init_ad() fills it only while it is empty.
     */
    static HashMap<String,List<ADInfo>>ad = new HashMap<String,List<ADInfo>>();
    /**
     * Builds one placement from ad.adconfig. "interstitial", "video" and "nativetemplate" get an
     * SDK native, an interaction listener and a LoadThread that requests an ad whenever ready is
     * false. Other types only get a container. This needs UP.act to be set, and it throws when
     * "adtype", "pos" or the size fields are missing.
     */
    public void init_ad(ADInfo ad) throws Exception
    {
        // adtype is required. A missing key throws here, before any container is made, and the
        // caller still keeps the placement.
        String type = ad.adconfig.getString("adtype");
        // When a placement is initialised again, its old container is hidden before
        // createviewgroup replaces it with a new empty one.
        if(ad.container!=null)
        ad.container.setVisibility(View.GONE);
        createviewgroup(ad,ad.adconfig);
        if("banner".equals(type)){

        }else if("splash".equals(type)){

        }else if("interstitial".equals(type)){
            String pos = ad.adconfig.getString("pos");
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(UP.act);
            // getInt throws when adwidth or adheight is missing. That leaves this placement with
            // no listener and no loader_thread, so it is never ready, and exec skips it when
            // restarting loaders.
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(pos)
                    .setExpressViewAcceptedSize(ad.adconfig.getInt("adwidth"),ad.adconfig.getInt("adheight"))
                    .setSupportDeepLink(ad.adconfig.optBoolean("deeplink",true))
                    .setOrientation(ad.adconfig.optInt("Orientation",1));
            AdSlot adSlot = builder.build();
            // The loader runnable casts ad.ad back to TTAdNative on each load request.
            ad.ad = mTTAdNative;
            // One interaction listener per placement. It is stored in ad.listen and attached to
            // each full-screen ad as that ad loads, and its callbacks report show, click, close
            // and finish under this placement's code and type.
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listen = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener(){
                // Show and click only report. Neither touches ready or the loader.
                @Override
                public void onAdShow() {
                    try {
                        debug.out("interstitial onAdShow:"+ad.config.toString());
                        JSONObject req = new JSONObject();
                        req.put("method","get_ad");
                        req.put("code",ad.config.optString("code"));
                        req.put("type",type);
                        req.put("event","show");
                        req.put("ret",0);
                        req.put("action","");
                        service_callback.callback(UP.client,req.toString(),0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    try {
                        debug.out("interstitial onAdClicked:"+ad.config.toString());
                        JSONObject req = new JSONObject();
                        req.put("method","get_ad");
                        req.put("code",ad.config.optString("code"));
                        req.put("type",type);
                        req.put("event","click");
                        req.put("ret",0);
                        req.put("action","");
                        service_callback.callback(UP.client,req.toString(),0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Closing clears ready and then restarts the loader, so the next ad is requested.
                // This is the path that refills an interstitial after it has been shown.
                @Override
                public void onAdClose() {
                    try {
                        debug.out("interstitial onAdDismiss:"+ad.config.toString());
                        ad.ready = false;
                        final Activity activity = UP.act;
                        ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                        v.removeView(ad.container);
                        JSONObject req = new JSONObject();
                        req.put("method","get_ad");
                        req.put("code",ad.config.optString("code"));
                        req.put("type",type);
                        req.put("event","close");
                        req.put("ret",0);
                        req.put("action","");
                        service_callback.callback(UP.client,req.toString(),0);
                        // A loader that is not running is started, and a running one is resumed.
                        // The same pair is used wherever a loader is restarted.
                        if(!ad.loader_thread.running){
                            ad.loader_thread.start_loader();
                        }else{
                            ad.loader_thread.resume_loader();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Completion sends "finish" and clears ready but leaves the loader alone.
                // Reloading then waits for onAdClose, or for exec finding no placement ready.
                @Override
                public void onVideoComplete() {
                    try {
                        debug.out("interstitial onAdDismiss:"+ad.config.toString());
                        ad.ready = false;
                        final Activity activity = UP.act;
                        ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                        v.removeView(ad.container);
                        JSONObject req = new JSONObject();
                        req.put("method","get_ad");
                        req.put("code",ad.config.optString("code"));
                        req.put("type",type);
                        req.put("event","finish");
                        req.put("ret",0);
                        req.put("action","");
                        service_callback.callback(UP.client,req.toString(),0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSkippedVideo() {

                }
            };
            // Each run first checks ready. A placement that still holds a cached ad requests
            // nothing. Otherwise a fresh load listener is made and one full-screen load starts
            // with the slot built above.
            Runnable loader = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (ad.ready) {

                        } else {
                            debug.out("real load ad:" + ad.config.toString());
                            TTAdNative.FullScreenVideoAdListener listen = new TTAdNative.FullScreenVideoAdListener() {
                                @Override
                                public void onError(int id, String msg) {
                                    try {
                                        debug.out("interstitial onError: code=" + id + ";message=" + msg + ";" + ad.config.toString());
                                        ad.ready = false;
                                        final Activity activity = UP.act;
                                        ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                        v.removeView(ad.container);
                                        JSONObject req = new JSONObject();
                                        req.put("method", "get_ad");
                                        req.put("code", ad.config.optString("code"));
                                        req.put("type", type);
                                        req.put("event", "ready");
                                        req.put("error", "code=" + id + ";message=" + msg);
                                        req.put("ret", -2);
                                        req.put("action", "");
                                        service_callback.callback(UP.client, req.toString(), -2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                                    try {
                                        debug.out("interstitial onFullScreenVideoAdLoad: ad2=" + ttFullScreenVideoAd.toString() + ":" + ad.config.toString());
                                        ad.resp = ttFullScreenVideoAd;
                                        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener((TTFullScreenVideoAd.FullScreenVideoAdInteractionListener) ad.listen);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFullScreenVideoCached() {
                                    try {
                                        debug.out("interstitial onFullScreenVideoAdLoad: :" + ad.config.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                                    try {
                                        debug.out("interstitial onFullScreenVideoAdLoad: ad2=" + ttFullScreenVideoAd.toString() + ":" + ad.config.toString());
                                        ad.ready = true;
                                        final Activity activity = UP.act;
                                        ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                        v.removeView(ad.container);
                                        JSONObject req = new JSONObject();
                                        req.put("method", "get_ad");
                                        req.put("code", ad.config.optString("code"));
                                        req.put("type", type);
                                        req.put("event", "ready");
                                        req.put("ret", 0);
                                        req.put("action", "");
                                        service_callback.callback(UP.client, req.toString(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            ((TTAdNative)ad.ad).loadFullScreenVideoAd(adSlot,listen);
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
            // The loader gets this runnable and 3*60*1000 (180000) as its second argument, the
            // same value the other ad types use.
            ad.loader_thread = new LoadThread(loader,3*60*1000);
            // Set before start_loader below, so the load callback attaches this listener and not
            // whatever ad.listen held before.
            ad.listen = listen;
            debug.out("mInterstitialAd ready load=================" + ad);
            ad.loader_thread.start_loader();

        }else if("video".equals(type)) {
            String pos = ad.adconfig.getString("pos");
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(UP.act);
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(pos)
                    .setUserID("test")
                    .setOrientation(ad.adconfig.optInt("Orientation",1));
            // The reward name is set only when rewardname is non-empty, and the amount only when
            // rewardcount is present with any value but -1. For example,
            // {"rewardname":"coin","rewardcount":10} sets both and {} sets neither.
            if(!"".equals(ad.adconfig.optString("rewardname",""))) {
                builder.setRewardName(ad.adconfig.getString("rewardname")); //奖励的名称
            }if(-1!=ad.adconfig.optInt("rewardcount",-1)) {
                builder.setRewardAmount(ad.adconfig.getInt("rewardcount"));  //奖励的数量
            }
            AdSlot adSlot = builder.build();
            ad.ad = mTTAdNative;
            // Reward-video events read code with getString, so a code missing from the placement's
            // entry throws and that event is not sent. Unlike the interstitial messages, these
            // carry no "action" field.
            TTRewardVideoAd.RewardAdInteractionListener listen = new TTRewardVideoAd.RewardAdInteractionListener(){

                // Show, click and completion only report. Ready is changed only by close and by
                // playback error.
                @Override
                public void onAdShow() {
                    try {
                        debug.out("PanglePlugin video onAdShow:" + ad.config.toString());
                        JSONObject req = new JSONObject();
                        req.put("ret", 0);
                        req.put("event", "show");
                        req.put("method", "get_ad");
                        req.put("type", type);
                        req.put("code", ad.config.getString("code"));
                        service_callback.callback(UP.client, req.toString(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    try {
                        debug.out("PanglePlugin video onAdVideoBarClick:" + ad.config.toString());
                        JSONObject req = new JSONObject();
                        req.put("ret", 0);
                        req.put("event", "click");
                        req.put("method", "get_ad");
                        req.put("type", type);
                        req.put("code", ad.config.getString("code"));
                        service_callback.callback(UP.client, req.toString(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // As with the interstitial, closing clears ready and then starts or resumes the
                // loader, so the next reward video is fetched.
                @Override
                public void onAdClose() {
                    try {
                        ad.ready = false;
                        debug.out("PanglePlugin video onAdClose:" + ad.config.toString());
                        JSONObject req = new JSONObject();
                        req.put("ret", 0);
                        req.put("event", "close");
                        req.put("method", "get_ad");
                        req.put("type", type);
                        req.put("code", ad.config.getString("code"));
                        service_callback.callback(UP.client, req.toString(), 0);
                        if (!ad.loader_thread.running) {
                            ad.loader_thread.start_loader();
                        } else {
                            ad.loader_thread.resume_loader();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVideoComplete() {
                    try {
                        debug.out("PanglePlugin video onVideoComplete:" + ad.config.toString());
                        JSONObject req = new JSONObject();
                        req.put("ret", 0);
                        req.put("event", "finish");
                        req.put("method", "get_ad");
                        req.put("type", type);
                        req.put("code", ad.config.getString("code"));
                        service_callback.callback(UP.client, req.toString(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A playback error clears ready and reports event "error" with ret -2 and the
                // fixed text "no_msg". The loader is not restarted here, so a new request waits
                // for exec to find nothing ready.
                @Override
                public void onVideoError() {
                    try {
                        ad.ready = false;
                        debug.out("PanglePlugin video onVideoError:" + ad.config.toString());
                        JSONObject req = new JSONObject();
                        req.put("ret", -2);
                        req.put("event", "error");
                        req.put("method", "get_ad");
                        req.put("type", type);
                        req.put("error", "no_msg");
                        req.put("code", ad.config.getString("code"));
                        service_callback.callback(UP.client, req.toString(), -2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The reward result goes out in a nested "data" object: verify, count and name,
                // plus the callback's code and msg as errcode and errmsg. The event always has ret
                // 0 and does not change ready.
                @Override
                public void onRewardVerify(boolean verify, int count, String name, int code, String msg) {
                    try {
                        debug.out("PanglePlugin video onRewardVerify:" + ad.config.toString());
                        JSONObject req = new JSONObject();
                        req.put("ret", 0);
                        req.put("event", "reward");
                        req.put("method", "get_ad");
                        req.put("type", type);
                        JSONObject data = new JSONObject();
                        data.put("verify", verify);
                        data.put("count", count);
                        data.put("name", name);
                        data.put("errcode", code);
                        data.put("errmsg", msg);
                        req.put("data", data);
                        req.put("code", ad.config.getString("code"));
                        service_callback.callback(UP.client, req.toString(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSkippedVideo() {

                }
            };
            // Assigned before the loader is built and started, because the load callbacks below
            // cast ad.listen to the reward listener.
            ad.listen = listen;
            Runnable loader = new Runnable() {
                @Override
                public void run() {
                    try {
                        // As for interstitials, a placement that is still ready requests nothing
                        // on this run.
                        if (ad.ready) {

                        } else {
                            debug.out("real load ad:" + ad.config.toString());
                            ((TTAdNative)ad.ad).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                                @Override
                                public void onError(int code, String msg) {
                                    try {
                                        debug.out("rewardvideo onError: code=" + code + ";message=" + msg + ";" + ad.config.toString());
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

                                @Override
                                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                                    try {
                                        ad.resp = ttRewardVideoAd;
                                        debug.out("rewardvideo onRewardVideoAdLoad params:" + ttRewardVideoAd.toString() + ":" + ad.config.toString());
                                        ttRewardVideoAd.setRewardAdInteractionListener((TTRewardVideoAd.RewardAdInteractionListener) ad.listen);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRewardVideoCached() {
                                    try {
                                        ad.ready = true;
                                        debug.out("rewardvideo onRewardVideoCached:" + ad.config.toString());
                                        JSONObject req = new JSONObject();
                                        req.put("method", "get_ad");
                                        req.put("code", ad.config.optString("code"));
                                        req.put("type", type);
                                        req.put("event", "ready");
                                        req.put("ret", 0);
                                        req.put("action", "");
                                        service_callback.callback(UP.client, req.toString(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                                    try {
                                        ad.resp = ttRewardVideoAd;
                                        debug.out("rewardvideo onRewardVideoCached params:" + ttRewardVideoAd.toString() + ":" + ad.config.toString());
                                        ttRewardVideoAd.setRewardAdInteractionListener((TTRewardVideoAd.RewardAdInteractionListener) ad.listen);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
            ad.loader_thread = new LoadThread(loader,3*60*1000);
            ad.loader_thread.start_loader();
        }else if("native".equals(type)){
            String pos = ad.adconfig.getString("pos");
            String native_type = ad.adconfig.getString("native_type");
        }else if("nativetemplate".equals(type)){
            String pos = ad.adconfig.getString("pos");
            ad.ad = TTAdSdk.getAdManager().createAdNative(UP.act);
            // Only the code id and the accepted express size go into this slot. A missing adwidth
            // or adheight throws here, before a loader exists, so the placement keeps a null
            // loader_thread.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(pos)
                    .setExpressViewAcceptedSize(ad.adconfig.getInt("adwidth"),ad.adconfig.getInt("adheight"))
                    .build();
            // The express ad's interaction listener is made per loaded ad by ExpressLoadListener.
            Runnable loader = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each request builds a new ExpressLoadListener bound to this placement
                        // and its type string. No request is made while ready is true.
                        if (!ad.ready) {
                            debug.out("real load ad:" + ad.config.toString());
                            ((TTAdNative)ad.ad).loadNativeExpressAd(adSlot, new ExpressLoadListener(ad, type));
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
            ad.loader_thread = new LoadThread(loader,3*60*1000);
            ad.loader_thread.start_loader();
        }
    }
    /**
     * Does nothing once the map holds any code. Otherwise it posts the whole build to the UI
     * thread and returns at once, so init_flag is still 0 when this method returns.
     */
    public void init_ad() throws Exception
    {
            debug.out("PanglePlugin init_ad====");
            if(ad.size()==0){
                //初始化
                UP.act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects
                            // {"ad_config":[{"code":...,"ad":[{"adtype":...,"pos":...},...]},...]}.
                            // A missing "code" or "ad" throws out of the loop and leaves earlier
                            // codes in the map with init_flag at 0. Because the map is then
                            // non-empty, later init_ad() calls build nothing.
                            JSONArray ad_config = config.getJSONArray("ad_config");
                            debug.out("aaaaaaaad_config="+ad_config.toString());
                            if(ad_config!=null){
                                int length = ad_config.length();
                                for(int i=0;i<length;i++){
                                    JSONObject code_config = ad_config.getJSONObject(i);
                                    String code = code_config.getString("code");
                                    JSONArray adpos = code_config.getJSONArray("ad");
                                    debug.out("code_config="+code_config.toString());
                                    int m = adpos.length();
                                    List<ADInfo> add = new ArrayList<ADInfo>();
                                    for(int j=0;j<m;j++) {
                                        ADInfo info = new ADInfo();
                                        // Each placement keeps its whole code entry as config,
                                        // which every event reads for "code", and its own entry as
                                        // adconfig.
                                        info.config = code_config;
                                        info.adconfig = adpos.getJSONObject(j);
                                        try {
                                            debug.out("ad_config="+info.adconfig.toString());
                                            // A placement whose init throws is still added below
                                            // with ready false. It can't be picked until something
                                            // sets ready.
                                            init_ad( info);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        debug.out("init_ad ADInfo===="+info);
                                        add.add(info);
                                    }
                                    // HashMap.put replaces an earlier list when two entries share
                                    // a code.
                                    ad.put(code,add);
                                }
                                // The flag is set and the init thread is stopped here, on the UI
                                // thread. The init runnable would also stop the thread on its next
                                // run once it sees the flag.
                                init_flag = 1;
                                debug.out("init_flag==============1");
                                if(init_thread!=null){
                                    init_thread.stop_loader();
                                    init_thread = null;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
    }
    /**
     * Parsed from "pangle_params". It stays null when that setting is empty; then no init thread
     * is made, and nothing in this class builds placements.
     */
    JSONObject config;
    /**
     * Only reads the setting and starts the init thread. Building placements waits for the
     * conditions checked in the runnable.
     */
    public PanglePlugin(){
        try {
            String s = service.config.optString("pangle_params", "");
            if (!"".equals(s)) {
                config = new JSONObject(s);
                Runnable loader = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            debug.out("real init pangle");
                            // There are three cases. If init_flag is already 1, the thread is
                            // stopped. If init_pangle.init_ok is false, UP.act is null or
                            // init_flag is neither 0 nor 1, the runnable only logs. Otherwise it
                            // calls init_ad().
                            if(init_flag==1){
                                debug.out("init panglePlugin already done:" + init_flag);
                                if(init_thread!=null)
                                init_thread.stop_loader();
                                init_thread = null;
                            }else if(!init_pangle.init_ok || init_flag!=0 || UP.act==null) {
                                debug.out("can not init panglePlugin ");
                                debug.out("init_pangle.init_ok="+init_pangle.init_ok);
                                debug.out("init_flag="+init_flag);
                                debug.out("act="+UP.act);
                            }else{
                                debug.out("can init panglePlugin : init_flag="+init_flag+";init="+init_flag);
                                init_ad();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // 5*1000 (5000) is passed here, compared with 3*60*1000 for the ad loaders.
                init_thread = new LoadThread(loader,5*1000);
                init_thread.start_loader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public String getInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("name", "PANGLE");
            JSONArray sup = new JSONArray();
            sup.put("interstitial");
            sup.put("video");
            sup.put("native");
            sup.put("nativeward");
            sup.put("nativetemplate");
            JSONArray array = new JSONArray();
            array.put("get_ad");
            array.put("has_ad");
            json.put("support",array);
            json.put("supporttype",sup);
            this.info = json.toString();
            debug.out("PanglePlugin getinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    Dialog dialog = null;

    /**
     * Gives the placement a new empty FrameLayout on UP.act, and json is not read. In this class,
     * the layout is added to the content view only when a nativetemplate ad is shown.
     */
    public void createviewgroup(ADInfo ad,JSONObject json){
        FrameLayout v = new FrameLayout(UP.act);
        ad.container = v;
    }

    @Override
    public void exec(String param, final Object callback) {
        try {
            JSONObject json = new JSONObject(param);
            // Any other method still runs the selection below and may restart loaders, but it gets
            // no reply.
            String method = json.optString("method","unknow");
            debug.out("pangle src==="+param);
            String type = json.getString("type");
            if("banner".equals(type)||"interstitial".equals(type)||"video".equals(type)||"native".equals(type)||"nativetemplate".equals(type)){
                String code = json.getString("code");
                debug.out("code===="+code);
                if(ad==null){
                    debug.out("ad====null");
                }else {
                    List<ADInfo> list = ad.get(code);
                    // An unknown code answers has_ad with the request plus ret -2. get_ad gets no
                    // callback.
                    if (list == null){
                        debug.out("ad= list===null");
                        if ("has_ad".equals(method)) {
                            json.put("ret", -2);
                            service_callback.callback(callback, json.toString(), -2);
                        }
                    }else {
                        // each ready ad gets a [count_a, count_b) slot weighted by its "count"
                        int total = 0;
                        for (ADInfo one : list) {
                            if (one.ready) {
                                debug.out(one.adconfig.toString()+" ready");
                                one.count_a = total;
                                // For example, two ready placements with "count" 3 and 1 get
                                // ranges [0,3) and [3,4), and total becomes 4. A missing "count"
                                // weighs 1, and a "count" of 0 gives an empty range, so that
                                // placement is ready but never picked.
                                total += one.adconfig.optInt("count", 1);
                                one.count_b = total;
                            }else{
                                debug.out(one.adconfig.toString()+" not ready"+one.ad);
                                debug.out("" + one.adconfig.toString() + " not ready" + one);
                            }
                        }
                        // When nothing is ready, every loader is started or resumed (placements
                        // without one are skipped) and has_ad replies ret -2 with the request
                        // echoed, while get_ad gets no callback in this case.
                        if (total == 0) {
                            debug.out("max==" + total);
                            for (ADInfo one : list) {
                                debug.out("one.loader_thread==" + one.loader_thread);
                                if (one.loader_thread == null) continue;
                                if (!one.loader_thread.running) {
                                    one.loader_thread.start_loader();
                                } else {
                                    one.loader_thread.resume_loader();
                                }
                            }
                            if ("has_ad".equals(method)) {
                                json.put("ret", -2);
                                service_callback.callback(callback, json.toString(), -2);
                            }
                            return;
                        }
                        // For native types, an "event":"reload" request restarts every loader and
                        // returns with no selection and no reply. It only gets this far when at
                        // least one placement is ready.
                        if("native".equals(type)||"nativetemplate".equals(type)){
                            String event = json.optString("event","");
                            if("reload".equals(event)){
                                for (ADInfo one : list) {
                                    if (one.loader_thread == null) continue;
                                    if (!one.loader_thread.running) {
                                        one.loader_thread.start_loader();
                                    } else {
                                        one.loader_thread.resume_loader();
                                    }
                                }
                                return;
                            }
                        }
                        Random random = new Random();
                        // nextInt(total) gives 0 to total-1. With ranges [0,3) and [3,4), a draw
                        // of 2 picks the first placement and a draw of 3 the second. total is
                        // positive here because a zero total returned above.
                        int sel = random.nextInt(total);
                        ADInfo select_t = null;
                        debug.out("select==" + sel);
                        for (ADInfo one : list) {
                            debug.out(one.adconfig.toString() + " a=" + one.count_a + " b=" + one.count_b);
                            if (one.count_a <= sel && sel <  one.count_b) {
                                // The chosen placement keeps this request and callback until the
                                // next selection overwrites them.
                                one.req = json;
                                one.callback = callback;
                                select_t = one;
                                break;
                            }
                        }
                        final ADInfo select = select_t;
                        // has_ad only checks and reserves nothing, so a later get_ad draws again
                        // and may pick a different ready placement.
                        if ("has_ad".equals(method)) {
                            int ret = -2;
                            if (select == null) {
                                ret = -2;
                            } else {
                                ret = 0;
                            }
                            debug.out("pangle return==" + json.toString());
                            json.put("ret", ret);
                            service_callback.callback(callback, json.toString(), ret);
                            return;
                        } else if ("get_ad".equals(method)) {
                            // Showing runs on the UI thread and sends no reply itself. Results
                            // arrive later as the placement's listener events. The branch follows
                            // the placement's adtype, not the request's type.
                            UP.act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String type = select.adconfig.getString("adtype");
                                        debug.out("run pangle show type==" + type);
                                        if ("interstitial".equals(type)) {
                                            Activity activity = UP.act;
                                            ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                            // The container is detached if it is attached. For the
                                            // two full-screen types, it is not added back, and the
                                            // SDK ad object is shown on UP.act.
                                            if (select.container.getParent() != null) {
                                                v.removeView(select.container);
                                            }
                                            // resp holds the ad from the last load callback. After
                                            // showing, ready is cleared only by the listener's
                                            // close or completion callback.
                                            TTFullScreenVideoAd ttFullScreenVideoAd = (TTFullScreenVideoAd) select.resp;
                                            ttFullScreenVideoAd.showFullScreenVideoAd(UP.act);
                                        } else if ("video".equals(type)) {
                                            Activity activity = UP.act;
                                            ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                            if (select.container.getParent() != null) {
                                                v.removeView(select.container);
                                            }
                                            TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd) select.resp;
                                            // For reward video, ready is cleared by onAdClose or
                                            // onVideoError, and only onAdClose restarts the
                                            // loader.
                                            ttRewardVideoAd.showRewardVideoAd(UP.act);
                                        } else if ("native".equals(type)) {
                                            Activity activity = UP.act;
                                            ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                            if (select.container.getParent() != null) {
                                                v.removeView(select.container);
                                            }
                                            String native_type = select.adconfig.getString("native_type");

                                        } else if ("nativetemplate".equals(type)) {
                                            Activity activity = UP.act;
                                            ViewGroup v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                            if (select.container.getParent() != null) {
                                                v.removeView(select.container);
                                            }
                                            // The express view goes into the placement's
                                            // container, which is shown on the content view.
                                            select.container.removeAllViews();
                                            // The container was emptied just above, so repeated
                                            // get_ad calls leave one express view in it. Dismissal
                                            // in InteractionListener detaches the container again.
                                            select.container.addView(((TTNativeExpressAd) select.resp).getExpressAdView());
                                            select.container.setVisibility(View.VISIBLE);
                                            // Added last, so the ad sits above the activity's
                                            // existing content. Its ready flag is cleared only on
                                            // dismissal or render failure.
                                            v.addView(select.container);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        return;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure answers with the original request plus ret -2. A "pay" request is also
            // renamed "pay_result", with "exception" as order and orderId. If param itself is not
            // JSON, the second parse fails and no callback is made.
            e.printStackTrace();
            try {
                JSONObject json = new JSONObject(param);
                String method = json.optString("method","unknow");
                if ("pay".equals(method)) {
                    json.put("method", "pay_result");
                    json.put("order", "exception");
                    json.put("orderId", "exception");
                }
                json.put("ret",-2);
                service_callback.callback(callback,json.toString(),-2);
            } catch (Exception ee) {
            }
        }
    }

    @Override
    public void onPause(String info, final Object callback) {
    }

    @Override
    public void onResume(String info, final Object callback) {
        try {
            // Restarts the init thread only while initialisation has not finished: init_flag is 0,
            // there are no placements, and the thread still exists.
            if(init_flag==0&&ad.size()==0&&init_thread!=null){
                if(!init_thread.running)init_thread.start_loader();else init_thread.resume_loader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(String info, final Object callback) {
        try {
                // Each placement is destroyed and its loader stopped, and then the init thread is
                // stopped. The map keeps its entries and init_flag keeps its value, so a later
                // init_ad() call builds nothing.
                Iterator<Map.Entry<String, List<ADInfo>>> entries = ad.entrySet().iterator();
                while(entries.hasNext()){
                    Map.Entry<String, List<ADInfo>> next = entries.next();
                    List<ADInfo> list = next.getValue();
                    Iterator<ADInfo> placements = list.iterator();
                    while(placements.hasNext()){
                        // This local ad hides the static map inside the loop.
                        ADInfo ad = placements.next();
                        ad.destroy();
                        if (ad.loader_thread != null) ad.loader_thread.stop_loader();
                    }
                }
                if(init_thread!=null)
                init_thread.stop_loader();
                init_thread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(String info, final Object callback) {
    }

    @Override
    public void onActivityResult(String info, final Object callback) {
    }

}
