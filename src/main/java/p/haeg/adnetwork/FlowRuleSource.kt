/*
 * Supplies per-ad-format flow-rule maps keyed by AdSdk from several providers and picks one of
 * them by priority. createMap hands the source to FlowRuleResolver, which reads the priority
 * settings from AppConfig and decides whether the A/B-testing provider takes part. It then returns
 * the map of the first provider, in ascending priority order, that gives a non-null result.
 * Implementations also answer format and network checks and reload their own configuration.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.FeaturePriorityInfo

internal interface FlowRuleSource<T> {
    fun isFormatEnabled(adFormat: AdFormat): Boolean
    fun isFormatBlocked(adFormat: AdFormat): Boolean
    fun isNetworkAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean
    fun isNetworkConfigured(adFormat: AdFormat, adNetwork: AdSdk): Boolean
    fun integrationDashboardFlowRules(f: AdFormat): Map<AdSdk, T>?
    fun developerFlowRules(f: AdFormat): Map<AdSdk, T>?
    fun publisherFlowRules(f: AdFormat): Map<AdSdk, T>?
    fun abTestingFlowRules(f: AdFormat): Map<AdSdk, T>?
    fun updateConfig()

    /**
     * Default behaviour; overriding it skips the priority resolution below.
     */
    fun createMap(adFormat: AdFormat): Map<AdSdk, T>? = FlowRuleResolver.resolveFlowRules(this, adFormat)

    object FlowRuleResolver {
        fun <T> resolveFlowRules(source: FlowRuleSource<T>, adFormat: AdFormat): Map<AdSdk, T>? {
            val priorityInfo = AppConfig.instance.blockListConfig.priorityInfo
            return resolveWithAbTesting(source, priorityInfo, adFormat)
        }

        fun <T> resolveWithoutAbTesting(
            source: FlowRuleSource<T>,
            priorityInfo: FeaturePriorityInfo,
            adFormat: AdFormat
        ): Map<AdSdk, T>? {
            // The integration dashboard sits at Int.MIN_VALUE, so it is always asked first and any
            // non-null map it returns wins.
            val priorities = listOf(
                Int.MIN_VALUE to source::integrationDashboardFlowRules,
                priorityInfo.byCode to source::developerFlowRules,
                priorityInfo.byPui to source::publisherFlowRules
            )
            return resolveByPriority(source, adFormat, priorities)
        }

        fun <T> resolveWithAbTesting(
            source: FlowRuleSource<T>,
            priorityInfo: FeaturePriorityInfo,
            adFormat: AdFormat
        ): Map<AdSdk, T>? {
            // In debug mode the configured priorities are used and the A/B-testing provider is
            // left out, whatever the A/B-test state.
            if (AdSdkManager.instance.isDebugMode) {
                return resolveWithoutAbTesting(source, priorityInfo, adFormat)
            } else {
                val appConfig = AppConfig.instance
                val abTestingDisabled = !appConfig.abTestingConfig.isAbTestActive()
                if (abTestingDisabled) {
                    // With no active A/B test, a newly built FeaturePriorityInfo replaces the
                    // configured one, so the order of developer and publisher rules comes from its
                    // defaults.
                    return resolveWithoutAbTesting(
                        source,
                        FeaturePriorityInfo(),
                        adFormat
                    )
                } else {
                    val overrideJson = appConfig.abTestingConfig.getFormatConfig()
                    // A missing or empty format override falls back to the three providers with
                    // the configured priorities.
                    if (overrideJson == null || appConfig.abTestingConfig.getFormatConfig()?.length() == 0) {
                        return resolveWithoutAbTesting(source, priorityInfo, adFormat)
                    } else {
                        val priorities = listOf(
                            Int.MIN_VALUE to source::integrationDashboardFlowRules,
                            priorityInfo.byCode to source::developerFlowRules,
                            priorityInfo.byPui to source::publisherFlowRules,
                            priorityInfo.byABTesting to source::abTestingFlowRules
                        )
                        return resolveByPriority(source, adFormat, priorities)
                    }
                }
            }
        }

        // Providers are asked in ascending priority order; the first non-null result wins.
        fun <T> resolveByPriority(
            source: FlowRuleSource<T>,
            adFormat: AdFormat,
            priorities: List<Pair<Int, (AdFormat) -> Map<AdSdk, T>?>>
        ): Map<AdSdk, T>? {
            // sortedBy is stable, so equal priorities keep their list order. For example, byCode 2
            // and byPui 1 give the order dashboard, publisher, developer, and a null dashboard map
            // then lets a non-null publisher map win.
            return priorities
                .sortedBy { it.first }
                .firstNotNullOfOrNull { (_, provider) -> provider(adFormat) }
        }
    }
}
