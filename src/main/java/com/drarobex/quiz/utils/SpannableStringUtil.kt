/*
 * Builds styled text from a passage so that low-scoring words from an audio scoring result stand
 * out. getSpannableString checks each scored word: if its rounded score is under the threshold and
 * its trimmed text is found in the passage, that match gets clickable, underline, red and bold
 * spans. Tapping a marked word passes it and the result's text to the OnWrongWordClickListener
 * given to the constructor.
 */
package com.drarobex.quiz.utils

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.drarobex.quiz.data.model.AudioDataEntity
import com.drarobex.quiz.data.model.Words

import kotlin.math.roundToInt

class SpannableStringUtil(var clickListener: OnWrongWordClickListener) {


    fun getSpannableString(audioDataEntity : AudioDataEntity, content: String,context: Context,threshold : Int): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(content)

        // If either the word list or the text is null, the passage comes back unstyled, still
        // wrapped in the builder.
        if (audioDataEntity.words != null && audioDataEntity.text != null) {
            audioDataEntity.words?.forEach { words ->
                var s1 = words.text.trim()
                // Scores are rounded before the comparison: with threshold 60, a score of 59.4
                // becomes 59 and is marked, while 59.5 becomes 60 and is not. Only the first
                // occurrence is matched, so a word that appears twice is styled at its first
                // position only.
                if (words.score.roundToInt() < threshold && content.indexOf(s1) >= 0) // score below threshold marks a wrong word
                {
                    val hoverSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            words?.let {
                                clickListener.onWrongWordClick(it, audioDataEntity.text)
                            }
                        }
                    }
                    // An empty trimmed word passes the indexOf check at index 0, so each span is
                    // guarded to keep zero-length spans off the start.
                    if (s1.isNotEmpty()) {
                        ssb.setSpan(
                            hoverSpan,
                            content.indexOf(s1),
                            content.indexOf(s1) + s1.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    if (s1.isNotEmpty()) {
                        ssb.setSpan(
                            UnderlineSpan(),
                            content.indexOf(s1),
                            content.indexOf(s1) + s1.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    // This colour span is INCLUSIVE_EXCLUSIVE, so text inserted exactly at the
                    // start of the range also turns red.
                    if (s1.isNotEmpty()) {
                        ssb.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(context, android.R.color.holo_red_dark)),
                            content.indexOf(s1),
                            content.indexOf(s1) + s1.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    if (s1.isNotEmpty()) {
                        ssb.setSpan(
                            StyleSpan(Typeface.BOLD),
                            content.indexOf(s1),
                            content.indexOf(s1) + s1.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
        return ssb
    }

    /**
     * title receives the scoring result's text, which may be null.
     */
    interface OnWrongWordClickListener {
        fun onWrongWordClick(word: Words, title: String?)
    }
}
