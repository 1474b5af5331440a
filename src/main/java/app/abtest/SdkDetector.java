/*
 * Probes the classpath by class name for attribution SDKs and returns the ones found, in detection
 * order, as a set of AttributionResult values, logging each find and the final list.
 */
package app.abtest;

import com.game.opsdk.utils.log.OpLogUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;

public abstract class SdkDetector {
    public static LinkedHashSet<AttributionResult> detectSdks() {
        LinkedHashSet<AttributionResult> availableSdks = new LinkedHashSet<>();
        try {
            // The AppsFlyer probe has its own try, so a missing AppsFlyer class still lets the
            // Adjust probe run.
            try {
                Class.forName("com.appsflyer.AppsFlyerLib");
                availableSdks.add(AttributionResult.APPSFLYER);
                OpLogUtil.Companion.d("SdkDetector", "AppsFlyer SDK detected");
            } catch (ClassNotFoundException ignored) {
            } catch (Exception e) {
                OpLogUtil.Companion.e("SdkDetector", "Error checking AppsFlyer availability", e);
            }
            // If this class is absent, ClassNotFoundException skips the add and is swallowed,
            // leaving only what was found earlier.
            Class.forName("com.adjust.sdk.Adjust");
            availableSdks.add(AttributionResult.ADJUST);
            OpLogUtil.Companion.d("SdkDetector", "Adjust SDK detected");
        } catch (ClassNotFoundException ignored) {
        } catch (Exception e2) {
            OpLogUtil.Companion.e("SdkDetector", "Error checking Adjust availability", e2);
        }
        ArrayList<String> sdkNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(availableSdks, 10));
        for (AttributionResult attributionResult : availableSdks) {
            sdkNames.add(attributionResult.sdkName);
        }
        OpLogUtil.Companion.d("SdkDetector", "Available SDKs: " + sdkNames);
        return availableSdks;
    }
}
