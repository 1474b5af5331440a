/*
 * Shows a dashboard of ad SDK state split into four sections, with tabs that show one section at a
 * time. start passes the SDK id as an intent extra. onCreate hands that id to the view model,
 * refreshes the data, then binds the listeners and applies the tab styles. Between onStart and
 * onStop, one collector per section flow pushes each emitted list into that section's adapter.
 * currentTab is the only selection state: tab clicks write it and renderTabs reads it.
 */
package com.mibefen.sdk.configuration.dashboard.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R
import com.mibefen.sdk.engine.AdSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import p.haeg.adnetwork.DashboardViewModel
import p.haeg.adnetwork.ScopeProvider
import p.haeg.adnetwork.SectionAdapter
import p.haeg.adnetwork.SectionType

internal class DashboardActivity : Activity() {

    /**
     * Main ViewModel for managing dashboard state and data.
     */
    private val viewModel: DashboardViewModel by lazy { DashboardViewModel() }
    /**
     * Parent of the four section collectors. It runs on a shared scope that is not tied to this
     * activity, so only the cancel in onStop ends it. onStart cancels any previous job before
     * launching, so this activity never keeps two sets of collectors.
     */
    private var job: Job? = null
    
    /**
     * Section view components grouped together.
     */
    data class SectionRecyclerAndAdapter(
        val rv: RecyclerView?,
        val adapter: SectionAdapter
    )
    
    /**
     * Lazy, so findViewById runs only after setContentView; bindClicks in onCreate is the first to
     * read it. Each section owns its own adapter. If a RecyclerView id is missing, rv is null and
     * that adapter still receives data but nothing displays it.
     */
    private val sections: Map<SectionType, SectionRecyclerAndAdapter> by lazy {
        mapOf(
            SectionType.GENERAL_INFO to SectionRecyclerAndAdapter(
                findViewById(R.id.rv_general_info_section),
                SectionAdapter()
            ),
            SectionType.MEDIATIONS to SectionRecyclerAndAdapter(
                findViewById(R.id.rv_mediations_section),
                SectionAdapter()
            ),
            SectionType.AD_NETWORKS to SectionRecyclerAndAdapter(
                findViewById(R.id.rv_ad_networks_section),
                SectionAdapter()
            ),
            SectionType.FEATURES to SectionRecyclerAndAdapter(
                findViewById(R.id.rv_features_test_section),
                SectionAdapter()
            )
        )
    }
    
    // UI components
    private val doneButton: TextView? by lazy { findViewById(R.id.btn_done) }
    /**
     * These tabs are platform-typed results of findViewById, which is why the code reaches them
     * through ?. and listOfNotNull.
     */
    private val generalInfoTab by lazy { findViewById<TextView>(R.id.tab_general_info) }
    private val mediationsTab by lazy { findViewById<TextView>(R.id.tab_mediations) }
    private val adNetworksTab by lazy { findViewById<TextView>(R.id.tab_ad_networks) }
    private val featuresTab by lazy { findViewById<TextView>(R.id.tab_features) }
    private val separator1: View? by lazy { findViewById(R.id.tab_separator1) }
    private val separator2: View? by lazy { findViewById(R.id.tab_separator2) }
    private val separator3: View? by lazy { findViewById(R.id.tab_separator3) }
    private val featuresDisclaimer: TextView? by lazy { findViewById(R.id.tv_features_test_disclaimer) }
    
    /**
     * Never written to the saved state, so a recreated activity opens on the general info tab
     * again.
     */
    private var currentTab: SectionType = SectionType.GENERAL_INFO
    
    /**
     * Binds click listeners and adapters to views.
     */
    private fun bindClicks() {
        // Finishing leads to onDestroy, which logs the dashboard info.
        doneButton?.setOnClickListener { finish() }
        
        // Initialize RecyclerViews with adapters
        sections.values.forEach { (recycler, adapter) ->
            recycler?.adapter = adapter
        }
        
        // Set up tab click listeners
        listOf(
            generalInfoTab to SectionType.GENERAL_INFO,
            mediationsTab to SectionType.MEDIATIONS,
            adNetworksTab to SectionType.AD_NETWORKS,
            featuresTab to SectionType.FEATURES
        ).forEach { (tabView, sectionType) ->
            tabView?.setOnClickListener {
                // A click only changes the selection and restyles. All four adapters keep
                // receiving data whether or not their section is shown.
                currentTab = sectionType
                renderTabs()
            }
        }
    }
    
    /**
     * Updates the UI to reflect the currently selected tab.
     */
    private fun renderTabs() {
        val tabs = listOfNotNull(generalInfoTab, mediationsTab, adNetworksTab, featuresTab)

        fun styleTabAsUnselected(tab: TextView) {
            tab.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    android.R.color.black,
                    null
                )
            )
            tab.setBackgroundResource(android.R.color.transparent)
        }

        // Every tab is reset first, and only the selected one is restyled at the end, so exactly
        // one tab ends up looking selected.
        tabs.forEach(::styleTabAsUnselected)

        fun getSelectedTab(sectionType: SectionType): TextView? {
            return when (sectionType) {
                SectionType.GENERAL_INFO -> generalInfoTab
                SectionType.MEDIATIONS -> mediationsTab
                SectionType.AD_NETWORKS -> adNetworksTab
                SectionType.FEATURES -> featuresTab
            }
        }
        
        // Only the current section's list is VISIBLE. GONE rather than INVISIBLE frees the space
        // the hidden lists would take up.
        sections.forEach { (sectionType, holder) ->
            holder.rv?.visibility = if (sectionType == currentTab) View.VISIBLE else View.GONE
        }

        featuresDisclaimer?.visibility = if (currentTab == SectionType.FEATURES) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Separator n is hidden when the current tab is the nth or (n+1)th in tab order. For
        // MEDIATIONS, separators 1 and 2 are hidden and separator 3 stays visible.
        separator1?.visibility = if (currentTab in listOf(SectionType.GENERAL_INFO, SectionType.MEDIATIONS)) View.GONE else View.VISIBLE
        separator2?.visibility = if (currentTab in listOf(SectionType.MEDIATIONS, SectionType.AD_NETWORKS)) View.GONE else View.VISIBLE
        separator3?.visibility = if (currentTab in listOf(SectionType.AD_NETWORKS, SectionType.FEATURES)) View.GONE else View.VISIBLE

        val selected = getSelectedTab(currentTab)

        selected?.let {
            it.setTextColor(
                ResourcesCompat.getColor(
                    it.resources,
                    android.R.color.white,
                    null
                )
            )
            it.setBackgroundResource(R.drawable.dashboard_selected_tab_bg)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        setContentView(R.layout.activity_dashboard)
        
        // Get mediation from intent and initialize view model
        val mediationId: Int? = intent?.getIntExtra(MEDIATION_KEY, -1)
        // A missing extra reads as -1, and a null intent also falls back to -1. The SDK must be
        // set before refreshAll loads data for it.
        viewModel.setAdSdk(AdSdk.valueFrom(mediationId ?: -1))
        
        // Initialize data and UI
        viewModel.refreshAll()
        // The listeners and adapters are bound here, then the tab styles and visibility are set
        // for the current tab.
        bindClicks()
        renderTabs()
    }

    override fun onDestroy() {
        // Called before super.onDestroy, while the view model is still usable from this activity.
        viewModel.logDashboardInfo()
        super.onDestroy()
    }
    
    override fun onStart() {
        super.onStart()
        job?.cancel()
        // Collection runs on Dispatchers.Main, so setSections always updates adapters on the UI
        // thread.
        job = ScopeProvider.instance.sharedScope.launch(Dispatchers.Main) {
        // Launch separate coroutines for each section to collect their data
        launch {
            // collectLatest drops an unfinished handler when a newer list arrives. A null list is
            // shown as an empty section.
            viewModel.mediationStates.collectLatest { states ->
                sections[SectionType.MEDIATIONS]?.adapter?.setSections(states ?: emptyList())
            }
        }

        launch {
            viewModel.appInfoStates.collectLatest { states ->
                sections[SectionType.GENERAL_INFO]?.adapter?.setSections(states ?: emptyList())
            }
        }

        launch {
            viewModel.adNetworkStates.collectLatest { states ->
                sections[SectionType.AD_NETWORKS]?.adapter?.setSections(states ?: emptyList())
            }
        }

        launch {
            viewModel.featureStates.collectLatest { states ->
                sections[SectionType.FEATURES]?.adapter?.setSections(states ?: emptyList())
            }
        }
        }
    }

    override fun onStop() {
        super.onStop()
        job?.cancel()
    }

    companion object {
        /**
         * The same key is written in start and read in onCreate.
         */
        private const val MEDIATION_KEY = "MEDIATION"

        fun start(context: Context, mediation: AdSdk) {
            val intent = Intent(context, DashboardActivity::class.java)
            intent.putExtra(MEDIATION_KEY, mediation.id)
            // Start in a new task
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
