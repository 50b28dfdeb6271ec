/*
 * Shows a cancelable, untitled dialog whose list is built from a parcelable model read back from
 * the fragment arguments in onViewCreated. The list adapter reports a tapped row by position; the
 * dialog maps that position back to the same list it gave the adapter. It then logs an analytics
 * event with the row's language and passes the row's link to a listener. Binding access is valid
 * only between onCreateView and onDestroyView.
 */
package com.drarobex.onboarding.ui.verifySchoolCode

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper
import com.drarobex.notes.commons.clevertapAnalytics.OnBoardCleverTapEventConstant
import com.drarobex.onboarding.R
import com.drarobex.onboarding.databinding.SelectLanguageDialogLayoutBinding
import com.drarobex.onboarding.model.SelectLanguageModel
import com.drarobex.onboarding.model.VideoListModel

/**
 * Lists the videos in model as languages. Picking one sends that entry's link to
 * selectedLanguageListener and closes the dialog. A null model or a null video list leaves the
 * list empty. The model is kept in the arguments; a dialog the system re-creates (rotation) has
 * no listener and sends the pick to the fragment that showed it, if that is a listener.
 */
class SelectLanguageDialogFragment(
    private val selectedLanguageListener: SelectedLanguageListener?,
    model: SelectLanguageModel?
) : DialogFragment() {

    /**
     * No-argument form used when the system re-creates the dialog; the listener is then null and
     * the pick falls back to the parent fragment.
     */
    constructor() : this(null, null)

    init {
        // Runs for both constructors, so the model always travels in the arguments Bundle rather
        // than a field.
        arguments = Bundle().apply { putParcelable(ARG_MODEL, model) }
    }

    private var _binding: SelectLanguageDialogLayoutBinding? = null

    interface SelectedLanguageListener {
        fun onLanguageSelected(mediaUrl: String)
    }

    /**
     * Throws if read outside the view's lifetime, since _binding is null before onCreateView and
     * after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate because the style must be set before the dialog and its window are
        // built.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
        isCancelable = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SelectLanguageDialogLayoutBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree so the fragment does not hold views after they are destroyed.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // A transparent window background lets only the inflated layout's own background show
            // around the content.
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.StreakDialogAnimation
        // If the arguments or the model are missing, nothing is populated and the list stays
        // empty.
        arguments?.getParcelable<SelectLanguageModel>(ARG_MODEL)?.let {
            populateLanguages(it.data)
        }

    }

    private fun populateLanguages(languages: ArrayList<VideoListModel>?) {
        // With no list, no adapter is attached and the dialog shows an empty list.
        if (languages == null) return
        val languageListAdaptor = SelectLanguageDialogAdaptor(languages,
            object : SelectLanguageDialogAdaptor.SelectedLanguageListener {
                override fun onLanguageSelected(position: Int) {
                    // The position indexes the same list handed to the adapter, so row 2 yields
                    // languages[2].
                    val language = languages[position]
                    val eventMap: HashMap<String, Any> = HashMap()
                    eventMap["language"] = language.language
                    activity?.let {
                        CleverTapAnalyticsHelper.getInstance(it).pushEventWithData(
                            OnBoardCleverTapEventConstant.inboxLimitedAccessUnderstandWhyLangSelectorClick,
                            eventMap
                        )
                    }
                    (selectedLanguageListener ?: parentFragment as? SelectedLanguageListener)?.onLanguageSelected(language.link)
                    // Allowing state loss avoids an exception if the pick arrives after the host
                    // has saved its state.
                    dismissAllowingStateLoss()
                }
            })
        binding.languagesRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = languageListAdaptor
        }
    }

    companion object {
        private const val ARG_MODEL = "model"
    }
}
