package com.drarobex.quiz.utils

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper
import com.drarobex.quiz.R
import com.google.android.material.snackbar.Snackbar
import java.io.File

/**
 * Helpers shared by the quiz screens.
 */
object QuizUtil {

    /** Set when a quiz was finished or closed, so the screen that opened it can refresh. */
    @Volatile
    var isQuizUpdated = false
        private set

    fun loadAnimation(context: Context, animRes: Int): Animation =
        AnimationUtils.loadAnimation(context, animRes)

    private var toneGenerator: ToneGenerator? = null

    /** A short tone: a rising one for a right answer, the error tone for a wrong one. */
    fun playAnswerSound(answerSelected: Boolean, context: Context) {
        try {
            val tone = toneGenerator ?: ToneGenerator(AudioManager.STREAM_MUSIC, 80).also { toneGenerator = it }
            tone.startTone(if (answerSelected) ToneGenerator.TONE_PROP_ACK else ToneGenerator.TONE_PROP_NACK, 300)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /** The gap put after each word of a question in its flexbox. */
    fun getWordSpaceView(context: Context): View = spaceView(context, 6)

    /** The gap put after each option in the options flexbox. */
    fun getOptionSpaceView(context: Context): View = spaceView(context, 12)

    private fun spaceView(context: Context, widthDp: Int): View = View(context).apply {
        layoutParams = ViewGroup.LayoutParams(dpToPx(widthDp, context), dpToPx(widthDp, context))
    }

    /** A file in the app's cache for the next voice recording. */
    fun getRecordingFilePath(context: Context): String =
        File(context.cacheDir, "quiz_recording_${System.currentTimeMillis()}.aac").absolutePath

    fun showSnackbar(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }

    /** The server's message, or the connection message when it gave none. */
    fun getErrorMessage(message: String?, context: Context): String =
        if (message.isNullOrEmpty()) context.getString(R.string.unable_to_connect) else message

    /** Headers of the quiz REST calls. */
    fun getHeaders(token: String, deviceId: String, userId: String): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["X-Token"] = token
        headers["X-Device-Id"] = deviceId
        headers["X-User-Id"] = userId
        return headers
    }

    fun setQuizUpdated(updated: Boolean) {
        isQuizUpdated = updated
    }

    /** A quiz analytics event with its details. */
    fun logEvent(
        context: Context, userId: String, quizId: Int, interactionType: String, errorDetail: String,
        questionId: String, questionType: String, attempt: Int, eventName: String
    ) {
        val props = HashMap<String, Any>()
        props["userId"] = userId
        props["quizId"] = quizId
        props["interactionType"] = interactionType
        props["errorDetail"] = errorDetail
        props["questionId"] = questionId
        props["questionType"] = questionType
        props["attempt"] = attempt
        CleverTapAnalyticsHelper.getInstance(context).pushEventWithData(eventName, props)
    }

    fun dpToPx(dp: Int, context: Context): Int =
        (dp * context.resources.displayMetrics.density).toInt()
}
