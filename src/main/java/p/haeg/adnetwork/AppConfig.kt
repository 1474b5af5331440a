package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object AppConfig {

    @JvmStatic
    val instance: AppConfig
        get() = this

    val blockListHolder = JsonConfigReader(
        baseJsonConfig = BlockListConfig()
    )
    val blockListConfig = blockListHolder.baseJsonConfig as BlockListConfig

    val sdkConfigHolder = JsonConfigReader(
        baseJsonConfig = SDKConfig()
    )
    val sdkConfig = sdkConfigHolder.baseJsonConfig as SDKConfig

    val abTestingHolder = JsonConfigReader(
        baseJsonConfig = AbTestingConfig()
    )
    val abTestingConfig = abTestingHolder.baseJsonConfig as AbTestingConfig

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
        // Decoding runs first on the service dispatcher.
        ScopeProvider.instance.sharedScope.launch(serviceCoroutineDispatcher) {
            sdkConfig.storeDecodedData(null)
        }.invokeOnCompletion {
            ConfigSynchronizer.startConfigSyncAll(
                serviceCoroutineDispatcher = serviceCoroutineDispatcher,
                callbackCoroutineDispatcher = callbackCoroutineDispatcher,
                ahCallback = ahCallback,
                blockListConfig = blockListConfig,
                sdkConfig = sdkConfig,
                configRefresher = configRefresher,
                abTestingConfig = abTestingConfig,
                adFilterConfig = adFilterConfig
            )
        }
    }
}
