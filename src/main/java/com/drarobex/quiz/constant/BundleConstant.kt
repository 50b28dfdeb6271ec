package com.drarobex.quiz.constant

/**
 * Intent extra and argument keys of the quiz screens, and the action names the server gives the
 * result screen's buttons.
 */
object BundleConstant {
    const val QUESTION_ID = "question_id"
    const val CONFIG_ID = "config_id"
    const val QUIZ_ID = "quiz_id"
    const val ATTEMPT_ID = "attempt_id"
    const val QUESTION_DATA = "question_data"
    const val TOKEN = "token"
    const val DEVICE_ID = "device_id"
    const val TITLE = "title"
    const val USER_ID = "user_id"
    const val ACTION_RETRY = "retry"
    const val ACTION_CLOSE = "close"
    const val ACTION_SUBMIT = "submit"
    const val MATERIAL_OBJECT = "material_object"
    const val PAGES_DATA = "pages_data"
    const val SLOW_AUDIO_KEY = "slow_audio"
    const val SOUND_AUDIO_KEY = "sound_audio"
    const val PLAY_AUDIO_KEY = "play_audio"
}
