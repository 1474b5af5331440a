/*
 * Records UAN failure events and uploads them later. The two report methods resolve the network
 * and mediation SDK ids to registry adapter info, build a UANData with versions and current SDK
 * state, and store it from a coroutine on the shared scope. sendPendingUanEvents fetches every
 * stored event, sends them in one request and removes them only after a successful send.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.uan.UANData
import com.mibefen.sdk.engine.features.uan.UANDataHandler
import com.mibefen.sdk.engine.features.uan.UANFailureReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal object AdapterLogger {

    @JvmStatic
    fun createOrUpdateUan(uan: UANData): Job {
        return ScopeProvider.sharedScope.launch {
            UANDataHandler.createOrUpdateUAN(uan)
        }
    }

    @JvmStatic
    fun reportFailure(
            failureReason: UANFailureReason,
            description: String = "",
            adFormat: Int = -1,
            mediation: Int = -1,
            adNetwork: Int = -1,
            ahSDKSupportRange : String = "",
    ) {
        // -1 is the default for "not given", so no registry lookup happens and that side's version
        // stays an empty string.
        val network = when {
            adNetwork != -1 -> AdSdk.valueFrom(adNetwork)
            else -> null
        }
        val mediationSdk = when {
            mediation != -1 -> AdSdk.valueFrom(mediation)
            else -> null
        }

        val mediationAdapterInfo: AdapterInfo? = mediationSdk?.let {
            AdapterRegistry.integratedAdnetworks[it]
        }

        val networkAdapterInfo: AdapterInfo? = network?.let {
            AdapterRegistry.integratedAdnetworks[it]
        }

        val mediationVersion: String = mediationAdapterInfo?.currentVersion.orEmpty()
        val networkVersion: String = networkAdapterInfo?.currentVersion.orEmpty()
        // An explicit support range wins, and an empty one falls back to the network adapter's
        // range. For example, reportFailure(reason) with all defaults stores empty mediation,
        // network and range strings.
        val adapterVersionRange: String = ahSDKSupportRange.ifEmpty {
            networkAdapterInfo?.adVersionRange.orEmpty()
        }

        // UANData is built before the launch, so the init, config and fresh-install flags reflect
        // the state at call time. Both format fields get the same adFormat value.
        AdapterLogger.createOrUpdateUan(
            uan = UANData(
                failureReason = failureReason,
                description = description,
                mediation = mediation,
                mediationVersion = mediationVersion,
                adNetwork = adNetwork,
                adNetworkVersion = networkVersion,
                ahSDKSupportRange = adapterVersionRange,
                isFreshInstall = AdSdkManager.isGeBlacklistAbsent,
                isInitDone = AdSdkManager.initState == InitializationState.InitializationSucceeded,
                isConfigLoaded = AdSdkManager.publisherConfig != null,
                adFormat = adFormat,
                presentationAdFormat = adFormat,
            ),
        )
    }


    @JvmStatic
    fun reportVersionMismatch(adNetwork : AdSdk, adFormat : AdFormat){
        val adapterInfo = AdapterRegistry.integratedAdnetworks[adNetwork]
        val adapterVersionRange: String = adapterInfo?.adVersionRange ?: ""
        val adapterVersion: String = adapterInfo?.currentVersion ?: ""
        val failureReason = UANFailureReason.VERSION_MISMATCH
        // When the network has no registry entry, the description is built from empty version and
        // range strings.
        val description = failureReason.getDescription(adNetwork.displayName, adapterVersion, adapterVersionRange)
        // adFormat is passed by position, and mediation stays -1, so only the network side is
        // resolved in reportFailure.
        reportFailure(
            failureReason,
            description,
            adFormat.id,
            adNetwork = adNetwork.id.toInt(),
            ahSDKSupportRange = adapterVersionRange
        )
    }

    @JvmStatic
    fun sendPendingUanEvents(): Job {
        return ScopeProvider.sharedScope.launch {
            val events = UANDataHandler.fetchAllUANEvents()
            // With nothing stored, the current session id is saved under prev_pimp and the job
            // ends without a network request.
            if (events.isEmpty()) {
                LocalStorage.getInstance().putString("prev_pimp", AppContext.getSessionUuid().toString())
                return@launch
            }
            EndPointRequests.send(
                    UanEventsSender<Any>(
                            uanEvents = events
                    ),
            ) { status, _, _ ->
                if (status == ResultCode.SUCCESS) {
                    // Events are removed only on SUCCESS, in a coroutine launched from the sending
                    // coroutine's scope. On any other status they stay stored and are fetched
                    // again by a later call.
                    launch {
                        UANDataHandler.removeUANEvents(events)
                    }
                }
            }
        }
    }
}
