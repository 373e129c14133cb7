/*
 * Drives PanglePlugin under Robolectric against the stub ad SDK. Each test sets up the host state
 * through host or start, runs the main looper until the expected events arrive, and then checks
 * three things: the events pushed to UP.client, the replies given to the exec callback and the
 * plugin's static placement table. Events and replies are parsed to JSON and kept in arrival
 * order, so each test can compare the event sequence of one placement code. After each test the
 * loaders are stopped and the static state is reset, because PanglePlugin.ad, init_flag and
 * init_pangle.init_ok outlive a test.
 */
package com.eq4096.up.pangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eq4096.up.core.UP;
import com.eq4096.up.core.service;
import com.eq4096.up.init_pangle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.ObjIntConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanglePluginTest {
    /**
     * The fixtures use single quotes, which org.json's parser accepts. Each one defines a single
     * placement code with a single ad entry.
     */
    static final String INTER = "{'code':'inter','ad':[{'adtype':'interstitial','pos':'p1','adwidth':600,'adheight':900}]}";
    static final String VIDEO = "{'code':'video','ad':[{'adtype':'video','pos':'p2','rewardname':'gold','rewardcount':10}]}";
    static final String NATIVE = "{'code':'native','ad':[{'adtype':'nativetemplate','pos':'p3','adwidth':640,'adheight':320}]}";

    /**
     * Pushed events and direct replies go to separate lists, so a test can tell which path a
     * message took.
     */
    final List<JSONObject> events = new ArrayList<>();
    final List<JSONObject> replies = new ArrayList<>();
    final ObjIntConsumer<String> reply = (msg, ret) -> replies.add(parse(msg));
    PanglePlugin plugin;

    /**
     * Turns unparsable plugin output into a test failure instead of a checked exception that the
     * lambdas could not throw.
     */
    static JSONObject parse(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Does the host's part, as the example start does: activity, config, client, SDK init, plugin. */
    void host(String appid, String adConfig, boolean init) throws Exception {
        UP.act = Robolectric.buildActivity(Activity.class).setup().get();
        // pangle_params is stored as a string, because init_pangle reads it with optString and
        // parses it again.
        service.config = new JSONObject().put("pangle_params",
                new JSONObject().put("appid", appid).put("ad_config", new JSONArray(adConfig)).toString());
        UP.client = (ObjIntConsumer<String>) (msg, ret) -> events.add(parse(msg));
        // With init false, init_ok stays false; onResumeRetriesInitAtOnce uses this to check that
        // the plugin builds nothing before the SDK is up.
        if (init) init_pangle.init(UP.act);
        plugin = new PanglePlugin();
    }

    /**
     * Failed loads also report "ready", with ret -2, so readyEvents counts every placement that
     * reports, whether it failed or not.
     */
    void start(String adConfig, int readyEvents) throws Exception {
        host("5001121", adConfig, true);
        idleUntil(() -> count("ready") >= readyEvents);
    }

    /** Runs the main looper, for at most about two seconds, until the condition holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so a condition that already holds costs no
        // sleep. 200 rounds of 10 ms bound the wait, and a condition that never holds falls
        // through to the assertions instead of hanging.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs the posts queued during the final round, or any that were queued when
        // the condition was true from the start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    long count(String event) {
        return events.stream().filter(e -> event.equals(e.optString("event"))).count();
    }

    List<String> names(String code) {
        List<String> out = new ArrayList<>();
        // Each entry is the event name with its ret appended: "ready" with ret -2 gives "ready-2".
        // optInt gives 0 when ret is missing.
        for (JSONObject e : events) if (code.equals(e.optString("code"))) out.add(e.optString("event") + e.optInt("ret"));
        return out;
    }

    /**
     * Reads the plugin's static table directly; the tests index it in the order of the ad array in
     * the config.
     */
    static ADInfo placement(String code, int i) {
        return PanglePlugin.ad.get(code).get(i);
    }

    ViewGroup content() {
        return UP.act.findViewById(android.R.id.content);
    }

    @After
    public void stopThreads() throws Exception {
        // The loader threads are reachable only through the table, so they are stopped before it
        // is cleared; each join waits at most a second.
        for (List<ADInfo> list : PanglePlugin.ad.values()) for (ADInfo one : list) stop(one.loader_thread);
        if (plugin != null) stop(plugin.init_thread);
        PanglePlugin.ad.clear();
        // Resetting both flags makes the next test's host setup start from an uninitialised plugin
        // and SDK.
        PanglePlugin.init_flag = 0;
        init_pangle.init_ok = false;
    }

    /**
     * Some placements have no loader_thread (startWithBadPlacements expects none for an entry
     * without adwidth), so null is skipped.
     */
    static void stop(LoadThread t) throws InterruptedException {
        if (t == null) return;
        t.stop_loader();
        t.join(1000);
    }

    @Test
    public void startReportsReadyForEachPlacement() throws Exception {
        start("[" + INTER + "," + VIDEO + "," + NATIVE + "]", 3);
        assertEquals(1, PanglePlugin.init_flag);
        assertEquals(List.of("ready0"), names("inter"));
        assertEquals(List.of("ready0"), names("video"));
        assertEquals(List.of("ready0"), names("native"));
        assertTrue(placement("inter", 0).ready && placement("video", 0).ready && placement("native", 0).ready);
    }

    @Test
    public void startWithBadPlacements() throws Exception {
        // Entry 0 has an empty pos, so the stub loader fails with 40006. Entry 1 lacks adwidth and
        // gets no loader. Entry 2 loads. That makes two ready events, one failed and one good.
        start("[{'code':'a','ad':[{'adtype':'interstitial','pos':'','adwidth':1,'adheight':1},"
                + "{'adtype':'interstitial','pos':'p','adheight':1},"
                + "{'adtype':'interstitial','pos':'p','adwidth':1,'adheight':1}]}]", 2);
        JSONObject failed = events.stream().filter(e -> e.optInt("ret") == -2).findFirst().get();
        assertEquals(-2, failed.getInt("ret"));
        assertEquals("ready", failed.getString("event"));
        assertEquals("code=40006;message=code id is empty", failed.getString("error"));
        assertFalse(placement("a", 0).ready);
        assertFalse(placement("a", 1).ready);
        assertNull(placement("a", 1).loader_thread);
        assertTrue(placement("a", 2).ready);
        // Exactly two events, which shows that entry 1 reports nothing at all.
        assertEquals(2, events.size());
    }

    @Test
    public void getInfo() throws Exception {
        host("5001121", "[]", true);
        JSONObject info = new JSONObject(plugin.getInfo());
        assertEquals("PANGLE", info.getString("name"));
        assertEquals("[\"get_ad\",\"has_ad\"]", info.getJSONArray("support").toString());
        assertEquals("[\"interstitial\",\"video\",\"native\",\"nativeward\",\"nativetemplate\"]",
                info.getJSONArray("supporttype").toString());
    }

    @Test
    public void hasAdRepliesWhenReady() throws Exception {
        start("[" + INTER + "]", 1);
        // has_ad on a ready placement replies 0 through the given callback and stores that
        // callback on the chosen placement.
        plugin.exec("{'method':'has_ad','type':'interstitial','code':'inter'}", reply);
        assertEquals(1, replies.size());
        assertEquals(0, replies.get(0).getInt("ret"));
        assertEquals("inter", replies.get(0).getString("code"));
        assertSame(reply, placement("inter", 0).callback);
    }

    @Test
    public void hasAdNeverPicksCountZero() throws Exception {
        // Entry 0 has count 0 and entry 1 has no count. All twenty has_ad calls must land on entry
        // 1, which shows as req staying null on entry 0; twenty calls give any pick of entry 0
        // many chances to show up.
        start("[{'code':'c','ad':[{'adtype':'interstitial','pos':'p','adwidth':1,'adheight':1,'count':0},"
                + "{'adtype':'interstitial','pos':'p','adwidth':1,'adheight':1}]}]", 2);
        for (int i = 0; i < 20; i++) plugin.exec("{'method':'has_ad','type':'interstitial','code':'c'}", reply);
        assertEquals(20, replies.size());
        assertNull(placement("c", 0).req);
        assertNotNull(placement("c", 1).req);
    }

    @Test
    public void badRequestsReplyMinusTwo() throws Exception {
        start("[" + INTER + "]", 1);
        // A missing code, an unsupported method and unparsable input: the first two reply -2 and
        // the last gets no reply at all, hence two replies.
        plugin.exec("{'method':'has_ad','type':'interstitial'}", reply);
        plugin.exec("{'method':'pay','type':'video','item':'x'}", reply);
        plugin.exec("not json", reply);
        assertEquals(2, replies.size());
        // The reply echoes the request's fields in their order, with ret added.
        assertEquals("{\"method\":\"has_ad\",\"type\":\"interstitial\",\"ret\":-2}", replies.get(0).toString());
        JSONObject pay = replies.get(1);
        assertEquals("pay_result", pay.getString("method"));
        assertEquals("exception", pay.getString("order"));
        assertEquals("exception", pay.getString("orderId"));
        assertEquals("x", pay.getString("item"));
        assertEquals(-2, pay.getInt("ret"));
    }

    @Test
    public void nothingReadyWakesLoadersAndHasAdRepliesMinusTwo() throws Exception {
        // The only entry has an empty pos, so its load fails at start. has_ad then finds nothing
        // ready, replies -2 and wakes the loader, whose second failure gives the second "ready-2".
        start("[{'code':'c','ad':[{'adtype':'interstitial','pos':'','adwidth':1,'adheight':1}]}]", 1);
        plugin.exec("{'method':'has_ad','type':'interstitial','code':'c'}", reply);
        idleUntil(() -> count("ready") >= 2);
        assertEquals(List.of("ready-2", "ready-2"), names("c"));
        // get_ad with nothing ready sends no reply, and has_ad on an unknown code replies -2, so
        // there are two replies in all.
        plugin.exec("{'method':'get_ad','type':'interstitial','code':'c'}", reply);
        plugin.exec("{'method':'has_ad','type':'interstitial','code':'none'}", reply);
        assertEquals(2, replies.size());
        assertEquals("{\"method\":\"has_ad\",\"type\":\"interstitial\",\"code\":\"c\",\"ret\":-2}", replies.get(0).toString());
        assertEquals(-2, replies.get(1).getInt("ret"));
    }

    @Test
    public void getAdInterstitialShowsClosesAndReloads() throws Exception {
        // get_ad answers through events only. The stub plays the interstitial through to its close
        // at once, then the loader loads again and reports a new ready.
        start("[" + INTER + "]", 1);
        plugin.exec("{'method':'get_ad','type':'interstitial','code':'inter'}", reply);
        idleUntil(() -> count("ready") >= 2);
        assertEquals(List.of("ready0", "show0", "finish0", "close0", "ready0"), names("inter"));
        assertEquals("interstitial", events.get(1).getString("type"));
        assertTrue(placement("inter", 0).ready);
        assertTrue(replies.isEmpty());
    }

    @Test
    public void getAdVideoRewardsAndReloads() throws Exception {
        start("[" + VIDEO + "]", 1);
        plugin.exec("{'method':'get_ad','type':'video','code':'video'}", reply);
        idleUntil(() -> count("ready") >= 2);
        assertEquals(List.of("ready0", "show0", "finish0", "reward0", "close0", "ready0"), names("video"));
        // Index 3 is the reward event, after ready, show and finish; its data carries the
        // fixture's reward name and count.
        JSONObject data = events.get(3).getJSONObject("data");
        assertTrue(data.getBoolean("verify"));
        assertEquals(10, data.getInt("count"));
        assertEquals("gold", data.getString("name"));
        assertEquals(0, data.getInt("errcode"));
    }

    @Test
    public void getAdNativeTemplateShowsExpressView() throws Exception {
        start("[" + NATIVE + "]", 1);
        plugin.exec("{'method':'get_ad','type':'nativetemplate','code':'native'}", reply);
        // The stub view sends show from onAttachedToWindow, so waiting for show means the
        // container has been added to the content view.
        idleUntil(() -> count("show") >= 1);
        ADInfo one = placement("native", 0);
        View express = ((TTNativeExpressAd) one.resp).getExpressAdView();
        assertSame(content(), one.container.getParent());
        assertEquals(View.VISIBLE, one.container.getVisibility());
        assertSame(one.container, express.getParent());
        // 640 is the fixture's adwidth, passed on as the slot's accepted size and from there to
        // the view's layout width.
        assertEquals(640, express.getLayoutParams().width);
        express.performClick();
        ((TTNativeExpressAd.AdInteractionListener) one.listen).onAdDismiss();
        // The click comes from the stub view's click listener. The stub has no dismiss path, so
        // onAdDismiss is called on the listener directly; after it the container leaves the
        // content view and the placement is no longer ready.
        assertEquals(List.of("ready0", "show0", "click0", "close0"), names("native"));
        assertEquals("nativetemplate", events.get(3).getString("type"));
        assertNull(one.container.getParent());
        assertFalse(one.ready);
    }

    @Test
    public void reloadWakesEveryLoader() throws Exception {
        // Entry 0 loads and entry 1, with an empty pos, fails. A get_ad with event "reload" makes
        // both loaders run again, which gives three ready events in all.
        start("[{'code':'n','ad':[{'adtype':'nativetemplate','pos':'p','adwidth':1,'adheight':1},"
                + "{'adtype':'nativetemplate','pos':'','adwidth':1,'adheight':1}]}]", 2);
        plugin.exec("{'method':'get_ad','type':'nativetemplate','code':'n','event':'reload'}", reply);
        idleUntil(() -> count("ready") >= 3);
        List<String> names = names("n");
        // The loaders report from separate threads in no fixed order, hence the sort; "ready-2"
        // sorts before "ready0" because '-' is below '0'.
        names.sort(null);
        assertEquals(List.of("ready-2", "ready-2", "ready0"), names);
        assertTrue(replies.isEmpty());
    }

    @Test
    public void nativeTemplateRenderFailureIsNotReady() throws Exception {
        // adwidth 0 makes the stub's render fail. host is used instead of start because no ready
        // event is expected; the failure arrives as a show event with ret -2.
        host("5001121", "[{'code':'n','ad':[{'adtype':'nativetemplate','pos':'p','adwidth':0,'adheight':320}]}]", true);
        idleUntil(() -> count("show") >= 1);
        assertEquals(List.of("show-2"), names("n"));
        // This error string puts msg before code, the reverse of the load error's layout.
        assertEquals("msg=accepted size is not positive;code=106", events.get(0).getString("error"));
        assertFalse(placement("n", 0).ready);
    }

    @Test
    public void onDestroyHidesEveryContainer() throws Exception {
        // The native container is visible after get_ad. onDestroy must hide it and the
        // interstitial's container as well.
        start("[" + INTER + "," + NATIVE + "]", 2);
        plugin.exec("{'method':'get_ad','type':'nativetemplate','code':'native'}", reply);
        assertEquals(View.VISIBLE, placement("native", 0).container.getVisibility());
        plugin.onDestroy("", null);
        assertEquals(View.GONE, placement("native", 0).container.getVisibility());
        assertEquals(View.GONE, placement("inter", 0).container.getVisibility());
    }

    @Test
    public void onResumeRetriesInitAtOnce() throws Exception {
        // Without an SDK init, a full idle of about two seconds loads nothing and leaves the table
        // empty.
        host("5001121", "[" + INTER + "]", false);
        idleUntil(() -> false);
        assertTrue(events.isEmpty());
        assertTrue(PanglePlugin.ad.isEmpty());
        // Once init has succeeded, onResume leads to the first ready event within the wait.
        init_pangle.init(UP.act);
        plugin.onResume("", null);
        idleUntil(() -> count("ready") >= 1);
        assertEquals(List.of("ready0"), names("inter"));
    }

    @Test
    public void initPangleNeedsAnAppId() throws Exception {
        // An empty app id makes the stub's init fail, so init_ok stays false. A second host call
        // with a non-empty id sets it.
        host("", "[]", true);
        assertFalse(init_pangle.init_ok);
        host("5001121", "[]", true);
        assertTrue(init_pangle.init_ok);
    }
}
