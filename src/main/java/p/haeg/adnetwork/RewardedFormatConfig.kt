/*
 * Exoplayer configuration read from the JSON's "rewarded" section.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class RewardedFormatConfig(obj: JSONObject) : ExoplayerConfig(obj, "rewarded")
