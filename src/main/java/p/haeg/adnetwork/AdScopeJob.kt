package p.haeg.adnetwork

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Wraps the listener already set on the ad so paid events pass through here first and are then
 * forwarded to it.
 */
internal class AdScopeJob(
    private var listenerSupplier: (() -> OnPaidEventListener?)?,
    private var listenerSetter: ((OnPaidEventListener?) -> Unit)?,
    private val scope: CoroutineScope?,
    private var eventBus: EventBus?,
    private var revenueSyncer: RevenueCollector? = null
) : OnPaidEventListener {

    /**
     * Captured before init installs this object, so it holds the listener that was there before,
     * not this one.
     */
    private var paidEventListener: OnPaidEventListener? = listenerSupplier?.invoke()

    init {
        listenerSetter?.invoke(this)
    }

    override fun onPaidEvent(adValue: AdValue) {
        runSafely {
            // Hand the revenue to the syncer, or publish it on the event bus when there is none
            val revenueJson = JSONObject()
            // Micros to units: 1_500_000 micros gives 1.5.
            revenueJson.put("revenue", adValue.valueMicros.toDouble() / 1_000_000)
            revenueJson.put("currency", adValue.currencyCode)
            revenueJson.put("precision", adValue.precisionType.toString())

            // The event bus is used only when there is no syncer; the two paths never both fire.
            revenueSyncer?.emitRevenue(revenueJson) ?: run {
                eventBus?.run {
                    publish(AdEventType2.ON_REVENUE_EXTRACTED, revenueJson)
                }
            }

            // If scope is null nothing is launched, so the original listener is called directly
            // and the same release steps run here.
            scope?.launch(Dispatchers.Main) {
                paidEventListener?.onPaidEvent(adValue)
            }?.invokeOnCompletion {
                // Without a syncer, give the original listener back and release everything
                if (revenueSyncer == null) {
                    // Restoring the earlier listener detaches this wrapper, so a syncer-less
                    // wrapper handles one paid event.
                    listenerSetter?.invoke(paidEventListener)
                    clear()
                }
            } ?: run {
                paidEventListener?.onPaidEvent(adValue)
                if (revenueSyncer == null) {
                    listenerSetter?.invoke(paidEventListener)
                    clear()
                }
            }
        }
    }

    fun notifyCreated(isCreated: Boolean) {
        revenueSyncer?.emitCreated(isCreated)
    }

    /**
     * Safe to call repeatedly; every field it touches ends null.
     */
    fun clear() {
        listenerSupplier = null
        listenerSetter = null
        paidEventListener = null
        eventBus = null
        revenueSyncer?.release()
        revenueSyncer = null
    }
}
