/*
 * Shows each ExtraDataModel as a coloured text row in a RecyclerView and passes taps on weakly
 * scored words to an OnWordClickListener.
 */
package com.drarobex.quiz.worldReading.adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.drarobex.quiz.R
import com.drarobex.quiz.data.model.ExtraDataModel
import com.drarobex.quiz.data.model.Words

class SpeedWordReadingAdaptor(
    private val context: Context,
    private val items: ArrayList<ExtraDataModel>,
    var clickListener : OnWordClickListener,
    private val threshold : Int

    ) : RecyclerView.Adapter<SpeedWordReadingAdaptor.ViewHolderClass>() {

    inner class ViewHolderClass(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int
    {
        return items.size
    }

    /**
     * Each bind sets the text and colour and installs a new click listener, which reads items[m]
     * at tap time.
     */
    override fun onBindViewHolder(holder: ViewHolderClass, m: Int) {
        holder.itemView.findViewById<AppCompatTextView>(R.id.textTV)!!.text = items[m].text
        holder.itemView.findViewById<AppCompatTextView>(R.id.textTV)!!.setTextColor(items[m].color)
        holder.itemView.setOnClickListener {
            // only words scored below the threshold react to clicks
            val word = items[m].words
            // The raw score is compared without rounding, so with threshold 60 a score of 59.6 is
            // clickable here even though SpannableStringUtil rounds it to 60. Items without a
            // Words entry ignore taps.
            if(word != null && word.score < threshold) {
                clickListener.onWordClick(word)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderClass {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // lets the layout params resolve.
        return ViewHolderClass(LayoutInflater.from(context).inflate(R.layout.speed_word_recording_text_view, parent, false))
    }

    interface OnWordClickListener {
        fun onWordClick(word: Words)
    }
}
