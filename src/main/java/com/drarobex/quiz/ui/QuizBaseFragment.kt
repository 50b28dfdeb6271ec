/*
 * Base fragment for quiz screens that plays one remote audio clip at a time, keeps the Lottie
 * views showing playback state, styles action buttons as active or inactive, loads images through
 * GlideWrapper and caches view lookups. The playAudio method files the caller's animation views by
 * role through putAnimationViews and resets them. It then builds a MediaPlayer whose prepared
 * listener sets the speed and starts the animations and the sound. Its completion and error
 * listeners reset the animations and drop the player. The view cache is emptied in onDestroyView,
 * so lookups after the layout is recreated find the new views.
 */
package com.drarobex.quiz.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.drarobex.quiz.R
import com.drarobex.quiz.constant.BundleConstant
import com.drarobex.quiz.utils.GlideWrapper
import com.drarobex.quiz.utils.NetworkUtils
import com.drarobex.quiz.utils.QuizUtil
import com.drarobex.quiz.utils.SoundUtil

open class QuizBaseFragment : BaseFragment() {

    /**
     * The single player shared by playAudio, its listeners and releaseMediaPlayer. It is null
     * whenever no clip is loaded, and playAudio uses that to choose between building a new player
     * and tearing down the old one first.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Maps a role key to its animation view. Each put replaces the earlier view for that key, so
     * stopAnimations and setAnimationsEnabled reach only the latest view registered for each role.
     */
    private val animationViews = hashMapOf<String, LottieAnimationView>()
    /**
     * Created on first lookup and emptied by clearViewCache.
     */
    private var viewCache: HashMap<Int, View?>? = null


    /**
     * The full-speed view is filed under SOUND_AUDIO_KEY when layoutShowing is true and under
     * PLAY_AUDIO_KEY otherwise, which decides the idle icon that stopAnimations gives it. The slow
     * view always goes under SLOW_AUDIO_KEY, and a null view leaves the existing entry for its
     * role untouched.
     */
    private fun putAnimationViews(
        layoutShowing: Boolean,
        fullAnimationView: LottieAnimationView?,
        slowAnimationView: LottieAnimationView?
    ) {
        slowAnimationView?.let { animationViews.put(BundleConstant.SLOW_AUDIO_KEY, it) }

        if (layoutShowing) {
            fullAnimationView?.let { animationViews.put(BundleConstant.SOUND_AUDIO_KEY, it) }
        } else {
            fullAnimationView?.let { animationViews.put(BundleConstant.PLAY_AUDIO_KEY, it) }
        }

    }

    /**
     * Playback params exist from API 23, so below that the speed stays unchanged. Any exception,
     * including one raised when no player exists, is printed and swallowed.
     */
    private fun setPlaybackSpeed(speed: Float) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer?.playbackParams =
                    mediaPlayer?.playbackParams?.setSpeed(speed)!!
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Enables or disables the layout and each direct child, and resets both label and tag to the
     * check string. Enabled gives pink with white text; disabled gives gray and hides the icon,
     * which this method never shows again. The loop dereferences btnLayout, so it must not be
     * null.
     */
    protected fun updateCheckButton(
        context: Context,
        flag: Boolean,
        btnLayout: LinearLayout?,
        btnText: TextView?,
        btnIcon: ImageView?
    ) {
        if (btnLayout != null)
            btnLayout.isEnabled = flag
        btnLayout?.isClickable = flag
        for (i in 0 until btnLayout!!.childCount) {
            btnLayout?.getChildAt(i)?.isEnabled = flag
            btnLayout?.getChildAt(i)?.isClickable = flag
        }
        btnText?.text = context.getString(R.string.check_text)
        btnText?.tag = context.getString(R.string.check_text)
        if (flag) {
            btnLayout?.background =
                ContextCompat.getDrawable(context, R.drawable.ic_pink_solid_button)
            btnText?.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            btnLayout?.background =
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_gray_button_un_active
                )
            btnText?.setTextColor(ContextCompat.getColor(context, R.color.greyish_two))
            btnIcon?.visibility = View.GONE
        }
    }

    /**
     * Behaves like updateCheckButton but uses the caller's text, and it tints the icon white or
     * gray instead of hiding it.
     */
    protected fun updateButtonState(
        context: Context,
        flag: Boolean,
        btnLayout: LinearLayout?,
        btnText: TextView?,
        btnIcon: ImageView?,
        text: String
    ) {
        if (btnLayout != null) btnLayout.isEnabled = flag
        btnLayout?.isClickable = flag
        for (i in 0 until btnLayout!!.childCount) {
            btnLayout?.getChildAt(i)?.isEnabled = flag
            btnLayout?.getChildAt(i)?.isClickable = flag
        }
        btnText?.text = text
        btnText?.tag = text
        if (flag) {
            btnLayout?.background =
                ContextCompat.getDrawable(context, R.drawable.ic_pink_solid_button)
            btnText?.setTextColor(ContextCompat.getColor(context, R.color.white))
            btnIcon?.setColorFilter(ContextCompat.getColor(context, R.color.white))
        } else {
            btnLayout?.background = ContextCompat.getDrawable(
                context,
                R.drawable.ic_gray_button_un_active
            )
            btnText?.setTextColor(ContextCompat.getColor(context, R.color.greyish_two))
            btnIcon?.setColorFilter(ContextCompat.getColor(context, R.color.greyish_two))
        }
        // Runs only when the cached arrow view exists and is GONE or INVISIBLE. It then attaches
        // the bottom_to_top animation to the arrow and makes btnIcon visible. If the layout has no
        // ivArrowIcon, getCachedView returns null and this block is skipped.
        if (getCachedView(R.id.ivArrowIcon) != null && ((getCachedView(R.id.ivArrowIcon) as AppCompatImageView).visibility == View.GONE
                    || (getCachedView(R.id.ivArrowIcon) as AppCompatImageView).visibility == View.INVISIBLE)
        ) {
            val animation = QuizUtil.loadAnimation(
                requireContext(),
                R.anim.bottom_to_top
            )
            (getCachedView(R.id.ivArrowIcon) as AppCompatImageView?)?.animation = animation
            btnIcon?.visibility = View.VISIBLE
        }
    }

    /**
     * Sets isEnabled on whichever of the three role views are registered, and skips any role not
     * registered yet.
     */
    protected fun setAnimationsEnabled(enabled: Boolean) {
        animationViews?.let {
            if (it.containsKey(BundleConstant.PLAY_AUDIO_KEY))
                it[BundleConstant.PLAY_AUDIO_KEY]?.isEnabled = enabled
            if (it.containsKey(BundleConstant.SLOW_AUDIO_KEY))
                it[BundleConstant.SLOW_AUDIO_KEY]?.isEnabled = enabled
            if (it.containsKey(BundleConstant.SOUND_AUDIO_KEY))
                it[BundleConstant.SOUND_AUDIO_KEY]?.isEnabled = enabled
        }
    }

    /**
     * Uses the same drawable as placeholder and error image, with no corner rounding, fit-center
     * scaling and the DATA cache strategy. Nothing happens when imageView is null.
     */
    protected fun loadImage(source: Any, imageView: ImageView?, drawable: Drawable?) {
        imageView?.let {
            val builder = GlideWrapper.GlideWrapperBuilder(source, imageView, requireActivity())
            builder.setPlaceholder(drawable)
            builder.setErrorPlaceholder(drawable)
            builder.setCornerRadius(0)
            builder.setScaleType(GlideWrapper.ScaleType.FIT_CENTER)
            builder.setCacheStrategy(GlideWrapper.CacheStrategy.DATA)
            builder.load()
        }

    }

    /**
     * Without a network connection, only a message is shown and nothing plays. If a player already
     * exists, it is stopped, reset, released and dropped, and the call repeats to build a fresh one, so only
     * one clip plays at a time.
     */
    protected fun playAudio(
        layoutShowing: Boolean,
        enableSpeedVol: Boolean,
        audioUrl: String,
        speed: Float,
        slowVol: LottieAnimationView? = null,
        fullVol: LottieAnimationView? = null
    ) {
        // Registering before stopAnimations means the new views are also reset to their idle icons
        // before playback begins.
        putAnimationViews(layoutShowing, fullVol, slowVol)
        stopAnimations()
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer()

                    // On completion the player is stopped and released and the field is cleared,
                    // so the next call builds a fresh player.
                    mediaPlayer?.setOnCompletionListener {
                        stopAnimations()
                        it.stop()
                        it.release()
                        mediaPlayer = null
                    }
                    // Returning true marks the error as handled. The identity check clears the
                    // field only if it still refers to this player.
                    mediaPlayer?.setOnErrorListener { mp, _, _ ->
                        stopAnimations()
                        mp.release()
                        if (mediaPlayer === mp) mediaPlayer = null
                        true
                    }

                    mediaPlayer?.setDataSource(audioUrl)
                    // For example, speed 0.75 with enableSpeedVol false plays at 1.0, and with it
                    // true plays at 0.75.
                    mediaPlayer?.setOnPreparedListener {
                        if (enableSpeedVol) {
                            setPlaybackSpeed(speed)
                        } else {
                            setPlaybackSpeed(1f)
                        }

                        SoundUtil.playAnimations(slowVol, fullVol)
                        it.start()
                    }
                    // prepareAsync() returns at once; playback starts when the URL source is ready.
                    mediaPlayer?.prepareAsync()
                } else {
                    // The recursive call sees a null player and takes the build branch, so it
                    // recurses only one level.
                    mediaPlayer?.stop()
                    mediaPlayer?.reset()
                    mediaPlayer?.release()
                    mediaPlayer = null
                    playAudio(
                        layoutShowing,
                        enableSpeedVol,
                        audioUrl,
                        speed,
                        slowVol,
                        fullVol
                    )
                }

            } catch (e: Exception) {
                // Any setup failure, such as setDataSource rejecting the URL, releases the player
                // and clears the field.
                e.printStackTrace()
                mediaPlayer?.release()
                mediaPlayer = null
            }

        } else {
            showMessage(requireActivity().resources.getString(R.string.unable_to_connect))
        }
    }

    /**
     * Cancels and pauses each registered view and restores the idle icon for its role: big play,
     * inactive slow, or sound play.
     */
    protected fun stopAnimations() {
        animationViews?.let {
            if (it.containsKey(BundleConstant.PLAY_AUDIO_KEY)) {
                it[BundleConstant.PLAY_AUDIO_KEY]?.let { it1 ->
                    it1.cancelAnimation()
                    it1.pauseAnimation()
                    it1.setImageResource(R.drawable.ic_big_play_icon)
                }
            }
            if (it.containsKey(BundleConstant.SLOW_AUDIO_KEY)) {
                it[BundleConstant.SLOW_AUDIO_KEY]?.let { it1 ->
                    it1.cancelAnimation()
                    it1.pauseAnimation()
                    it1.setImageResource(R.drawable.ic_slow_media_unactive_icon)
                }
            }
            if (it.containsKey(BundleConstant.SOUND_AUDIO_KEY)) {
                it[BundleConstant.SOUND_AUDIO_KEY]?.let { it1 ->
                    it1.cancelAnimation()
                    it1.pauseAnimation()
                    it1.setImageResource(R.drawable.ic_sound_play_icon)
                }
            }
        }
    }

    /**
     * After this, stopAnimations and setAnimationsEnabled affect no views until playAudio
     * registers new ones.
     */
    protected fun clearAnimationViews() {
        animationViews?.clear()
    }

    protected fun releaseMediaPlayer() {
        try {
            mediaPlayer?.apply {
                stop()
                reset()
                release()
            }
            mediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view, or finds it once in the fragment's view and stores it. It returns
     * null before the view exists or after it is destroyed. A missing id stores null, so that id
     * is searched again on every call.
     */
    open fun getCachedView(viewID: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val cachedView: View? = viewCache!![viewID]
        if (cachedView == null) {
            view ?: return null
            viewCache!![viewID] = requireView().findViewById(viewID)
            return viewCache!![viewID]
        }
        return cachedView
    }

    /**
     * Clearing after the view is destroyed keeps views from the old layout from being returned
     * later.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
