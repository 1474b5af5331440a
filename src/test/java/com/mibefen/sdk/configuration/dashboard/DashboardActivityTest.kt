/*
 * Opens the engine's dashboard the way an app would and checks its tabs under Robolectric. The
 * test points the engine's endpoints at a fresh loopback server, initializes the engine and
 * registers a custom network adapter. It then takes the intent that openDashboard started and
 * builds DashboardActivity from it. Each tab is read by collecting the text of every TextView
 * under its list after the main looper and background work have settled. The last step clicks the
 * block-all switch row and expects the engine's primary flag to flip.
 */
package com.mibefen.sdk.configuration.dashboard

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R
import com.mibefen.sdk.adapter.AdQualityAdNetworkProperties
import com.mibefen.sdk.adapter.AdQualityAdNetworkProtocol
import com.mibefen.sdk.adapter.CustomAdNetworkAdapter
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.dashboard.ui.DashboardActivity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p.haeg.adnetwork.AdSdkManager
import p.haeg.adnetwork.EndPointRequests
import stubs.server.LoopbackServer

/** The dashboard as an app opens it through MibeFen: the engine's state, its tabs and a test switch. */
@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    /**
     * Each test instance gets its own server, which is stopped after the test.
     */
    private val server = LoopbackServer.start()

    @After
    fun stop() = server.stop()

    /**
     * Collects text depth-first in child order; views that are not TextViews add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * Runs at most 100 rounds of 50 ms looper time plus 50 ms of real sleep, about 5 s of real
     * time, and returns early once the condition holds. It never fails on timeout, so the
     * assertions that follow do that.
     */
    private fun settle(until: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun showsEngineStateSwitchesTabsAndTogglesASwitch() {
        val app = RuntimeEnvironment.getApplication()
        EndPointRequests.baseUrl = server.baseUrl()
        MibeFen.initialize(app, AHSdkConfiguration("test-key"))
        // The app's own adapter for a custom network registers it with the engine.
        object : CustomAdNetworkAdapter {
            override fun getCustomAdNetworkAdSdk() = AdSdk.VIBER_EXCHANGE
            override fun getAdapterVersion() = "1.0"
        }.initAdQualityService(object : AdQualityAdNetworkProtocol {
            override fun getWinningBid(mediationAdUnitId: String, adFormat: AdFormat, mediationObject: Any): AdQualityAdNetworkProperties = TODO()
            override fun onAdBlockedCleanCache(mediationAdUnitId: String, adFormat: AdFormat, mediationObject: Any, adNetworkUnitId: String, creativeId: String) {}
            override fun adNetworkAdapterName(adFormat: AdFormat) = ""
            // This version is what the networks tab later shows as "SDK version: 7.1".
            override fun getAdNetworkVersion() = "7.1"
        })
        MibeFen.openDashboard(app, AdSdk.MAX)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()

        val general = activity.findViewById<RecyclerView>(R.id.rv_general_info_section)!!
        settle { texts(general).contains("2.34.0") }
        val shown = texts(general).toMutableList()
        // The RecyclerView binds only the rows it lays out, so it is scrolled to position 2 and
        // the texts seen before and after the scroll are merged.
        general.scrollToPosition(2)
        settle { texts(general).contains("Initialization State") }
        shown += texts(general)
        // Once initialize has run, the engine is never shown as not initialized.
        assertTrue(shown.toString(), shown.contains("2.34.0") && shown.contains("Initialization State"))
        assertFalse(shown.toString(), shown.contains("NotInitialized"))

        activity.findViewById<View>(R.id.tab_ad_networks)!!.performClick()
        val networks = activity.findViewById<ViewGroup>(R.id.rv_ad_networks_section)!!
        settle { texts(networks).contains("VIBER_EXCHANGE") }
        assertTrue(texts(networks).toString(), texts(networks).containsAll(listOf("VIBER_EXCHANGE", "SDK version: 7.1")))

        activity.findViewById<View>(R.id.tab_features)!!.performClick()
        val features = activity.findViewById<ViewGroup>(R.id.rv_features_test_section)!!
        settle { texts(features).isNotEmpty() }
        // Opening the features tab hides the general list and shows the features list.
        assertEquals(View.GONE, general.visibility)
        assertEquals(View.VISIBLE, features.visibility)

        // The value before the click is kept, so the check holds whatever state the engine started
        // in.
        val blockAll = AdSdkManager.isPrimaryFlagSet
        // Walks up from the switch title through its parents to the first clickable view, the row
        // that takes the click.
        val blockAllRow = generateSequence(activity.findViewById<View>(R.id.tv_switch_title)!!) { it.parent as? View }
            .first { it.isClickable }
        blockAllRow.performClick()
        assertEquals(!blockAll, AdSdkManager.isPrimaryFlagSet)
    }
}
