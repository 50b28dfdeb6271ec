// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic.main.refer_native_material_dialog_layout): the views of
// layout refer_native_material_dialog_layout that ReferNativeMaterialDialog.kt uses, looked up by id.
package kotlinx.android.synthetic.main.refer_native_material_dialog_layout

import androidx.fragment.app.Fragment
import com.drarobex.quiz.R

/**
 * With no fragment view, or the id missing, these getters throw; the plugin's accessors give null
 * there instead.
 */
val Fragment.closeIV: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.closeIV)!!
val Fragment.headerTextTV: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.headerTextTV)!!
val Fragment.viewPager: androidx.viewpager2.widget.ViewPager2 get() = requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPager)!!
val Fragment.pageUpDownLL: android.widget.LinearLayout get() = requireView().findViewById<android.widget.LinearLayout>(R.id.pageUpDownLL)!!
val Fragment.upIconIV: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.upIconIV)!!
val Fragment.downIconIV: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.downIconIV)!!
val Fragment.pageCountInfoTV: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.pageCountInfoTV)!!
