/*
 * Shows multiple-choice text options in a RecyclerView and reports a tap on an option to the
 * OptionClick callback as that row's adapter position. Each bind first resets the view. It then
 * styles the row by whether it is selected, overrides that with the right or wrong result once the
 * answer is submitted, and finally locks disabled rows. The colors are resolved with a Context
 * that is captured when the first view holder is created.
 */
package com.drarobex.quiz.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarobex.quiz.R
import com.drarobex.quiz.data.model.OptionDataModel
import com.drarobex.quiz.utils.QuizUtil

class TextOptionsDisplayAdapter(
    mList: ArrayList<OptionDataModel>,
    mOptionClick: OptionClick
) : RecyclerView.Adapter<TextOptionsDisplayAdapter.ViewHolderAdapter>() {

    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder exists;
     * while it is null, onBindViewHolder applies no colors, backgrounds or locking.
     */
    private var context: Context? = null
    private val items = mList
    private val optionClick = mOptionClick

    /**
     * Reports adapterPosition at click time, which follows the row's current place in the list
     * rather than the position it was bound at.
     */
    inner class ViewHolderAdapter(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val textView: AppCompatTextView = itemView.findViewById(R.id.tvOption)!!

        init {
            itemView.findViewById<AppCompatTextView>(R.id.tvOption)!!
                .setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tvOption -> {
                    optionClick.onOptionClick(
                        adapterPosition
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderAdapter {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.mcq_option_display_text_view_layout, parent, false)
        return ViewHolderAdapter(
            inflater
        )
    }

    override fun onBindViewHolder(holder: ViewHolderAdapter, position: Int) {
        val model = items[position]
        holder.textView.setText(model.text)
        holder.textView.tag = model.optionId
        // Clears any check icon left on a recycled view by the row it showed before.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        // Re-enables the view, because a recycled view may still be disabled from a submitted or
        // disabled row.
        holder.textView.isEnabled = true
        context?.let {
            if (model.isSelected) {
                holder.textView.setBackgroundResource(R.drawable.ic_button_pink_border_bg)
                holder.textView.setTextColor(ContextCompat.getColor(it, R.color.ugly_purple))
            } else {
                holder.textView.setBackgroundResource(R.drawable.ic_button_gray_border_bg)
                holder.textView.setTextColor(ContextCompat.getColor(it, R.color.brownish_grey_two))
            }

            // Once the answer is submitted, show the result and lock the option
            if (model.isSubmitted) {
                // The correct option turns green with a check icon whether or not it was picked,
                // and a wrong pick turns red and shakes. For example, picking B when A is correct
                // gives A green and B red, while other options keep the gray styling set above.
                if (model.isCorrect) {
                    holder.textView.setBackgroundResource(R.drawable.ic_button_green_border_bg)
                    holder.textView.setTextColor(ContextCompat.getColor(it, R.color.true_green))
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_right_click, 0)
                } else if (model.isSelected) {
                    holder.textView.setBackgroundResource(R.drawable.ic_button_red_border_bg)
                    holder.textView.setTextColor(ContextCompat.getColor(it, R.color.red))
                    val shake: Animation = QuizUtil.loadAnimation(it, R.anim.shake_animation)
                    holder.textView.startAnimation(shake)
                }
                holder.textView.isEnabled = false
            }

            // Runs last, so a disabled model stays locked whatever its selection or submission
            // state.
            if (model.isDisabled) {
                holder.textView.isEnabled = false
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
