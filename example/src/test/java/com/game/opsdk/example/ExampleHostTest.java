package com.game.opsdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.opsdk.base.OPGameNativeAPI;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LoopbackServer;

@RunWith(ExampleHost.HostRunner.class)
public class ExampleHostTest {

    private static LoopbackServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LoopbackServer.start(ExampleHost.SERVER_PORT).serveDir(new File("server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static JSONObject data(String request) {
        try {
            return new JSONObject(OPGameNativeAPI.handleRequest(request)).getJSONObject("data");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return condition.get();
    }

    @Test
    public void theAppStartsAnalyticsAbAndAdsInOrderAndEachModuleAnswers() throws Exception {
        List<String> starts = ShadowLog.getLogsForTag("OPBaseApplication").stream()
                .map(log -> log.msg.replaceAll(".*Starting ", ""))
                .filter(msg -> msg.endsWith(" initialization"))
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("OPBISDK initialization", "OpAbSdk initialization", "OpAdSdk initialization"), starts);
        assertEquals(new HashSet<>(Arrays.asList("analytics", "ab", "ad")), OPGameNativeAPI.getRegisteredModules());

        String[] requests = {
            "{\"requestId\":1,\"method\":\"analytics.getCountry\"}",
            "{\"requestId\":2,\"method\":\"ab.getIntValue\",\"params\":{\"paramKey\":\"ab_int\",\"defaultValue\":0}}",
            "{\"requestId\":3,\"method\":\"ad.isRewardedAdReady\",\"params\":{\"placementId\":\"example-rewarded\"}}"
        };
        for (String request : requests) {
            JSONObject reply = new JSONObject(OPGameNativeAPI.handleRequest(request));
            assertEquals(request, 0, reply.getInt("code"));
        }
        // The A/B groups are made on the main thread after the start.
        assertTrue(waitFor(() -> data(requests[1]).optInt("success") == 3));

        // An ad loaded through the bridge fills and its events reach the analytics upload.
        Robolectric.buildActivity(Activity.class).setup();
        OPGameNativeAPI.handleRequest("{\"requestId\":1,\"method\":\"ad.loadRewardedAd\",\"params\":{\"placementId\":\"example-rewarded\"}}");
        assertTrue(waitFor(() -> data(requests[2]).optBoolean("isReady")));
        assertTrue(waitFor(() -> server.received("/stats/v1/event/upload").stream().anyMatch(r -> r.body.contains("snail_ad_fill"))));
    }
}
