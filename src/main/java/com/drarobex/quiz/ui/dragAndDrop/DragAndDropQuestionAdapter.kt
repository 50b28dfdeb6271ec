/*
 * Binds each drag-and-drop prompt row, shown as text, an image or a tappable audio clip, next to
 * an answer slot that serves as a drop target through the supplied ClickListener. Rows are read by
 * position from both the extraModel and answer lists. All audio rows share a single MediaPlayer
 * field. It is created on a tap, prepared asynchronously from a streamed URL, and released and
 * cleared on completion or error so that the next tap builds a new one. The context field is set
 * in onCreateViewHolder and must be set before any tap or image load uses it. setClickListener
 * must be called before rows bind, since the listener is read at bind time.
 */
package com.drarobex.quiz.ui.dragAndDrop

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.imageview.ShapeableImageView
import com.drarobex.quiz.R
import com.drarobex.quiz.data.model.ExtraDataModel
import com.drarobex.quiz.data.model.QuestionDataModel
import com.drarobex.quiz.utils.GlideWrapper.GlideWrapperBuilder
import com.drarobex.quiz.utils.NetworkUtils

class DragAndDropQuestionAdapter(
    private val questionDataModel: QuestionDataModel,
    private val fragment: DragAndDropFragment
) :
    RecyclerView.Adapter<DragAndDropQuestionAdapter.DragAndDropViewHolder>() {
    /**
     * Stays null unless setClickListener is called, in which case answer slots are bound with a
     * null drag listener.
     */
    private var clickListener: ClickListener? = null
    /**
     * One player serves the whole adapter, so while it exists a tap on any audio row resumes it
     * instead of loading that row's own clip.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Assigned in onCreateViewHolder, and reading it before any holder is created throws.
     */
    lateinit var context: Context

    interface ClickListener : View.OnDragListener

    class DragAndDropViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val questionText: AppCompatTextView
        val answerText: AppCompatTextView
        val questionImage: ShapeableImageView
        val rippleView: LottieAnimationView

        init {
            questionText = view.findViewById(R.id.tvFirstQuestion)
            answerText = view.findViewById(R.id.firstAnsTV)
            questionImage = view.findViewById(R.id.ivQuestionImage)
            rippleView = view.findViewById(R.id.rippleEffect)
        }
    }

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    override fun getItemCount(): Int {
        return questionDataModel.extraModel.size
    }

    override fun onBindViewHolder(holder: DragAndDropViewHolder, position: Int) {
        try {
            val extraModel: ExtraDataModel = questionDataModel.extraModel[position]
            // The answer list is indexed like extraModel, so it needs an entry at this position,
            // and that entry must be a String. Otherwise the exception is caught at the end of the
            // method and the row is left partly bound.
            val answer = questionDataModel.answer[position] as String
            // Answer text is set only when the answer and option counts match. In that case the
            // option whose optionId equals this row's answer id supplies the text, and the slot is
            // tagged "BLANK".
            if (questionDataModel.answer.size == questionDataModel.options.size) {
                for (i in questionDataModel.options) {
                    if (i.optionId == answer) {
                        holder.answerText.text = i.optionText
                        holder.answerText.tag = "BLANK"
                    }
                }
            }
            // Drops any click handler from a previous bind, so that only audio rows respond to
            // taps.
            holder.questionImage.setOnClickListener(null)
            when (extraModel.type) {
                "audio" -> {
                    holder.questionImage.visibility = View.VISIBLE
                    holder.questionText.visibility = View.INVISIBLE
                    holder.questionImage.setImageResource(R.drawable.ic_play_drag_to_match)
                    holder.questionImage.strokeWidth = 0f
                    holder.rippleView.visibility = View.INVISIBLE
                    holder.questionImage.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The clip is streamed from a URL, so without a network the fragment
                            // shows a message and nothing plays.
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                try {
                                    if (mediaPlayer == null) {
                                        mediaPlayer = MediaPlayer()
                                        holder.rippleView.visibility = View.VISIBLE
                                        mediaPlayer?.let {
                                            it.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                                                // Releases the player and nulls the shared field so
                                                // the next tap starts over, then restores the play
                                                // icon and hides the ripple.
                                                override fun onCompletion(mp: MediaPlayer) {
                                                    mp.stop()
                                                    mp.release()
                                                    mediaPlayer = null
                                                    holder.questionImage.setImageResource(R.drawable.ic_play_drag_to_match)
                                                    holder.rippleView.t()
                                                    holder.rippleView.visibility = View.INVISIBLE
                                                }
                                            })
                                            it.setAudioAttributes(
                                                AudioAttributes.Builder()
                                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                    .build()
                                            )

                                            // The source is the audio base URL with the row's
                                            // value appended, so a value of "clip.mp3" is fetched
                                            // from the base URL followed by "clip.mp3".
                                            it.setDataSource(questionDataModel.baseUrls.audioBaseUrl.plus(extraModel.value))
                                            // prepareAsync() returns at once; the prepared
                                            // listener starts playback once the source is ready.
                                            it.setOnPreparedListener {
                                                it.start()

                                                // If start() did not leave the player playing, the
                                                // row is reset the same way as on completion.
                                                if (it.isPlaying) {
                                                    holder.rippleView.u()
                                                } else {
                                                    holder.questionImage.setImageResource(R.drawable.ic_play_drag_to_match)
                                                    holder.rippleView.t()
                                                    holder.rippleView.visibility = View.INVISIBLE
                                                }
                                            }
                                            it.prepareAsync()
                                        }
                                    } else {
                                        // With a player already present, a tap starts it again
                                        // only when it is not playing, and a tap during playback
                                        // does nothing.
                                        if (mediaPlayer!!.isPlaying) {
                                        } else {
                                            mediaPlayer?.start()
                                            holder.rippleView.visibility = View.VISIBLE
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Any failure during setup releases the player and clears the
                                    // field, so a later tap can retry from scratch.
                                    e.printStackTrace()
                                    mediaPlayer?.release()
                                    mediaPlayer = null
                                }
                            } else {
                                fragment.showMessage(context.resources.getString(R.string.unable_to_connect))
                            }
                        }
                    })
                }
                "image" -> {
                    holder.questionImage.visibility = View.VISIBLE
                    holder.questionText.visibility = View.INVISIBLE
                    // With an empty value no image load is started, though the rounded background
                    // is still applied.
                    if (extraModel.value.isNotEmpty()) {
                        val imageUrl = questionDataModel.baseUrls.imageBaseUrl + extraModel.value
                        val builder = GlideWrapperBuilder(imageUrl, holder.questionImage, context)
                        builder.placeholder(R.drawable.ic_placeholder_icon)
                        builder.error(R.drawable.ic_placeholder_icon)
                        builder.load()
                    }
                    holder.questionImage.setBackgroundResource(R.drawable.ic_rounded_bg)
                }
                else -> {
                    // Any type other than "audio" or "image" is shown as plain text.
                    holder.questionText.text = extraModel.value
                    holder.questionText.visibility = View.VISIBLE
                    holder.questionImage.visibility = View.INVISIBLE
                }
            }
            // The drop target is attached on every bind, so recycled slots always carry the
            // current listener.
            holder.answerText.setOnDragListener(clickListener)
        } catch (e: Exception) {
            // Exceptions during binding are printed and swallowed, leaving the row with whatever
            // had been set before the failure.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DragAndDropViewHolder {
        context = parent.context
        return DragAndDropViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_drag_and_drop_item, parent, false)
        )
    }
}
