// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic.main.mcq_with_sound_frag_lay): the views of
// layout mcq_with_sound_frag_lay that MCQWithSoundFragment.kt uses, looked up by id.
package kotlinx.android.synthetic.main.mcq_with_sound_frag_lay

import androidx.fragment.app.Fragment
import com.drarobex.quiz.R

/**
 * Each getter here calls requireView(), so reading one before the fragment has its view or after
 * it is destroyed throws IllegalStateException, and an id missing from the view throws
 * NullPointerException at the !!; the plugin's fragment accessors give null in both cases instead.
 */
val Fragment.scrollView: android.widget.ScrollView get() = requireView().findViewById<android.widget.ScrollView>(R.id.scrollView)!!
val Fragment.mcqWithSoundMainLL: android.widget.LinearLayout get() = requireView().findViewById<android.widget.LinearLayout>(R.id.mcqWithSoundMainLL)!!
val Fragment.tvTitleText: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.tvTitleText)!!
val Fragment.mcqSoundAndImage: android.widget.LinearLayout get() = requireView().findViewById<android.widget.LinearLayout>(R.id.mcqSoundAndImage)!!
val Fragment.soundAndImageBannerIV: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.soundAndImageBannerIV)!!
val Fragment.soundAndImageMediaPlayIcon: com.airbnb.lottie.LottieAnimationView get() = requireView().findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.soundAndImageMediaPlayIcon)!!
val Fragment.soundAndImageMediaSlowIcon: com.airbnb.lottie.LottieAnimationView get() = requireView().findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.soundAndImageMediaSlowIcon)!!
val Fragment.mcqSoundAndText: android.widget.LinearLayout get() = requireView().findViewById<android.widget.LinearLayout>(R.id.mcqSoundAndText)!!
val Fragment.soundWithTextLL: android.widget.LinearLayout get() = requireView().findViewById<android.widget.LinearLayout>(R.id.soundWithTextLL)!!
val Fragment.soundWithTextMediaPlayIcon: com.airbnb.lottie.LottieAnimationView get() = requireView().findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.soundWithTextMediaPlayIcon)!!
val Fragment.soundWithTextQuestionText: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.soundWithTextQuestionText)!!
val Fragment.mcqSoundImageAndText: android.widget.LinearLayout get() = requireView().findViewById<android.widget.LinearLayout>(R.id.mcqSoundImageAndText)!!
val Fragment.soundTextAndImageBannerIV: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.soundTextAndImageBannerIV)!!
val Fragment.soundTextAndImageMediaPlayIcon: com.airbnb.lottie.LottieAnimationView get() = requireView().findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.soundTextAndImageMediaPlayIcon)!!
val Fragment.soundTextAndImageQuestionText: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.soundTextAndImageQuestionText)!!
val Fragment.rvDisplayOption: androidx.recyclerview.widget.RecyclerView get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvDisplayOption)!!
val Fragment.llContinue: android.widget.LinearLayout get() = requireView().findViewById<android.widget.LinearLayout>(R.id.llContinue)!!
val Fragment.btnCheck: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.btnCheck)!!
val Fragment.ivArrowIcon: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.ivArrowIcon)!!
