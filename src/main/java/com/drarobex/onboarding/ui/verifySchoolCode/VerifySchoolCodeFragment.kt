/*
 * Drives the school-code screen: the user types a code, and Continue is enabled only at exactly
 * eight characters. Continue asks the view model to verify the code, and a successful result
 * navigates to the confirm-school screen with the returned model. The video icons fetch a language
 * list, show it in a child dialog, and play the chosen link in a video dialog. Both network calls
 * report through LiveData observers that show or hide the activity loader. Each observer is
 * attached at most once per fragment. The two flags are set in setupViews and read by the back
 * handler.
 */
package com.drarobex.onboarding.ui.verifySchoolCode

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.drarobex.notes.commons.clevertapAnalytics.OnBoardCleverTapEventConstant
import com.drarobex.notes.commons.constant.BundleConstants
import com.drarobex.notes.commons.database.model.NoteUtils
import com.drarobex.onboarding.R
import com.drarobex.onboarding.data.repository.UserRepositoryImpl
import com.drarobex.onboarding.databinding.VerifySchoolCodeFragLayoutBinding
import com.drarobex.onboarding.di.OnBoardingPreferences
import com.drarobex.onboarding.di.RetrofitClient
import com.drarobex.onboarding.di.ViewModelFactory
import com.drarobex.onboarding.model.SelectLanguageModel
import com.drarobex.onboarding.model.VerifySchoolCodeModel
import com.drarobex.onboarding.ui.BaseOnBoardingFragment
import com.drarobex.onboarding.ui.OnBoardActivity
import com.drarobex.onboarding.utils.CommonUtils
import com.drarobex.onboarding.utils.Resource
import com.drarobex.onboarding.utils.Status

/**
 * Acts as its own click handler for every button and as the receiver of the language dialog's
 * pick.
 */
class VerifySchoolCodeFragment : BaseOnBoardingFragment(), View.OnClickListener,
    SelectLanguageDialogFragment.SelectedLanguageListener {

    private var _binding: VerifySchoolCodeFragLayoutBinding? = null
    private val binding get() = _binding!!

    private var fromOnBoardActivity = false
    private var shouldFinishActivity = false

    /**
     * Created on first use; the factory wires a repository over the shared Retrofit client, and
     * the provider returns the same instance while this fragment's store lives.
     */
    private val viewModel: VerifySchoolCodeViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(UserRepositoryImpl(RetrofitClient.instance))
        )
            .get(VerifySchoolCodeViewModel::class.java)
    }

    /**
     * Counts characters, not digits, so "ABCD1234" passes and "1234567" does not.
     */
    private fun isSchoolCodeComplete(): Boolean {
        return binding.etEnterSchoolCode.text.toString().length == 8
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        // The label changes only when a stored mobile number exists; otherwise the layout's own
        // text stays.
        if (!OnBoardingPreferences.mobileNumber
                .isNullOrEmpty()
        ) binding.tvLoginWithMobileInfo.text =
            "Logged in with ${OnBoardingPreferences.mobileNumber}"
        binding.ivGetSchoolCode.text = resources.getString(R.string.get_school_case_text)

        // Requires the host activity to be OnBoardActivity; any other host makes this cast throw.
        fromOnBoardActivity = (requireActivity() as OnBoardActivity).isFromOnBoard()
        val isLoggedIn = OnBoardingPreferences.isLoggedIn()

        // The change link is hidden only in the onboarding flow for a logged-out user, and
        // isInvisible keeps its space in the layout.
        if (fromOnBoardActivity) {
            if (isLoggedIn) {
                binding.tvChange.isVisible = true
            } else
                binding.tvChange.isInvisible = true
        } else {
            binding.tvChange.isVisible = true
        }
    }


    /**
     * A null model shows no dialog.
     */
    private fun showLanguageDialog(model: SelectLanguageModel?) {
        if (model == null) {
            return
        }
        // Shown as this fragment's child, so that one re-created after a rotation sends the pick here.
        SelectLanguageDialogFragment(this, model).apply {
            isCancelable = true
            show(
                this@VerifySchoolCodeFragment.childFragmentManager,
                VerifySchoolCodeFragment::class.java.name
            )
        }
    }

    /**
     * Logs the language pick and then plays the chosen link.
     */
    override fun onLanguageSelected(mediaUrl: String) {
        trackEvent(OnBoardCleverTapEventConstant.onboardingSchoolCodeHowLangSelectorClick)
        openSchoolCodeVideo(mediaUrl)
    }

    private fun setContinueButtonEnabled(enabled: Boolean) {
        binding.btnContinue.isEnabled = enabled
    }


    /**
     * The fetch starts before the observer is attached; LiveData then delivers its current value
     * to the new observer. Later taps reuse the observer already attached.
     */
    private fun requestSchoolCode() {
        trackEvent(OnBoardCleverTapEventConstant.onboardingSchoolCodeHowClick)
        viewModel.fetchLanguage(
            "schoolCode", CommonUtils.getAuthHeaders(requireContext())
        )
        // The observer is tied to the fragment's lifecycle, not the view's, so after the first tap
        // hasObservers stays true and no duplicate observer is added.
        if (!viewModel.languageLiveData.hasObservers()) viewModel.languageLiveData.observe(this, object : Observer<Resource<SelectLanguageModel>> {
            override fun onChanged(resource: Resource<SelectLanguageModel>) {
                when (resource.status) {
                    Status.LOADING -> {
                        getBaseActivity().showLoader()
                    }

                    Status.ERROR -> {
                        getBaseActivity().hideLoader()
                        CommonUtils.showSnackbar(
                            binding.clMain, CommonUtils.getErrorMessageOrDefault(
                                requireContext(), resource.message
                            )
                        )
                    }

                    Status.SUCCESS -> {
                        getBaseActivity().hideLoader()
                        // A success without data hides the loader and shows nothing.
                        resource.data?.let {
                            showLanguageDialog(it)
                        }
                    }
                }

            }
        })
    }

    /**
     * Finishes the whole activity when the screen came from the onboarding flow or the flag is
     * set; otherwise it defers to normal back handling.
     */
    private fun handleBack() {
        if (fromOnBoardActivity || shouldFinishActivity) {
            activity?.finish()
        } else {
            activity?.onBackPressed()
        }
    }

    private fun setupListeners() {


        binding.etEnterSchoolCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke clears any shown error, so a failed code's message disappears as
                // soon as the user edits.
                showError("")
                // Enabled only at exactly eight characters; the else branch below repeats the
                // disable while also swapping the background.
                binding.btnContinue.isEnabled = s != null && s.length == 8
                if (s != null && s.length == 8) {
                    binding.btnContinue.background = ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_button_active
                    )
                } else {
                    binding.btnContinue.isEnabled = false
                    binding.btnContinue.background = ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_button_inactive
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding.btnBack.setOnClickListener(this)
        binding.tvChange.setOnClickListener(this)
        binding.btnContinue.setOnClickListener(this)
        binding.ivVideoIcon.setOnClickListener(this)
        binding.ivGetSchoolCode.setOnClickListener(this)
    }

    /**
     * The video dialog is shown on the activity's fragment manager, not this fragment's, and reads
     * the link from its arguments.
     */
    private fun openSchoolCodeVideo(mediaUrl: String) {
        val bundle = Bundle().apply {
            putString(BundleConstants.mediaUrl, mediaUrl)
        }
        val dialog = PlayGetSchoolCodeVideo().also {
            it.arguments = bundle
        }
        dialog.show(requireActivity().supportFragmentManager, VerifySchoolCodeFragment::class.java.name)
    }


    /**
     * An empty message resets the field border and hides the error text; INVISIBLE keeps the
     * error's space so the layout does not shift.
     */
    private fun showError(error: String) {
        if (error.isNotEmpty()) {
            binding.etEnterSchoolCode.background = ContextCompat.getDrawable(
                requireContext(), R.drawable.ic_button_red_border_bg
            )
            binding.tvError.text = error
            binding.tvError.visibility = View.VISIBLE
            CommonUtils.showSnackbar(binding.clMain, error)

        } else {
            binding.etEnterSchoolCode.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_edit_text_bg
            )
            binding.tvError.text = ""
            binding.tvError.visibility = View.INVISIBLE
        }
    }

    private fun trackEvent(eventName:String){
        CommonUtils.trackEvent(requireContext(),eventName,null)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btnBack -> {
                handleBack()
            }

            R.id.tvChange -> {
                trackEvent(OnBoardCleverTapEventConstant.onboardingSchoolCodeChangeNumberClick)
                // Clears the stored onboarding preferences, then restarts the onboarding activity
                // and finishes this one so the user re-enters their number.
                OnBoardingPreferences.clear()
                startActivity(Intent(requireContext(), OnBoardActivity::class.java))
                requireActivity().finish()
            }

            // Both icons do the same thing, fetching languages for the how-to video.
            R.id.ivVideoIcon, R.id.ivGetSchoolCode -> {
                requestSchoolCode()
            }

            R.id.btnContinue -> {
                trackEvent(OnBoardCleverTapEventConstant.onboardingSchoolCodeContinueClick)
                CommonUtils.hideKeyboard(requireActivity())
                // The length is checked again because Continue can be tapped at any length.
                if (isSchoolCodeComplete()) {
                    showError("")
                    verifySchoolCode()
                } else {
                    showError(resources.getString(R.string.please_enter_valid_eight_digit_school_code))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = VerifySchoolCodeFragLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the loader so it cannot outlive this view if a request is still loading.
        getBaseActivity().hideLoader()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.setStatusBarColor(requireActivity(), R.color.cerulean_blue)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackEvent(OnBoardCleverTapEventConstant.onboardingSchoolCodePageView)
        setupListeners()
        setupViews()
        // Listeners are set first so that this prefill runs the TextWatcher and sets the Continue
        // button's state and background.
        binding.etEnterSchoolCode.setText(NoteUtils.getSchoolCode(requireContext()))
    }

    /**
     * Sends the current field text; the result arrives through the observer attached once below.
     */
    private fun verifySchoolCode() {
        viewModel.verifySchoolCode(
            binding.etEnterSchoolCode.text.toString(), CommonUtils.getAuthHeaders(requireContext())
        )
        if (!viewModel.schoolCodeLiveData.hasObservers()) viewModel.schoolCodeLiveData.observe(
            this, object : Observer<Resource<VerifySchoolCodeModel>> {
                override fun onChanged(resource: Resource<VerifySchoolCodeModel>) {
                    when (resource.status) {
                        Status.LOADING -> {
                            getBaseActivity().showLoader()
                        }

                        Status.ERROR -> {
                            getBaseActivity().hideLoader()
                            showError(
                                CommonUtils.getErrorMessageOrDefault(
                                    requireContext(), resource.message
                                )
                            )
                        }

                        Status.SUCCESS -> {
                            getBaseActivity().hideLoader()
                            resource.data?.let {
                                // Continue is disabled during navigate and enabled again right
                                // after it returns.
                                setContinueButtonEnabled(false)
                                val action =
                                    VerifySchoolCodeFragmentDirections.actionVerifySchoolCodeFragmentToConfirmSchoolFragment(
                                        it
                                    )
                                Navigation.findNavController(requireView()).navigate(action)
                                setContinueButtonEnabled(true)
                            }
                        }
                    }
                }
            })
    }

}
