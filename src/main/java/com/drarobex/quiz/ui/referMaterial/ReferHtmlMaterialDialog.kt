/*
 * Shows a question's reference material as HTML in a full-screen dialog. The question model
 * travels in the fragment arguments, and onActivityCreated reads it back, sets up the WebView,
 * loads the HTML string and sets the header title. onStart stretches the window to the whole
 * screen over a transparent background, and the close icon dismisses the dialog.
 */
package com.drarobex.quiz.ui.referMaterial

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams
import android.webkit.WebSettings
import androidx.fragment.app.DialogFragment
import com.drarobex.quiz.R
import com.drarobex.quiz.data.model.QuestionDataModel
import kotlinx.android.synthetic.main.refer_html_material_layout.*

class ReferHtmlMaterialDialog() : DialogFragment(),
    View.OnClickListener {

    // The content is kept in the fragment arguments, so a dialog the system re-creates shows it too.
    constructor(entity: QuestionDataModel) : this() {
        arguments = Bundle().apply { putParcelable(ARG_ENTITY, entity) }
    }

    // Read anew from the arguments on each access, and null when the no-argument constructor was
    // used, in which case nothing is loaded.
    private val questionData: QuestionDataModel?
        get() = arguments?.getParcelable(ARG_ENTITY)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.ReferMaterialDialog
        closeIV.setOnClickListener(this)
        // Without a model the WebView and the header stay as the layout defines them.
        questionData?.let { referHtmlMaterial ->
            wvReferView.settings.apply {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                domStorageEnabled = true
                javaScriptEnabled = true
            }
            // The HTML is passed in as a string, typed text/html in UTF-8, rather than fetched
            // from a URL.
            wvReferView.loadDataWithBaseURL(
                null,
                referHtmlMaterial.referMaterial.htmlContent,
                "text/html",
                "utf-8",
                null
            )
            headerTextTV?.text = referHtmlMaterial.title
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.closeIV -> dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.refer_html_material_layout, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs on each start, so the full-screen size and transparent background are set
        // whenever the dialog becomes visible.
        dialog?.window?.setLayout(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        private const val ARG_ENTITY = "entity"
    }
}
