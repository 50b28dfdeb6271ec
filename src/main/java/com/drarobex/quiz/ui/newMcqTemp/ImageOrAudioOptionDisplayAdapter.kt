/*
 * Shows quiz answer options in a RecyclerView either as images or as audio play buttons, chosen by
 * comparing mType with "image" or "audio". Binding builds each row from its OptionDataModel:
 * images load from mImageBaseUrl plus fileName through GlideWrapperBuilder, and overlay
 * backgrounds and a tick reflect the selected, submitted and correct flags. A tap records the row
 * in selectedPosition, releases any player and passes the position to OptionClick. Audio streams
 * through one shared MediaPlayer from mAudioBaseUrl plus the selected option's fileName. Context
 * is captured in onCreateViewHolder, so binding and loadImage depend on that having run first.
 */
package com.drarobex.quiz.ui.newMcqTemp

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.drarobex.quiz.R
import com.drarobex.quiz.data.model.OptionDataModel
import com.drarobex.quiz.ui.adapter.OptionClick
import com.drarobex.quiz.utils.GlideWrapper.CacheStrategy
import com.drarobex.quiz.utils.GlideWrapper.GlideWrapperBuilder
import com.drarobex.quiz.utils.GlideWrapper.ScaleType
import com.drarobex.quiz.utils.NetworkUtils
import com.drarobex.quiz.utils.QuizUtil
import java.util.ArrayList

class ImageOrAudioOptionDisplayAdapter(
    private val mType: String,
    private val mList: ArrayList<OptionDataModel>,
    private val mAudioBaseUrl: String,
    private val mImageBaseUrl: String,
    private val mOptionClick: OptionClick
) :
    RecyclerView.Adapter<ImageOrAudioOptionDisplayAdapter.ViewHolderClass>() {

    private val imageType = "image"
    private val audioType = "audio"
    private var context: Context? = null
    /**
     * Holds -1 until an option is tapped, and togglePlayback does nothing while it is -1.
     */
    private var selectedPosition = -1
    /**
     * Holds the one player shared by all rows, or null when none is active; each path that
     * releases a player also sets this back to null.
     */
    private var mediaPlayer: MediaPlayer? = null

    inner class ViewHolderClass(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val mainLayout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.clMain)!!
        val tickView: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.ivRightTick)!!
        /**
         * The view is a LottieAnimationView, which extends AppCompatImageView, so it is kept under
         * that type.
         */
        val optionImage: AppCompatImageView =
            itemView.findViewById<LottieAnimationView>(R.id.ivOptionImage)!!
        val overlayView: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.ivOverlay)!!

        init {
            optionImage.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.ivOptionImage -> {
                    // The position is stored before the callback runs, so any later togglePlayback
                    // streams the option just tapped.
                    selectedPosition = adapterPosition
                    releasePlayer()
                    mOptionClick.onOptionClick(adapterPosition)
                }
            }
        }
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: ViewHolderClass, position: Int) {
        val optionObj = mList[position]

        // A type that is neither "image" nor "audio" leaves the image untouched, but the overlay
        // and submission state below still apply.
        if (mType == imageType) {
            context?.let {
                val loader = mImageBaseUrl + optionObj.fileName
                val loadingDrawable =
                    ContextCompat.getDrawable(it, R.drawable.ic_placeholder_icon)!!
                loadImage(
                    loader, loadingDrawable, holder.optionImage
                )
            }
        } else if (mType == audioType) {
            context?.let {
                val loadingDrawable =
                    ContextCompat.getDrawable(it, R.drawable.ic_big_play_icon)!!
                val errorDrawable =
                    ContextCompat.getDrawable(it, R.drawable.ic_big_play_icon)!!

                // The play icon drawable itself is passed as the loader, so Glide shows the icon
                // rather than fetching a remote file.
                loadImage(
                    loadingDrawable, errorDrawable,
                    holder.optionImage
                )

                // Playback is started from binding, so each rebind of a row with isPlaying set
                // calls togglePlayback again, and that call replaces any running player with a
                // fresh one.
                if (optionObj.isPlaying) {
                    togglePlayback()
                }

                // The 25 dp padding on every side shrinks the play icon inside its tile.
                val padding = QuizUtil.dpToPx(25, it)
                holder.optionImage.setPadding(padding, padding, padding, padding)
            }
        }

        holder.optionImage.tag = optionObj.optionId

        // This sets the base background, and the submitted branch below can replace it.
        if (optionObj.isSelected) {
            holder.overlayView.setBackgroundResource(R.drawable.ic_section_pink_overlay)
        } else {
            holder.overlayView.setBackgroundResource(R.drawable.ic_button_gray_border_bg)
        }

        // After submission, a correct option turns green with a tick whether or not it was chosen.
        // A chosen wrong option turns red, shakes and hides the tick. An unchosen wrong option
        // keeps its base background. In every submitted case the image stops taking taps.
        if (optionObj.isSubmitted) {
            if (optionObj.isCorrect) {
                holder.overlayView.setBackgroundResource(R.drawable.ic_correct_green_overlay)
                holder.tickView.visibility = View.VISIBLE
            } else if (optionObj.isSelected) {
                holder.overlayView.setBackgroundResource(R.drawable.ic_wrong_red_overlay)
                context?.let {
                    val shakeAnimation =
                        QuizUtil.loadAnimation(it, R.anim.shake_animation)
                    holder.mainLayout.startAnimation(shakeAnimation)
                }

                holder.tickView.visibility = View.GONE
            }

            holder.optionImage.isEnabled = false
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderClass {
        context = parent.context
        return ViewHolderClass(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mcq_option_display_image_and_audio_view_layout, parent, false)
        )
    }

    /**
     * The same drawable serves as both placeholder and error image, and context!! throws if no
     * view holder has been created yet.
     */
    private fun loadImage(
        loader: Any, errorPlaceholderDrawable: Drawable, imageView: AppCompatImageView?
    ) {
        imageView?.let {
            GlideWrapperBuilder(
                loader, it, context!!
            ).apply {
                setPlaceholder(errorPlaceholderDrawable)
                setErrorPlaceholder(errorPlaceholderDrawable)
                setCornerRadius(10)
                setScaleType(ScaleType.CENTER_CROP)
                setCacheStrategy(CacheStrategy.DATA)
                load()
            }
        }
    }

    /**
     * With no player, a new one is built and streaming starts. With an existing player, that
     * player is stopped and released, and the method calls itself once, which then finds
     * mediaPlayer null, so each call ends with at most one new stream.
     */
    private fun togglePlayback() {
        context?.let { con ->
            if (NetworkUtils.isNetworkAvailable(con)) {
                try {
                    if (selectedPosition != -1) {
                        val audioUrl =
                            mAudioBaseUrl + mList[selectedPosition].fileName

                        if (mediaPlayer == null) {
                            mediaPlayer = MediaPlayer()

                            // On completion the player frees itself and clears the shared field,
                            // so the next call takes the create branch.
                            mediaPlayer!!.setOnCompletionListener(object :
                                MediaPlayer.OnCompletionListener {
                                override fun onCompletion(mp: MediaPlayer?) {
                                    mp!!.stop()
                                    mp.release()
                                    mediaPlayer = null
                                }
                            })
                            // prepareAsync() reports a source that fails to load here, not in
                            // the catch below.
                            mediaPlayer!!.setOnErrorListener { mp, _, _ ->
                                mp.release()
                                // The identity check stops an older player's error from clearing a
                                // newer player that has since replaced it.
                                if (mediaPlayer === mp) mediaPlayer = null
                                mOptionClick.showMessage(con.resources.getString(R.string.unable_to_connect))
                                true
                            }

                            val currentMediaPlayer = mediaPlayer
                            currentMediaPlayer!!.setDataSource(audioUrl)
                            // prepareAsync() returns at once; playback starts once the stream at
                            // audioUrl is ready to play.
                            currentMediaPlayer.setOnPreparedListener { it.start() }
                            currentMediaPlayer.prepareAsync()
                        } else {
                            // Drop the current player and start again with a fresh one
                            mediaPlayer?.stop()
                            mediaPlayer?.release()
                            mediaPlayer = null

                            togglePlayback()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mediaPlayer?.release()
                    mediaPlayer = null
                    mOptionClick.showMessage(con.resources.getString(R.string.unable_to_connect))
                }
            } else {
                // No network means no attempt to stream, only the message.
                mOptionClick.showMessage(con.resources.getString(R.string.unable_to_connect))
            }
        }

    }

    /**
     * Exceptions from stop or release are only logged.
     */
    fun releasePlayer() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
