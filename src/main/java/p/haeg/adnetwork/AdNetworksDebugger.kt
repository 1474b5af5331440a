/*
 * Builds a fixed-width text table of the integrated ad network adapters and writes it in one call
 * to MibeFenLog.info. The header carries the SDK version, two config values, the primary flag, the
 * API key and, when the Unity mediation class can be loaded, the Unity version. Rows follow,
 * sorted by the AdSdk name. appendCell centres each value inside its column and closes it with a
 * pipe, relying on appendSpaces emitting one more space than its count.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.unity.mediation.AHUnityMediators
import java.util.concurrent.ConcurrentHashMap

object AdNetworksDebugger {

    /**
     * Orders entries by the AdSdk name string, so rows come out alphabetically rather than in the
     * map's hash order.
     */
    private class SdkNameComparator : Comparator<MutableMap.MutableEntry<AdSdk, AdapterInfo>> {
        override fun compare(
            o1: MutableMap.MutableEntry<AdSdk, AdapterInfo>,
            o2: MutableMap.MutableEntry<AdSdk, AdapterInfo>
        ): Int = compareValues(o1.key.name, o2.key.name)
    }

    fun printDebugTable(integratedAdnetworks: ConcurrentHashMap<AdSdk, AdapterInfo>) {

        // The class check comes first, so AHUnityMediators is touched only when it can be loaded.
        // Otherwise the Unity line is left out entirely, and a null version prints as N/A.
        val unityVersion = if (AdUtils.isClassLoadable("com.mibefen.unity.mediation.AHUnityMediators")) {
            "\n" +
                "                         |##########            Unity Version - ${AHUnityMediators.getUnityVersion() ?: "  N/A  "}              ##########|"
        } else {
            ""
        }

        // associate keeps the iteration order of the sorted list, and the LinkedHashMap copy below
        // keeps that same order for the rows.
        val sortedMap: Map<AdSdk, AdapterInfo> = integratedAdnetworks.entries
            .sortedWith(SdkNameComparator())
            .associate { it.toPair() }

        val sortedIntegratedAdNetworks: MutableMap<AdSdk, AdapterInfo> = LinkedHashMap(sortedMap)

        val stringBuilder = StringBuilder()
        stringBuilder.append(
            " \n" +
                "                  \n" +
                "                         +--------------------------------------------------------------------+\n" +
                "                         |##########                    MIBEFEN                    ##########|\n" +
                "                         |##########             AD NETWORKS DEBUGGER               ##########|\n" +
                "                         |##########             SDK Version - 2.34.0               ##########|\n" +
                "                         |##########           Config - ${AppConfig.sdkConfigHolder.getStringOrDefault("config_js", "")}, ${AppConfig.sdkConfigHolder.getString("config_ts")}          ##########|" +
                unityVersion +
                "\n" +
                "                         |##########       Is Debug With Block All - ${AdSdkManager.isPrimaryFlagSet}          ##########|\n" +
                "                         |########## API KEY - ${AppContext.getApiKey()} ##########|\n" +
                "                         +--------------------------------------------------------------------+\n" +
                "     +--------------------------------------------------------------------------------------------------------+\n" +
                "     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n" +
                "     ----------------------------------------------------------------------------------------------------------",
        )
        // Each cell width equals the space between pipes in the matching header column (25, 21,
        // 32, 23), so a row lines up with the header as long as its values fit.
        sortedIntegratedAdNetworks.forEach { (key, value) ->
            stringBuilder.append("\n     |")
            appendCell(key.getDisplayLabel(), 25, stringBuilder)
            appendCell(value.currentVersion, 21, stringBuilder)
            appendCell(value.adVersionRange, 32, stringBuilder)
            appendCell(value.adapterStatus.toString(), 23, stringBuilder)
        }

        MibeFenLog.info(
            stringBuilder
                .append("\n" + "     +--------------------------------------------------------------------------------------------------------+")
                .append("\n  ")
                .toString()
        )
    }

    /**
     * Centres tableItem in tableItemLength columns, then writes a pipe. For width 25 and "AMAZON"
     * (6 chars), diff is 19 and padding is 9. That gives 9 spaces, the label, 8 + 1 spaces, one
     * extra space for the odd diff, then "|", so 25 characters come before the pipe. A value
     * longer than its column gets no leading padding and pushes the rest of the row to the right.
     */
    private fun appendCell(tableItem: String, tableItemLength: Int, stringBuilder: StringBuilder) {
        val paddingSpaces = (tableItemLength - tableItem.length) / 2

        appendSpaces(stringBuilder, paddingSpaces - 1)
        stringBuilder.append(tableItem)
        appendSpaces(stringBuilder, paddingSpaces - 2)
        stringBuilder.append(" ")

        // Integer division drops the odd space of an odd difference, and this puts it back on the
        // right.
        if ((tableItemLength - tableItem.length) % 2 != 0) {
            stringBuilder.append(" ")
        }

        stringBuilder.append("|")
    }

    // Appends count + 1 spaces; nothing for a negative count
    private fun appendSpaces(stringBuilder: StringBuilder, count: Int) {
        for (i in 0..count) {
            stringBuilder.append(" ")
        }
    }
}
