// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic.main.quiz_end_screen): the views of
// layout quiz_end_screen that EndQuizActivity.kt uses, looked up by id.
package kotlinx.android.synthetic.main.quiz_end_screen

import android.app.Activity
import com.drarobex.quiz.R

/**
 * An id not in the current content view throws at the !! here; the plugin's accessor gives null.
 */
val Activity.mainLL: android.widget.LinearLayout get() = findViewById<android.widget.LinearLayout>(R.id.mainLL)!!
val Activity.headerTV: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.headerTV)!!
val Activity.firstStartIV: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.firstStartIV)!!
val Activity.secondStartIV: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.secondStartIV)!!
val Activity.thirdStartIV: android.widget.ImageView get() = findViewById<android.widget.ImageView>(R.id.thirdStartIV)!!
val Activity.infoTV: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.infoTV)!!
val Activity.positiveBtn: android.widget.Button get() = findViewById<android.widget.Button>(R.id.positiveBtn)!!
val Activity.negativeBtn: android.widget.Button get() = findViewById<android.widget.Button>(R.id.negativeBtn)!!
