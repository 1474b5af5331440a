/*
 * Ad-details config read from the "rewarded" section of the given JSON.
 */
package p.haeg.adnetwork;

import org.json.JSONObject;

public class ChartboostRewardedAdapter extends AdDetailsConfig {

    public ChartboostRewardedAdapter(JSONObject details) {
        super(details, "rewarded");
    }
}
