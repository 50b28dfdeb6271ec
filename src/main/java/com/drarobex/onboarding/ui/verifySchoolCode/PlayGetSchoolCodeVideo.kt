/*
 * Shows a full-screen, non-cancelable dialog that streams an HLS video from the URL passed in its
 * arguments. Once the view is created, the player is built, attached to the layout's player view,
 * and drives a progress bar through its state listener. releasePlayer frees the player and
 * dismisses the dialog. It runs on the close button, at playback end, on errors and in onStop. The
 * binding exists only between onCreateView and onDestroyView, so getBinding must not be called
 * outside that window.
 */
package com.drarobex.onboarding.ui.verifySchoolCode

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.drarobex.notes.commons.clevertapAnalytics.OnBoardCleverTapEventConstant
import com.drarobex.notes.commons.constant.BundleConstants
import com.drarobex.onboarding.R
import com.drarobex.onboarding.databinding.PlayGetSchoolCodeVideoBinding
import com.drarobex.onboarding.utils.CommonUtils

class PlayGetSchoolCodeVideo : DialogFragment() {

    private var mediaUrl: String? = null
    private var player: SimpleExoPlayer? = null
    private var binding: PlayGetSchoolCodeVideoBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaUrl = arguments?.getString(BundleConstants.mediaUrl)
        // Back press and outside taps cannot close the dialog. It closes through releasePlayer
        // instead.
        isCancelable = false;
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullDialogStyle)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PlayGetSchoolCodeVideoBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the binding stops the fragment from holding views after they are destroyed.
        // After this, getBinding throws.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // The window size is set here because the dialog window exists by onStart. MATCH_PARENT on
        // both axes makes the player fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen ends playback for good: the player is released and the dialog
        // dismissed, not paused to resume later.
        releasePlayer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sendAnalyticsEvent(OnBoardCleverTapEventConstant.onboardingSchoolCodeHowVideoPageView)
        dialog?.window?.attributes?.windowAnimations = R.style.StreakDialogAnimation
        if (dialog != null && dialog!!.window != null) dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        playVideo()
        getBinding().btnClose.setOnClickListener { releasePlayer() }
    }

    /**
     * Force-unwraps the binding, so it throws NullPointerException if called before onCreateView
     * or after onDestroyView.
     */
    private fun getBinding() = binding!!

    private fun hideProgressBar() {
        getBinding().progressBar.visibility = View.GONE
    }

    private fun playVideo() {
        // With no mediaUrl argument nothing is built, and the dialog stays open until it is
        // closed.
        mediaUrl?.let { url ->
            try {
                showProgressBar()
                // Any exception thrown while building the source or the player is handled by the
                // catch below, which shows an error and dismisses.
                val videoSource = HlsMediaSource
                    .Factory(DefaultHttpDataSourceFactory())
                    .createMediaSource(Uri.parse(url))
                player = SimpleExoPlayer.Builder(requireActivity()).build()
                player?.also {videoPlayer ->
                    videoPlayer.setMediaSource(videoSource)
                    videoPlayer.prepare()
                    videoPlayer.playWhenReady = true
                    getBinding().pvPlayVideo.player = videoPlayer
                    videoPlayer.addListener(object: Player.EventListener {
                        // Buffering shows the spinner and ready hides it. Reaching the end
                        // releases the player, which also closes the dialog. Other states are
                        // ignored.
                        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                            when(playbackState) {
                                Player.STATE_BUFFERING -> {
                                    showProgressBar()
                                }
                                Player.STATE_READY -> {
                                    hideProgressBar()
                                }
                                Player.STATE_ENDED -> {
                                    hideProgressBar()
                                    releasePlayer()
                                }
                            }
                        }

                        override fun onPlayerError(error: ExoPlaybackException) {
                            // On an error the spinner is shown, a snackbar reports the failure,
                            // and the dialog is dismissed.
                            showProgressBar()
                            showErrorMessage()
                            releasePlayer()
                        }
                    })
                }
            } catch (e: Exception) {
                showProgressBar()
                showErrorMessage()
                releasePlayer()
            }
        }
    }

    private fun showProgressBar() {
        getBinding().progressBar.visibility = View.VISIBLE
    }

    private fun showErrorMessage() {
        CommonUtils.showSnackbar(
            getBinding().clMain,
            CommonUtils.getErrorMessageOrDefault(requireContext(), requireActivity().getString(R.string.something_went_wrong))
        )
    }

    /**
     * Once player is null, later calls skip the teardown and go straight to dismissal. Exceptions
     * are only printed.
     */
    private fun releasePlayer() {
        try {
            player?.also { videoPlayer ->
                videoPlayer.pause()
                videoPlayer.stop()
                videoPlayer.release()
                player = null
            }
            // dismissAllowingStateLoss is used because this can run from onStop, after state may
            // already be saved, where a plain dismiss could throw.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendAnalyticsEvent(eventName: String) {
        // Reports the event with no extra properties.
        CommonUtils.trackEvent(requireContext(), eventName, null)
    }
}
