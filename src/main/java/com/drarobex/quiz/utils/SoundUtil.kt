package com.drarobex.quiz.utils

import com.airbnb.lottie.LottieAnimationView

object SoundUtil {
    /** Starts the speaker animation on the audio buttons that are shown. */
    fun playAnimations(slowVol: LottieAnimationView?, fullVol: LottieAnimationView?) {
        slowVol?.playAnimation()
        fullVol?.playAnimation()
    }
}
