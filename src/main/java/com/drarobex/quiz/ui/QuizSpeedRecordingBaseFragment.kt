/*
 * Extends QuizBaseFragment with microphone recording: permission checks and requests, an
 * AAC/MPEG-4 recorder writing to a path from QuizUtil, and score feedback after a recording is
 * rated. In a typical flow, hasStoragePermissions decides whether showPermissionDialog is needed.
 * The dialog's callback requests permissions on the given fragment, and onRequestPermissionsResult
 * shows a message when code 100 returns with a denial. The recorder from startRecording is kept by
 * the caller, which stops and releases it. The fragment also keeps its own view cache, which
 * replaces the parent's lookup.
 */
package com.drarobex.quiz.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.drarobex.quiz.R
import com.drarobex.quiz.dialog.SoundRecordingPermissionDialog
import com.drarobex.quiz.utils.QuizUtil
import java.io.File
import kotlin.math.roundToInt

open class QuizSpeedRecordingBaseFragment : QuizBaseFragment() {

    /**
     * The only code onRequestPermissionsResult reacts to. showPermissionDialog sends whatever code
     * its caller passes, so only requests made with 100 lead to the denial message.
     */
    private val requestCode = 100
    /**
     * Separate from the parent's private cache. Because getCachedView and clearViewCache are
     * overridden, parent code such as updateButtonState also looks up views through this map.
     */
    private var viewCache: HashMap<Int, View?>? = null


    /**
     * API 29 and up needs read storage and record audio; API 23 to 28 also needs write storage.
     * Below 23 the result is true without any check.
     */
    fun hasStoragePermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * Only the first layout's clickability and the second's enabled state change; their children
     * are untouched.
     */
    protected fun setLayoutsInteractive(
        flag: Boolean,
        recotdCheckLayout: LinearLayout?,
        btnLayout: LinearLayout?
    ) {
        recotdCheckLayout?.isClickable = flag
        btnLayout?.isEnabled = flag
    }

    /**
     * Returns null when QuizUtil gives no path; the file itself is not created here.
     */
    fun getRecordingFile(): File? {
        val fileName = QuizUtil.getRecordingFilePath(requireContext())

        fileName?.let {
            return File(it)
        }
        return null
    }

    /**
     * Records at 44100 Hz and 96000 bps AAC in an MPEG-4 container. The source, format and encoder
     * are set in that order, and all setters run before prepare and start.
     */
    protected fun startRecording(recordedFile: File): MediaRecorder {
        val recorder = MediaRecorder()
        try {
            recorder.apply {
                recorder.setAudioSamplingRate(44100)
                recorder.setAudioEncodingBitRate(96000)
                setAudioSource(MediaRecorder.AudioSource.DEFAULT)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(recordedFile.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            // Releasing before rethrowing means callers get either a started recorder or an
            // exception, with no recorder left open.
            recorder.release()
            throw e
        }
        return recorder
    }

    /**
     * The score in text is rounded and sorted into three bands: at or below minPassScore is red,
     * at or below passScore is blue, and above is green. For example, 59.6 rounds to 60, and with
     * minPassScore 40 and passScore 70 it falls in the blue band. The value of from picks the
     * message, and from 3 hides the start button in every band.
     */
    protected fun showScoreFeedback(
        recordWrongAnswer: LinearLayout?,
        tvSolution: AppCompatTextView?,
        tvTryAgain: AppCompatTextView?,
        btnLayout: LinearLayout?,
        btnStartLayout: LinearLayout?,
        layout: LinearLayout?,
        btnTryAgain: LinearLayout?,
        text: Double,
        minPassScore: Int,
        passScore: Int,
        from: Int,
        to: Int,
        context: Context
    ) {
        setLayoutsInteractive(true, layout, btnStartLayout)
        btnTryAgain?.visibility = View.GONE
        recordWrongAnswer?.visibility = View.VISIBLE
        val animation = QuizUtil.loadAnimation(
            context,
            R.anim.bottom_to_top
        )
        recordWrongAnswer?.animation = animation
        // Rounds half up, so 49.5 becomes 50 and 49.4 becomes 49.
        val txt: Int = text.roundToInt()

        if (txt <= minPassScore) {
            if (from == 1 || from == 2) {
                tvSolution?.text = context.resources.getString(R.string.you_can_do_better)
            } else if (from == 3) {
                tvSolution?.text = context.resources.getString(R.string.no_problem)
                btnStartLayout?.visibility = View.GONE
            }
            tvSolution?.setTextColor(ContextCompat.getColor(context, R.color.red))
            tvTryAgain?.setTextColor(ContextCompat.getColor(context, R.color.red))
            recordWrongAnswer?.setBackgroundResource(R.drawable.ic_red_doted_with_solid_light_tan_color_bg)
        } else if (txt <= passScore) {
            if (from == 1 || from == 2) {
                tvSolution?.text = context.resources.getString(R.string.good_job_text)
            } else if (from == 3) {
                tvSolution?.text = context.resources.getString(R.string.good_job_lets_move_on)
                btnStartLayout?.visibility = View.GONE
            }
            tvSolution?.setTextColor(ContextCompat.getColor(context, R.color.azul))
            tvTryAgain?.setTextColor(ContextCompat.getColor(context, R.color.azul))
            recordWrongAnswer?.setBackgroundResource(R.drawable.ic_drag_and_drop_mask_image)
        } else {
            // Only this top band gives from 1 and from 2 different messages; any other from value
            // leaves the text unchanged.
            when {
                from == 1 -> tvSolution?.text = context.resources.getString(R.string.awesome)
                from == 2 -> tvSolution?.text =
                    context.resources.getString(R.string.brilliant_text)
                from == 3 -> {
                    tvSolution?.text =
                        context.resources.getString(R.string.excellent_lets_move_on)
                    btnStartLayout?.visibility = View.GONE
                }
            }
            tvSolution?.setTextColor(ContextCompat.getColor(context, R.color.true_green))
            tvTryAgain?.setTextColor(ContextCompat.getColor(context, R.color.true_green))
            recordWrongAnswer?.setBackgroundResource(R.drawable.ic_drag_and_drop_mask_image)
        }
        // The percentage label is filled in but hidden in the next step.
        tvTryAgain?.text = "You have got " + txt + "% correct"
        tvTryAgain?.visibility = View.GONE
        // Hides the start button whatever the band, for example when from is 3 and to is 3.
        if (from >= to) {
            btnStartLayout?.visibility = View.GONE
        }
    }

    /**
     * The activity is used only for strings. Permissions are requested on the given fragment, so
     * the results arrive at that fragment's onRequestPermissionsResult.
     */
    protected fun showPermissionDialog(
        activity: Activity,
        supportFragmentManager: FragmentManager,
        fragment: Fragment,
        requesetCode: Int
    ) {
        val dialog =
            SoundRecordingPermissionDialog(
                requireContext(),
                object : SoundRecordingPermissionDialog.SoundRecordBtnCallBack {
                    override fun requestRecordPermissions() {
                        // The requested sets match hasStoragePermissions: write storage is left
                        // out from API 29.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            fragment.requestPermissions(
                                arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO
                                ),
                                requesetCode
                            )
                        } else {
                            fragment.requestPermissions(
                                arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO
                                ),
                                requesetCode
                            )
                        }
                    }

                },
                activity.resources.getString(R.string.allow_text),
                "",
                activity.resources.getString(R.string.allow_for_sound_permission)
            )
        dialog.show()
    }

    /**
     * Any entry that is not granted triggers the message. An empty result array leaves result
     * true, so no message is shown.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == this.requestCode) {
            var result = true
            for (res in grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    result = false
                }
            }
            if (!result) {
                showPermissionMessage(
                    requireActivity().resources.getString(R.string.allow_for_sound_permission)
                    , requireActivity()
                )
            }
        }

    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Same lookup as the parent, but it uses this class's cache.
     */
    override fun getCachedView(viewID: Int): View? {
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
     * The parent's onDestroyView already clears this cache through the override, so the second
     * call finds it empty.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
