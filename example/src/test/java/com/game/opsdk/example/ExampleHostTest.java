/*
 * Runs under HostRunner, so the app starts with its content providers and the loopback base URL,
 * and the test reuses Host's server and run loop. It first checks the start order in the
 * OPBaseApplication log and a reply from each module. It then feeds three lines to Host.run
 * through System.setIn and inspects what the server received. System.setIn must come first,
 * because run's reader thread reads System.in when it starts.
 */
package com.game.opsdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.opsdk.base.OPGameNativeAPI;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LoopbackServer;

@RunWith(ExampleHost.HostRunner.class)
public class ExampleHostTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before startServer reads it; the relative path resolves against the test run's
        // working directory.
        System.setProperty("example.server.data", "server");
        ExampleHost.Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ExampleHost.Host.stopServer();
    }

    private static JSONObject data(String request) {
        // The checked JSONException becomes an AssertionError so that data can be called inside a
        // Supplier lambda, which cannot throw checked exceptions.
        try {
            return new JSONObject(OPGameNativeAPI.handleRequest(request)).getJSONObject("data");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean waitFor(Supplier<Boolean> condition) throws InterruptedException {
        // Waits at most 400 rounds of 50 ms, about 20 seconds. Each round first runs the
        // main-looper tasks that are due, and a final check decides the result.
        for (int i = 0; i < 400 && !condition.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return condition.get();
    }

    @Test
    public void theAppStartsAnalyticsAbAndAdsInOrderAndEachModuleAnswers() throws Exception {
        // Everything up to "Starting " is cut, and only messages ending in " initialization" are
        // kept, so "x Starting OpAbSdk initialization" becomes "OpAbSdk initialization". The list
        // must match exactly, so any extra match fails the test.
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

        // The game's lines through the host: the engine starts with the A/B config's key against the loopback server,
        // each ad unit gets its own config, the rewarded unit's auto request (req_auto_t 3) comes while the game waits,
        // the engine's verdict on the checked unit reaches the stats upload, and each event is uploaded once.
        System.setIn(new ByteArrayInputStream(String.join("\n",
                "{\"requestId\":1,\"method\":\"ad.loadRewardedAd\",\"params\":{\"placementId\":\"example-rewarded\"}}",
                "{\"requestId\":2,\"method\":\"ad.loadInterstitialAd\",\"params\":{\"placementId\":\"example-checked\"}}",
                "{\"method\":\"host.wait\",\"params\":{\"seconds\":4}}").getBytes(StandardCharsets.UTF_8)));
        new ExampleHost.Host().run();
        List<LoopbackServer.Received> got = ExampleHost.Host.server.received();
        Set<String> paths = got.stream().map(r -> r.path).collect(Collectors.toSet());
        assertTrue(paths.toString(), paths.containsAll(Arrays.asList("/example-key/config.json", "/api/sdk_config/android")));
        assertTrue(got.stream().noneMatch(r -> r.path.equals("/api/event") && r.body.contains("sdk_exception")));
        String uploaded = got.stream().filter(r -> r.path.equals("/stats/v1/event/upload")).map(r -> r.body).collect(Collectors.joining());
        // Three occurrences of the quoted name split the text into four pieces, so more than three
        // pieces means at least three ad request events.
        assertTrue(uploaded.split("\"snail_ad_request\"").length > 3);
        // (?s) lets the dots cross line breaks, and [^}]* requires example-checked to appear
        // before the first closing brace after the event name.
        assertTrue(uploaded.matches("(?s).*\"adc_mibefen_(analyzed|blocked)\"[^}]*\"example-checked\".*"));
        // Every event_id found across all upload bodies must be distinct.
        List<String> ids = Pattern.compile("\"event_id\":\"([^\"]+)\"").matcher(uploaded).results().map(m -> m.group(1)).collect(Collectors.toList());
        assertEquals(ids.size(), new HashSet<>(ids).size());
    }
}
