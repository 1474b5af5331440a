/*
 * Binds one dashboard section into a RecyclerView row. The header is shown only when its text is
 * non-blank. The item container is cleared and refilled with one inflated view per InfoItem, with
 * a separator between neighbours. Each item kind gets its own layout. Switch rows flip their state
 * through the item's callback and then call the updater. Child views are looked up lazily once and
 * reused, so rebinding a recycled holder replaces all earlier item views.
 */
package p.haeg.adnetwork

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R

class SectionViewHolder(private val root: LinearLayout) : RecyclerView.ViewHolder(root) {
    /**
     * The header view may be absent from the layout, hence nullable; the items container is
     * required and throws on first use if it is missing.
     */
    private val titleView: TextView? by lazy { root.findViewById(R.id.tv_header) }
    private val itemsView: LinearLayout by lazy { root.findViewById<LinearLayout>(R.id.ll_items)!! }

    /**
     * The updater is passed through unchanged and is called only by switch rows.
     */
    fun bindSection(section: DashboardSection, updater: () -> Unit) {
        val header = section.title.getText(root.context)
        titleView?.text = header
        titleView?.visibility = if (header.isNotBlank()) View.VISIBLE else View.GONE

        bindItems(section.data, updater)
    }

    fun bindItems(items: List<InfoItem>, updater: () -> Unit) {
        val context = root.context
        itemsView.removeAllViews()

        val inflater = LayoutInflater.from(root.context)

        items.forEachIndexed { index, item ->
            when (item) {
                is InfoItem.LabelValueItem -> {
                    // Views are inflated against root with attachToRoot false, so they get root's
                    // layout params but are added to itemsView explicitly.
                    val view = LayoutInflater.from(context).inflate(R.layout.label_value_item, root, false)
                    val labelView = view.findViewById<TextView>(R.id.tv_label)!!
                    val valueView = view.findViewById<TextView>(R.id.tv_value)!!
                    labelView.text = item.label.getText(context)
                    valueView.text = item.value.getText(context)
                    itemsView.addView(view)
                }

                is InfoItem.SwitchItem -> {
                    val view =  inflater.inflate(R.layout.switch_item, root, false)
                    val title = view.findViewById<TextView>(R.id.tv_switch_title)!!
                    val description = view.findViewById<TextView>(R.id.tv_switch_description)!!
                    val switch = view.findViewById<ImageView>(R.id.iv_switch)!!

                    // The icon reflects the state at bind time only; the click handler does not
                    // redraw it, so it changes only on the next bind.
                    val checked = item.isChecked()
                    if (checked) {
                        switch.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.switch_on))
                    } else {
                        switch.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.switch_off))
                    }

                    title.text = item.title.getText(context)
                    description.text = item.description.getText(context)

                    // A click sends the negation of the current state, e.g. checked true sends
                    // false, and then calls updater.
                    view.setOnClickListener { v ->
                        item.onCheckedChange(!item.isChecked())
                        updater()
                    }
                    itemsView.addView(view)
                }

                is InfoItem.AdNetworkItem -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.ad_network_item, root, false)
                    val networkName = view.findViewById<TextView>(R.id.tv_network_name)!!
                    val sdkVersion = view.findViewById<TextView>(R.id.tv_sdk_version)!!
                    val supportedSdkVersions = view.findViewById<TextView>(R.id.tv_supported_sdk_versions)!!
                    val interstitialTimeLimit = view.findViewById<TextView>(R.id.tv_interstitial_time_limit)!!
                    val rewardedTimeLimit = view.findViewById<TextView>(R.id.tv_rewarded_time_limit)!!
                    val status = view.findViewById<TextView>(R.id.tv_status)!!

                    networkName.text = item.name
                    sdkVersion.text = context.getString(R.string.ah_sdk_version_arg, item.sdkVersion)
                    supportedSdkVersions.text = context.getString(R.string.ah_supported_sdk_versions_arg, item.supportedVersionRange)
                    // Time-limit rows are hidden for null or empty values, but their text is still
                    // formatted with that null or empty argument.
                    interstitialTimeLimit.isVisible = !item.interstitialTimeLimit.isNullOrEmpty()
                    interstitialTimeLimit.text = context.getString(R.string.ah_interstitial_time_limit_arg, item.interstitialTimeLimit)
                    rewardedTimeLimit.isVisible = !item.rewardedTimeLimit.isNullOrEmpty()
                    rewardedTimeLimit.text = context.getString(R.string.ah_rewarded_time_limit_arg, item.rewardedTimeLimit)

                    status.setTextColor(item.status.getStatusColor(context))
                    status.text = context.getString(R.string.ah_status_arg, item.status.getStatusText(context))

                    itemsView.addView(view)
                }

                is InfoItem.AdFormatItem -> {
                    // Format status reuses the label-value layout and draws a status icon in the
                    // right-hand slot of the value text.
                    val view = LayoutInflater.from(context).inflate(R.layout.label_value_item, root, false)
                    val labelView = view.findViewById<TextView>(R.id.tv_label)!!
                    val valueView = view.findViewById<TextView>(R.id.tv_value)!!
                    labelView.text = item.adFormatStatus.getIntegrationStatusText().getText(context)
                    valueView.text = item.adFormatStatus.getStatusText().getText(context)
                    valueView.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ContextCompat.getDrawable(context, item.adFormatStatus.getIconResId()),
                        null
                    )
                    itemsView.addView(view)
                }

                is InfoItem.AdFormatUnitIdsItem -> {
                    val view = LayoutInflater.from(context).inflate(R.layout.ad_unit_ids_item, root, false)
                    val labelView = view.findViewById<TextView>(R.id.tv_label)!!
                    val valueView = view.findViewById<TextView>(R.id.tv_value)!!
                    labelView.text = context.getString(R.string.ah_ad_unit_ids)
                    // The item builds its own unit-ids text from the context.
                    valueView.text = item.describeUnitIds(context)
                    itemsView.addView(view)
                }

                is InfoItem.AdFormatHeaderItem -> {
                    val view = inflater.inflate(R.layout.ad_format_header, root, false)
                    val headerText = view.findViewById<TextView>(R.id.tv_ad_format_header)!!
                    // The header shows the format's toString value as it is.
                    headerText.text = item.adFormat.toString()
                    itemsView.addView(view)
                }
            }

            // A separator follows every item except the last. For example, three items give item,
            // separator, item, separator, item, which is five child views. One item gives no
            // separator, and an empty list leaves the container empty.
            if (index != items.lastIndex) {
                val separator = LayoutInflater.from(root.context).inflate(R.layout.separator, root, false)
                itemsView.addView(separator)
            }
        }
    }
}
