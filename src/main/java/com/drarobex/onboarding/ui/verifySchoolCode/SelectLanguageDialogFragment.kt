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
 * list empty.
 */
class SelectLanguageDialogFragment(
    private val selectedLanguageListener: SelectedLanguageListener,
    private val model: SelectLanguageModel?
) : DialogFragment() {

    private var _binding: SelectLanguageDialogLayoutBinding? = null

    interface SelectedLanguageListener {
        fun onLanguageSelected(mediaUrl: String)
    }

    /**
     * Only valid between onCreateView and onDestroyView. _binding is cleared in onDestroyView so
     * the views are not held after they are gone.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set in onViewCreated, by which time the dialog and its window exist.
        dialog?.window?.attributes?.windowAnimations = R.style.StreakDialogAnimation
        model?.let {
            populateLanguages(it.data)
        }

    }

    private fun populateLanguages(languages: ArrayList<VideoListModel>?) {
        if (languages == null) return
        val languageListAdaptor = SelectLanguageDialogAdaptor(languages,
            object : SelectLanguageDialogAdaptor.SelectedLanguageListener {
                override fun onLanguageSelected(position: Int) {
                    // position indexes the same list given to the adapter, so it maps straight
                    // back to the chosen entry.
                    val language = languages[position]
                    val eventMap: HashMap<String, Any> = HashMap()
                    eventMap["language"] = language.language
                    activity?.let {
                        CleverTapAnalyticsHelper.getInstance(it).pushEventWithData(
                            OnBoardCleverTapEventConstant.inboxLimitedAccessUnderstandWhyLangSelectorClick,
                            eventMap
                        )
                    }
                    selectedLanguageListener.onLanguageSelected(language.link)
                    // dismissAllowingStateLoss does not throw if the host state was already saved
                    // when the click arrives.
                    dismissAllowingStateLoss()
                }
            })
        binding.languagesRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = languageListAdaptor
        }
    }

}
