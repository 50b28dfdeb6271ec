/*
 * Flattens a list of sections into RecyclerView rows: a header row for each section, then one row
 * per child. The rows list maps each adapter position to a section index and a child index, and -1
 * marks a header. getItemViewType, onCreateViewHolder and onBindViewHolder all read that mapping.
 * Subclasses only create and bind the two holder kinds.
 */
package com.drarobex.onboarding.utils.sectionRecyclerView

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over sections: each section gives one header row followed by one row per
 * child item. Subclasses make and bind the two kinds of holders.
 */
abstract class SectionRecyclerViewAdapter<S : Section<C>, C, SVH : RecyclerView.ViewHolder, CVH : RecyclerView.ViewHolder>(
    protected val mContext: Context,
    private var sectionItemList: List<S>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Row position to (section index, child index); child index -1 marks the header. */
    private val rows = ArrayList<Pair<Int, Int>>()

    /**
     * Builds the mapping as soon as the adapter exists.
     */
    init {
        buildRows()
    }

    private fun buildRows() {
        rows.clear()
        sectionItemList.forEachIndexed { sectionIndex, section ->
            rows.add(Pair(sectionIndex, -1))
            // A section whose child list is null gets only its header row.
            val children = section.getChildItems() ?: emptyList()
            for (childIndex in children.indices) rows.add(Pair(sectionIndex, childIndex))
        }
    }

    /**
     * Swaps in the new sections, rebuilds the mapping and then redraws every row.
     */
    fun notifyDataChanged(sections: List<S>) {
        sectionItemList = sections
        buildRows()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        if (rows[position].second == -1) VIEW_TYPE_SECTION else VIEW_TYPE_CHILD

    override fun getItemCount(): Int {
        // Rebuilds on each count, so child lists changed in place are picked up at the next layout
        // pass.
        buildRows()
        return rows.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_SECTION) onCreateSectionViewHolder(parent, viewType)
        else onCreateChildViewHolder(parent, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Sections A with two children and B with none give the rows (0,-1), (0,0), (0,1), (1,-1).
        // Position 2 therefore binds child 1 of section A.
        val (sectionIndex, childIndex) = rows[position]
        val section = sectionItemList[sectionIndex]
        if (childIndex == -1) {
            // The cast relies on onCreateSectionViewHolder having made the holder for this header
            // view type.
            onBindSectionViewHolder(holder as SVH, sectionIndex, section)
        } else {
            // Passes the section index as groupPosition and the index within that section as
            // childPosition.
            onBindChildViewHolder(holder as CVH, sectionIndex, childIndex, section.getChildItems()[childIndex])
        }
    }

    abstract fun onCreateSectionViewHolder(sectionViewGroup: ViewGroup, viewType: Int): SVH

    abstract fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): CVH

    abstract fun onBindSectionViewHolder(sectionViewHolder: SVH, position: Int, header: S?)

    abstract fun onBindChildViewHolder(childViewHolder: CVH, groupPosition: Int, childPosition: Int, model: C?)

    companion object {
        const val VIEW_TYPE_SECTION = 1
        const val VIEW_TYPE_CHILD = 2
    }
}
