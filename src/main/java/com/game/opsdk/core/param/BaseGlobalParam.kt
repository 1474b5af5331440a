/*
 * Holds process-wide attribution and A/B test values as mutable fields, and fills some of them
 * lazily from OpSPUtils storage. Each getter returns the in-memory value when it is already set.
 * Otherwise it reads the stored entry, caches it into the field and returns it. Any exception
 * falls back to a default.
 */
package com.game.opsdk.core.param

import com.game.opsdk.utils.OpSPUtils

object BaseGlobalParam {
    var SP_KEY_CHANNEL: String = "op_appsFlyer_channelName_data"

    var SP_KEY_CAMPAIGN: String = "op_appsFlyer_campaign_data"

    var SP_AB_GROUP_ID: String = "opsdk_ab_group_id"

    var abTestGroup: String = ""

    var abtestGroupId: String = ""

    var abtestAllTag: String = ""

    var abTestID: String = ""

    var userAbtest: String = ""

    var adTestGroup: String = ""

    var mibefenKey: String = ""

    var mibefenVoiceSwitch: String = ""

    var mibefenMaterialSwitch: String = ""


    var campaign: String = ""

    var installSource: String = "GooglePlay"

    var channelName: String = "af_organic"

    var attributionBackTag: Boolean = false

    var adSdkVersion: String = "1.2.0"


    /**
     * Returns true once the flag is set or the stored attribution key exists. A true result is
     * latched into attributionBackTag, so later calls skip storage. Only the key's presence is
     * checked, not its value.
     */
    fun getAttributionBack(): Boolean {
        try {
            if (attributionBackTag) {
                return true
            }

            if (OpSPUtils.getInstance().contains("op_appsFlyer_attribution_data")) {
                attributionBackTag = true
                return true
            }
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * An empty campaign means it is not loaded yet. A stored non-empty value is cached. A missing
     * or empty one returns "" without caching, so storage is read again on the next call.
     */
    fun getCampaignName(): String {
        try {
            if (campaign.isNotEmpty()) {
                return campaign
            }

            var campaignName = OpSPUtils.getInstance().getString(SP_KEY_CAMPAIGN, "")

            campaignName?.let {
                if (it.isNotEmpty()) {
                    campaign = it
                    return campaign
                }
            }
        } catch (e: Exception) {
        }

        return ""

    }

    /**
     * The "af_organic" default, compared ignoring case, marks the value as not loaded. For
     * example, a channelName of "AF_Organic" still triggers a storage read, and a stored "media_x"
     * becomes the cached channel.
     */
    fun getChannel(): String {
        try {
            if (!channelName.equals("af_organic", true)) {
                return channelName
            }

            var channlName = OpSPUtils.getInstance().getString(SP_KEY_CHANNEL, "")

            channlName?.let {
                if (it.isNotEmpty()) {
                    channelName = it
                    return channelName
                }
            }
        } catch (e: Exception) {
        }

        return "af_organic"

    }


    /**
     * The group id is stored as an Int, with -1 meaning absent. For example, a stored 7 is cached
     * as "7", while -1 returns "" and leaves the field empty.
     */
    fun getGroupId(): String {
        try {
            if (abtestGroupId.isNotEmpty()) {
                return abtestGroupId
            }

            var grouId = OpSPUtils.getInstance().getInt(SP_AB_GROUP_ID, -1)

            if (grouId == -1) {
                return ""
            } else {
                abtestGroupId = grouId.toString()
            }

            return abtestGroupId

        } catch (e: Exception) {
        }
        return ""
    }


}
