/*
 * Shows one reference page with a banner image and either story text or audio controls, and plays
 * that audio from the network at normal or slowed speed. onActivityCreated reads the page model
 * from the arguments, loads the banner and picks which block to show, and the two icons route
 * through onClick to playAudio. One MediaPlayer is kept and reused between presses, and a new one
 * is built only after stopPlayback releases it, which happens on errors, in onStop and through the
 * listener interface. setPlaybackSpeed also starts the matching icon animation, and resetIcons
 * puts both icons back to their idle images.
 */
package com.drarobex.quiz.ui.referMaterial

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.drarobex.quiz.R
import com.drarobex.quiz.constant.BundleConstant
import com.drarobex.quiz.data.model.PagesDataModel
import com.drarobex.quiz.ui.BaseFragment
import com.drarobex.quiz.ui.quizStart.StartActivityViewModel
import com.drarobex.quiz.utils.GlideWrapper
import com.drarobex.quiz.utils.NetworkUtils
import kotlinx.android.synthetic.main.refer_material_native_frag_layout.*

class ReferMaterialNativeFragment : BaseFragment(),
    View.OnClickListener, ReferMaterialCallBacksListener {


    // Set in onActivityCreated. The audio code dereferences it with !!, and the icon click
    // listeners are attached only when it is non-null.
    private var pagesData: PagesDataModel? = null
    // Null until the first press and again after stopPlayback. Otherwise it holds the one player
    // that later presses reuse.
    private var mediaPlayer: MediaPlayer? = null

    @Suppress("SpellCheckingInspection")
    private val startActivityViewModel by lazy {
        ViewModelProviders
            .of(requireActivity())
            .get(StartActivityViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps the scrollbar always visible instead of letting it fade.
        scrollBar.isScrollbarFadingEnabled = false

        pagesData = (arguments)?.getParcelable(BundleConstant.PAGES_DATA)
        pagesData?.let {

            questionIV.setOnClickListener(this)
            secondSlowMediaIV.setOnClickListener(this)
            loadImage(
                it.imageBaseUrl.plus(it.imagePath),
                bannerIV,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_placeholder_icon)
            )

            // Audio takes priority over text. With storyText "abc" and an audioPath set, the
            // second check hides storyTextTV and shows imageLL. With neither set, both are hidden.
            if (it.storyText.isNullOrEmpty()) {
                storyTextTV.visibility = View.GONE
            } else {
                imageLL.visibility = View.GONE
                storyTextTV.visibility = View.VISIBLE
                storyTextTV.text = it.storyText?.trim()
            }

            if (it.audioPath.isNullOrEmpty()) {
                imageLL.visibility = View.GONE
            } else {
                storyTextTV.visibility = View.GONE
                imageLL.visibility = View.VISIBLE
            }
        }
    }

    // The same drawable serves as the loading and the error placeholder, and the wrapper is asked
    // for FIT_CENTER scaling and its DATA cache strategy before load starts.
    private fun loadImage(imageUrl: Any?, imageView: ImageView, placeHolder: Drawable?) {
        GlideWrapper.GlideWrapperBuilder(imageUrl, imageView, requireActivity()).apply {
            setPlaceholder(placeHolder)
            setErrorPlaceholder(placeHolder)
            setScaleType(GlideWrapper.ScaleType.FIT_CENTER)
            setCacheStrategy(GlideWrapper.CacheStrategy.DATA)
            load()
        }
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.secondSlowMediaIV -> playAudio(true)
            R.id.questionIV -> playAudio(false)
        }
    }

    private fun playAudio(isMediaSlow: Boolean) {
        requireContext().let { activity ->
            run {
                // When offline, a press only shows a message and leaves the player and icons
                // untouched.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    resetIcons()
                    try {
                        if (mediaPlayer == null) {
                            mediaPlayer = MediaPlayer()
                            mediaPlayer?.apply {
                                setOnCompletionListener {
                                    it.stop()
                                    resetIcons()
                                }
                                // prepareAsync() reports a stream that fails to load here, not in
                                // the catch below.
                                setOnErrorListener { _, _, _ ->
                                    stopPlayback()
                                    true
                                }
                                setDataSource(pagesData!!.audioBaseUrl + pagesData!!.audioPath)
                                // The speed is applied before prepare, as on later presses.
                                setPlaybackSpeed(isMediaSlow)
                                // prepareAsync() returns at once; this player starts whenever a
                                // prepare finishes, here and on later presses.
                                setOnPreparedListener { it.start() }
                                prepareAsync()
                            }
                        } else {
                            // A slow press always restarts from scratch, and so does a normal
                            // press while sound is playing. For example, pressing the speaker
                            // mid-playback stops and resets the player, sets the source again and
                            // replays from the start at 1x.
                            if (isMediaSlow || mediaPlayer!!.isPlaying) {
                                mediaPlayer!!.stop()
                                mediaPlayer!!.reset()
                                // reset() clears the source, so it is set again before prepare.
                                mediaPlayer!!.setDataSource(pagesData!!.audioBaseUrl + pagesData!!.audioPath)
                                setPlaybackSpeed(isMediaSlow)
                                mediaPlayer!!.prepareAsync()
                            } else if (!isMediaSlow && !mediaPlayer!!.isPlaying) {
                                // A finished player is only stopped, so it can be prepared again
                                setPlaybackSpeed(isMediaSlow)
                                mediaPlayer!!.prepareAsync()
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        // Any failure releases the player, so the next press builds a fresh one.
                        stopPlayback()
                    }
                } else {
                    showMessage(requireActivity().resources.getString(R.string.unable_to_connect))
                }
            }
        }
    }

    // Below Android M the speed is never changed, and a failure while setting it is only logged.
    // In both cases the icon animation still runs.
    private fun setPlaybackSpeed(isMediaSlow: Boolean) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isMediaSlow) {
                    // The slow rate comes from the page model's slowSpeed, and the normal path
                    // always uses 1f.
                    mediaPlayer!!.playbackParams =
                        mediaPlayer!!.playbackParams.setSpeed(pagesData!!.slowSpeed)
                } else {
                    mediaPlayer!!.playbackParams =
                        mediaPlayer!!.playbackParams.setSpeed(1f)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        playAnimation(isMediaSlow)
    }

    private fun playAnimation(isSlowMediaClick: Boolean) {

        when {
            // Only the pressed icon animates: the snail on the slow button, the speaker on the
            // play button.
            isSlowMediaClick -> {
                secondSlowMediaIV?.setAnimation(R.raw.snail)
                secondSlowMediaIV?.playAnimation()
            }
            else -> {
                questionIV.setAnimation(R.raw.speaker)
                questionIV.playAnimation()
            }
        }
    }

    private fun resetIcons() {
        questionIV?.setImageResource(R.drawable.ic_big_play_icon)
        secondSlowMediaIV?.setImageResource(R.drawable.ic_slow_media_unactive_icon)

    }

    // Part of ReferMaterialCallBacksListener, so other code can stop the audio. With no player it
    // only resets the icons. Releasing the player and nulling the field makes the next press build
    // a new one.
    override fun stopPlayback() {

        mediaPlayer?.let {
            it.stop()
            it.reset()
            it.release()
            mediaPlayer = null
        }
        resetIcons()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.refer_material_native_frag_layout, container, false)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen stops and releases the audio, so playback does not go on once the
        // fragment is no longer visible.
        stopPlayback()
        resetIcons()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
