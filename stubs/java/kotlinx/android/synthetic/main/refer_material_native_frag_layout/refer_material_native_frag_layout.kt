// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic.main.refer_material_native_frag_layout): the views of
// layout refer_material_native_frag_layout that ReferMaterialNativeFragment.kt uses, looked up by id.
package kotlinx.android.synthetic.main.refer_material_native_frag_layout

import androidx.fragment.app.Fragment
import com.drarobex.quiz.R

/**
 * These throw when the fragment has no view or lacks the id, where the plugin's accessors give
 * null.
 */
val Fragment.scrollBar: android.widget.ScrollView get() = requireView().findViewById<android.widget.ScrollView>(R.id.scrollBar)!!
val Fragment.bannerIV: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.bannerIV)!!
val Fragment.imageLL: android.widget.LinearLayout get() = requireView().findViewById<android.widget.LinearLayout>(R.id.imageLL)!!
val Fragment.questionIV: com.airbnb.lottie.LottieAnimationView get() = requireView().findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.questionIV)!!
val Fragment.secondSlowMediaIV: com.airbnb.lottie.LottieAnimationView get() = requireView().findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.secondSlowMediaIV)!!
val Fragment.storyTextTV: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.storyTextTV)!!
