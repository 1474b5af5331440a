/*
 * Shows dashboard sections in a RecyclerView, inflating one section_item layout per row. Every row
 * is redrawn whenever the list is replaced or a bound section reports a change through its
 * callback.
 */
package p.haeg.adnetwork

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R

class SectionAdapter : RecyclerView.Adapter<SectionViewHolder>() {
    private val sections = mutableListOf<DashboardSection>()

    fun setSections(sections: List<DashboardSection>) {
        // The sections are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter.
        this.sections.clear()
        this.sections.addAll(sections)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        // The cast requires the root of the section_item layout to be a LinearLayout.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.section_item, parent, false) as LinearLayout
        return SectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        // The callback redraws all rows, not just this one.
        holder.bindSection(sections[position]) {
            notifyDataSetChanged()
        }
    }
}
