package p.haeg.adnetwork

import android.content.Context
import com.mibefen.sdk.R
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sealed class representing a UI component for displaying ad adapter information.
 * Used to define different row types in the UI, such as labels, switches, or headers.
 */
sealed class InfoItem {
    /**
     * Converts the info item to a JSONObject for serialization.
     * Default implementation returns an empty JSONObject.
     *
     * @param context Context used to resolve texts.
     * @return JSONObject representation of the item.
     */
    open fun toJson(context: android.content.Context): JSONObject {
        // Subclasses without their own override, such as any row type that only displays,
        // serialize as an empty object with no "title" or "value" keys.
        return JSONObject()
    }
    /**
     * Represents a simple label-value row in the UI.
     *
     * @property label The text source for the label.
     * @property value The text source for the value.
     */
    data class LabelValueItem(val label: TextSource, val value: TextSource) : InfoItem() {
        /**
         * Every row serialized through this method uses the same two keys, "title" and "value", so
         * rows of different kinds read alike in the output.
         */
        override fun toJson(context: android.content.Context): JSONObject {
            return JSONObject().apply {
                put("title", label.getText(context))
                put("value", value.getText(context))
            }
        }
    }

    /**
     * Represents a row with a toggle switch in the UI.
     *
     * @property title The text source for the switch label.
     * @property description The text source for the switch description.
     * @property isChecked Function returning the current checked state.
     * @property onCheckedChange Function called when the switch state changes.
     */
    data class SwitchItem(
        val title: TextSource,
        val description: TextSource,
        val isChecked: () -> Boolean,
        val onCheckedChange: (Boolean) -> Unit
    ) : InfoItem() {
        override fun toJson(context: android.content.Context): JSONObject {
            // The switch is exported as a plain label-value row, with the state read at call time
            // through isChecked and mapped to an AhState text.
            return LabelValueItem(title, AhState.create(isChecked()).value).toJson(context)
        }
    }

    /**
     * Represents a header row for an ad format in the UI.
     *
     * @property adFormat The ad format for the header.
     */
    data class AdFormatHeaderItem(val adFormat: AdFormat) : InfoItem() {
        override fun toJson(context: android.content.Context): JSONObject {
            return JSONObject().apply {
                // Headers have no value of their own; the empty string keeps the "value" key
                // present so every row carries both keys.
                put("title", adFormat.toString())
                put("value", "")
            }
        }
    }

    /**
     * Represents a row with integration status for an ad format in the UI.
     *
     * @property adFormatStatus The integration status for the ad format.
     */
    data class AdFormatItem(val adFormatStatus: IntegrationStatus) : InfoItem() {
        override fun toJson(context: android.content.Context): JSONObject {
            return LabelValueItem(adFormatStatus.getIntegrationStatusText(), adFormatStatus.getStatusText()).toJson(context)
        }
    }

    /**
     * Represents a row that lists ad unit IDs for an ad format in the UI.
     *
     * @property unitIDs The list of ad unit IDs.
     */
    data class AdFormatUnitIdsItem(val unitIDs: List<String>) : InfoItem() {
        override fun toJson(context: android.content.Context): JSONObject {
            return JSONObject().apply {
                put("title", "Monitored Ad Unit IDs")
                // The IDs go out as a JSON array, not as the joined text from describeUnitIds; an
                // empty list gives an empty array.
                put("value", JSONArray().apply { unitIDs.forEach { put(it) } })
            }
        }

        /**
         * Describes the list of unit IDs for display in the UI.
         *
         * @param context Context used to resolve the no-data text.
         * @return A formatted string of unit IDs or a no-data message.
         */
        fun describeUnitIds(context: Context): String =
            if (unitIDs.isEmpty()) {
                context.getString(R.string.ah_ad_unit_no_data)
            } else {
                // A blank line between IDs, so a list of two IDs renders as "a\n\nb".
                unitIDs.joinToString("\n\n")
            }
    }

    /**
     * Represents a row with ad network information in the UI.
     *
     * @property name Ad SDK name.
     * @property sdkVersion Ad SDK version.
     * @property supportedVersionRange Supported version range for the adapter.
     * @property interstitialTimeLimit Interstitial time limit.
     * @property rewardedTimeLimit Rewarded video time limit.
     * @property status Ad adapter status.
     */
    data class AdNetworkItem(
        val name: String,
        val sdkVersion: String,
        val supportedVersionRange: String,
        val interstitialTimeLimit: String?,
        val rewardedTimeLimit: String?,
        val status: AdapterStatus
    ) : InfoItem() {
        override fun toJson(context: android.content.Context): JSONObject {
            return JSONObject().apply {
                put("name", name)
                put("type", "network_info")
                put("version", sdkVersion)
                put("supported_versions", supportedVersionRange)
                put("status", status.getStatusText(context))
                // A null time limit is passed straight into the format string, where String.format
                // renders it as "null".
                put("rewardedTimeLimit", context.getString(R.string.ah_rewarded_time_limit_arg, rewardedTimeLimit))
                put("interstitialTimeLimit", context.getString(R.string.ah_interstitial_time_limit_arg, interstitialTimeLimit))
            }
        }
    }
}
