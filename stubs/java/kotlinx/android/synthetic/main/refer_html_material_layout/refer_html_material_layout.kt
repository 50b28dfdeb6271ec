// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic.main.refer_html_material_layout): the views of
// layout refer_html_material_layout that ReferHtmlMaterialDialog.kt uses, looked up by id.
package kotlinx.android.synthetic.main.refer_html_material_layout

import androidx.fragment.app.Fragment
import com.drarobex.quiz.R

val Fragment.closeIV: android.widget.ImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.closeIV)!!
val Fragment.headerTextTV: android.widget.TextView get() = requireView().findViewById<android.widget.TextView>(R.id.headerTextTV)!!
val Fragment.wvReferView: android.webkit.WebView get() = requireView().findViewById<android.webkit.WebView>(R.id.wvReferView)!!
