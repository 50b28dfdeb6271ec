/*
 * Lists the available video languages in a RecyclerView, one text row per VideoListModel, and
 * reports taps to a listener by position. The separator line is hidden under the last row so the
 * list ends without a trailing divider.
 */
package com.drarobex.onboarding.ui.verifySchoolCode

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarobex.onboarding.databinding.SelectLanguageAdaptorLayoutBinding
import com.drarobex.onboarding.model.VideoListModel

class SelectLanguageDialogAdaptor(private val mList: ArrayList<VideoListModel>,
                                  private val selectedLanguageListener: SelectedLanguageListener) : RecyclerView.Adapter<SelectLanguageDialogAdaptor.ViewHolderClass>() {


    inner class ViewHolderClass(val view: SelectLanguageAdaptorLayoutBinding):
        RecyclerView.ViewHolder(view.root)

    /**
     * Receives the index into mList of the tapped row.
     */
    interface SelectedLanguageListener {
        fun onLanguageSelected(position: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderClass {
        return ViewHolderClass(
            SelectLanguageAdaptorLayoutBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolderClass, position: Int) {
        val item = mList[position]
        holder.view.tvLanguageText.text = item.language

        holder.view.tvLanguageText.setOnClickListener {
            // The position is captured at bind time, so it matches mList as long as the list is
            // not changed without a rebind.
            selectedLanguageListener.onLanguageSelected(position)
        }

        // With 3 items, position 2 hides the divider and positions 0 and 1 show it. The else
        // branch is needed because recycled rows keep their previous visibility.
        if (mList.size -1 == position) {
            holder.view.dividerLine.visibility = View.GONE
        } else {
            holder.view.dividerLine.visibility = View.VISIBLE
        }
    }

    override fun getItemCount() = mList.size
}
