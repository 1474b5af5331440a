package com.game.opsdk.example;

import static org.junit.Assert.assertEquals;

import com.game.opsdk.base.OPGameNativeAPI;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(ExampleHost.HostRunner.class)
public class ExampleHostTest {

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
        int value = 0;
        for (int i = 0; i < 100 && value != 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            value = new JSONObject(OPGameNativeAPI.handleRequest(requests[1])).getJSONObject("data").getInt("success");
        }
        assertEquals(3, value);
    }
}
