/*
 * Pulls AH_SDK_ variables out of an ad tag's script text into AdFilterData. It returns null when
 * tag parsing is disabled, the tag is null, or the tag lacks AH_SDK_ADV_ID.
 */
package p.haeg.adnetwork

internal object AdTagParser {

    fun parseAdTag(tag: String?): AdFilterData? {
        if (!AppConfig.blockListConfig.isAdTagParsingEnabled) return null

        val content = tag?.takeIf { it.contains("AH_SDK_ADV_ID") } ?: return null
        // Collects the AH_SDK_* variables declared in the tag as: var NAME = 'value'
        val regex = Regex("var\\s+([A-Za-z0-9_]+)\\s*=\\s*'([^']*)'")
        val foundValues = HashMap<String, String>()
        // Only single-quoted values match, and for a repeated name the last value wins. Example:
        // var AH_SDK_WIDTH = '320' stores "320" under AH_SDK_WIDTH.
        regex.findAll(content).forEach {
            val (name, value) = it.destructured
            if (name.startsWith("AH_SDK_")) {
                foundValues[name] = value
            }
        }

        // Keys are case-sensitive, so cust1 is found only as AH_SDK_cust1. Missing keys give null,
        // and non-numeric WIDTH or HEIGHT text also gives null.
        fun extract(key: String): String? = foundValues["AH_SDK_$key"]

        return AdFilterData(
            advertiserId = extract("ADV_ID"),
            adUnitId = extract("ADUNIT"),
            width = extract("WIDTH")?.toIntOrNull(),
            height = extract("HEIGHT")?.toIntOrNull(),
            lineItemId = extract("LI"),
            orderId = extract("ORDER"),
            creativeId = extract("CRID"),
            custImp = extract("cust_imp"),
            cust1 = extract("cust1"),
            cust2 = extract("cust2"),
            cust3 = extract("cust3")
        )
    }
}
