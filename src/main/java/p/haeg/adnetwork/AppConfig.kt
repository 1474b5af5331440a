/*
 * Creates four JSON-backed configs, each wrapped in a JsonConfigReader, and exposes each one both
 * as its holder and as its concrete type. initConfigs first restores the stored SDK config on the
 * service dispatcher. It then hands all four configs and the script loader to ConfigSynchronizer.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object AppConfig {

    @JvmField
    val instance: AppConfig = this

    val blockListHolder = JsonConfigReader(
        baseJsonConfig = BlockListConfig()
    )
    /**
     * Cast back from its holder; it must stay below the holder because object properties
     * initialize top to bottom, and the same applies to the three casts below.
     */
    val blockListConfig = blockListHolder.baseJsonConfig as BlockListConfig

    val sdkConfigHolder = JsonConfigReader(
        baseJsonConfig = SdkConfigRepository()
    )
    val sdkConfig = sdkConfigHolder.baseJsonConfig as SdkConfigRepository

    val abTestingHolder = JsonConfigReader(
        baseJsonConfig = AbTestManager()
    )
    val abTestingConfig = abTestingHolder.baseJsonConfig as AbTestManager

    val adFilterHolder = JsonConfigReader(
        baseJsonConfig = AdFilterConfig()
    )
    val adFilterConfig = adFilterHolder.baseJsonConfig as AdFilterConfig

    val configRefresher = WrapperScriptLoader()

    fun initConfigs(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ResultListener
    ) {
        ScopeProvider.instance.sharedScope.launch(serviceCoroutineDispatcher) {
            sdkConfig.storeDecodedData(null)
        }.invokeOnCompletion {
            ConfigSynchronizer.startConfigSync(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
                blockListConfig,
                sdkConfig,
                configRefresher,
                abTestingConfig,
                adFilterConfig
            )
        }
    }
}
