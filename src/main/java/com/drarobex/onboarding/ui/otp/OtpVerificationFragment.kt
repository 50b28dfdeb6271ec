/*
 * Runs the OTP step of onboarding: it shows the mobile number from the navigation arguments and
 * sets up four single-character fields whose text watchers report back through setButtonState.
 * Verify sends the typed code with otpId, which comes from the arguments or from the latest
 * resend. On success it stores login id, mobile number and token, then asks DataSyncViewModel to
 * log in with them. A login response with a non-empty users array goes on to data sync and then
 * opens the note list activity; a response with an empty or missing users array navigates to the
 * school association screen. The SMS Retriever listener can fill the fields automatically, and a
 * 30-second countdown gates the resend button. Timer, binding and receiver are released in
 * onDestroyView.
 */
package com.drarobex.onboarding.ui.otp

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnSuccessListener
import com.drarobex.notes.commons.clevertapAnalytics.OnBoardCleverTapEventConstant
import com.drarobex.onboarding.R
import com.drarobex.onboarding.data.repository.UserRepositoryImpl
import com.drarobex.onboarding.databinding.OtpVerificationFragLayoutBinding
import com.drarobex.onboarding.di.OnBoardingPreferences
import com.drarobex.onboarding.di.RetrofitClient
import com.drarobex.onboarding.di.ViewModelFactory
import com.drarobex.onboarding.model.SendOtpRespModel
import com.drarobex.onboarding.model.VerifyOtpRespModel
import com.drarobex.onboarding.ui.BaseOnBoardingFragment
import com.drarobex.onboarding.ui.OnBoardActivity
import com.drarobex.onboarding.ui.sync.DataSyncViewModel
import com.drarobex.onboarding.utils.CommonUtils
import com.drarobex.onboarding.utils.GenericTextWatcher
import com.drarobex.onboarding.utils.RequestConstant
import com.drarobex.onboarding.utils.Status
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.TimeUnit

class OtpVerificationFragment : BaseOnBoardingFragment(), View.OnClickListener,
    GenericTextWatcher.ButtonState {

    /**
     * Set in onCreateView and cleared in onDestroyView, so view access is only valid between those
     * two calls.
     */
    private var _binding: OtpVerificationFragLayoutBinding? = null

    /**
     * Throws if used outside the view lifetime; onDestroyView cancels the timer before nulling
     * this, so no tick reaches a null binding.
     */
    private val binding get() = _binding!!

    /**
     * Supplies mobileNo and the initial otpId.
     */
    private val args: OtpVerificationFragmentArgs by navArgs()

    /**
     * An empty value means there is no usable OTP request; buildVerifyParams then navigates back
     * instead of filling parameters. It is copied from args in onViewCreated, cleared when a
     * resend starts and replaced when the send succeeds.
     */
    private var otpId: String? = ""

    /**
     * Scoped to this fragment, so it survives configuration changes together with its LiveData.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(UserRepositoryImpl(RetrofitClient.instance)),
        ).get(OtpVerificationViewModel::class.java)
    }

    private var mySMSBroadcastReceiver: MySmsBroadcastReceiver? = null
    /**
     * Stays null when setupOtpFields finds no mobile number, in which case clearOtpFields and
     * showOtpError leave the fields untouched.
     */
    private var edtOTPs: Array<AppCompatEditText>? = null

    /**
     * Joins the non-empty fields in order, so gaps collapse: "1", "", "3", "4" gives "134", length
     * 3, which validateOtp rejects.
     */
    private val otpValue: String
        get() {
            val otp = StringBuffer()
            if (binding.etvOtpFirst.text.toString().isNotEmpty()) {
                otp.append(binding.etvOtpFirst.text.toString())
            }
            if (binding.etvOtpSecond.text.toString().isNotEmpty()) {
                otp.append(binding.etvOtpSecond.text.toString())
            }
            if (binding.etvOtpThird.text.toString().isNotEmpty()) {
                otp.append(binding.etvOtpThird.text.toString())
            }
            if (binding.etvOtpFourth.text.toString().isNotEmpty()) {
                otp.append(binding.etvOtpFourth.text.toString())
            }

            return otp.toString()
        }

    private var downTimer: CountDownTimer? = null
    /**
     * Set in onAttach and used both to start the SMS Retriever and to unregister the receiver.
     */
    var hostActivity: Activity? = null
        private set

    /**
     * Each field gets its own watcher, but all of them share the same array and this fragment as
     * the ButtonState callback. With an empty number, no watchers are attached and only a snackbar
     * is shown.
     */
    private fun setupOtpFields() {
        if (args.mobileNo.isNotEmpty()) {
            binding.tvUserMobileNo.text = args.mobileNo
            edtOTPs = arrayOf(
                binding.etvOtpFirst,
                binding.etvOtpSecond,
                binding.etvOtpThird,
                binding.etvOtpFourth
            )
            binding.etvOtpFirst.addTextChangedListener(
                GenericTextWatcher(
                    requireContext(),
                    binding.etvOtpFirst,
                    edtOTPs,
                    this
                )
            )
            binding.etvOtpSecond.addTextChangedListener(
                GenericTextWatcher(
                    requireContext(),
                    binding.etvOtpSecond,
                    edtOTPs,
                    this
                )
            )
            binding.etvOtpThird.addTextChangedListener(
                GenericTextWatcher(
                    requireContext(),
                    binding.etvOtpThird,
                    edtOTPs,
                    this
                )
            )
            binding.etvOtpFourth.addTextChangedListener(
                GenericTextWatcher(
                    requireContext(),
                    binding.etvOtpFourth,
                    edtOTPs,
                    this
                )
            )
        } else {
            CommonUtils.showSnackbar(
                binding.clMain,
                requireActivity().getString(R.string.enter_mobile_no_error)
            )
        }

    }

    private fun setClickListeners() {
        binding.btnBack.setOnClickListener(this)
        binding.tvChange.setOnClickListener(this)
        binding.btnResend.setOnClickListener(this)
        binding.btnVerify.setOnClickListener(this)
    }

    /**
     * Logs the change-number event for every caller, including the sync error path and a missing
     * otpId, before delegating to the activity's back handling.
     */
    private fun handleBackPress() {
        CommonUtils.trackEvent(
            requireContext(),
            OnBoardCleverTapEventConstant.onboardingOtpScreenChangeNumberClick,
            null
        )
        requireActivity().onBackPressed()
    }

    /**
     * The listener is attached right away, but the receiver is registered with the activity only
     * after startSmsRetriever succeeds. Any exception is printed and the screen carries on without
     * auto-fill.
     */
    private fun registerSmsReceiver() {
        try {
            val receiver = MySmsBroadcastReceiver()
            mySMSBroadcastReceiver = receiver
            hostActivity?.let {
                val task = SmsRetriever.getClient(it).startSmsRetriever()
                val successListener =
                    OnSuccessListener<Void> {
                        val intentFilter = IntentFilter()
                        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
                        hostActivity?.let { host -> mySMSBroadcastReceiver?.register(host, intentFilter) }
                    }
                task.addOnSuccessListener(successListener)
            }
            mySMSBroadcastReceiver?.setListener(object :
                MySmsBroadcastReceiver.SmsBroadcastReceiverListener {
                // Only the first four characters are used: "48213" fills 4, 8, 2, 1 and drops the
                // 3. A shorter code leaves the later fields as they were. setText passes through
                // the attached text watchers just as typing does.
                override fun onSmsCodeReceived(otpCode: String) {

                    otpCode?.let {
                        for (index in otpCode.indices) {
                            if (index == 0) {
                                binding.etvOtpFirst.setText(otpCode[index].toString())
                            }
                            if (index == 1) {
                                binding.etvOtpSecond.setText(otpCode[index].toString())
                            }
                            if (index == 2) {
                                binding.etvOtpThird.setText(otpCode[index].toString())
                            }
                            if (index == 3) {
                                binding.etvOtpFourth.setText(otpCode[index].toString())
                            }
                        }
                    }
                }
            })
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

    }

    /**
     * Each setText("") also runs the field's watcher.
     */
    private fun clearOtpFields() {
        edtOTPs?.forEach {
            it.setText("")
        }
    }

    /**
     * Unlike setVerifyButtonState, this changes only isEnabled and leaves clickability and
     * background as they are.
     */
    private fun setVerifyButtonEnabled(enabled: Boolean) {
        binding.btnVerify.isEnabled = enabled
    }

    /**
     * The number must be longer than 10 characters, so a bare 10-character number shows the error
     * snackbar while a 13-character one passes. The steps clear the old otpId first, so a verify
     * tapped while the request is pending navigates back instead of sending a stale id. They then
     * restart the countdown, which disables verify, and reset the error state and the fields.
     */
    private fun requestOtp() {
        if (args.mobileNo.isNotEmpty() && args.mobileNo.length > 10) {
            otpId = ""
            startResendTimer()
            showOtpError("")
            setVerifyButtonState(false)
            clearOtpFields()
            viewModel.sendOtp(args.mobileNo)
            // The hasObservers guard keeps repeated resends from stacking observers; later
            // emissions reach the first observer.
            if (!viewModel.sendOtpLiveData.hasObservers()) viewModel.sendOtpLiveData.observe(viewLifecycleOwner, {
                when (it.status) {
                    Status.LOADING -> {
                        getBaseActivity().showLoader()
                    }

                    Status.SUCCESS -> {
                        getBaseActivity().hideLoader()
                        val sendOtpData = it.data as SendOtpRespModel
                        // This id is what buildVerifyParams sends on the next verify.
                        otpId = sendOtpData.sendOptDataModel.otpId
                    }

                    Status.ERROR -> {
                        getBaseActivity().hideLoader()
                        val errorResponse = it.data
                        errorResponse?.let {
                            // On code 429 the resend button is hidden, but the countdown started
                            // above is still running and its onFinish shows and enables the button
                            // again.
                            if (it.code == 429) {
                                binding.btnResend.isEnabled = false
                                binding.btnResend.visibility = View.INVISIBLE
                            }
                        }

                        CommonUtils.showSnackbar(
                            binding.clMain,
                            CommonUtils.getErrorMessageOrDefault(requireContext(), it.message)
                        )

                    }

                    else -> {

                    }
                }

            })
        } else {
            CommonUtils.showSnackbar(
                binding.clMain,
                requireActivity().getString(R.string.enter_mobile_no_error)
            )
        }
    }

    /**
     * An empty string resets the screen: it hides the message and restores the normal field
     * background. Any other text shows the message and gives every field a red border.
     */
    private fun showOtpError(error: String) {
        if (error.isNotEmpty()) {
            binding.tvOtpError.text = error
            binding.tvOtpError.visibility = View.VISIBLE
            edtOTPs?.forEach {
                it.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_button_red_border_bg)
            }

        } else {
            binding.tvOtpError.text = ""
            binding.tvOtpError.visibility = View.INVISIBLE
            edtOTPs?.forEach {
                it.background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_edit_text_bg)
            }

        }

    }

    /**
     * Hands the login response to DataSyncViewModel, then observes sync status and progress with
     * the fragment itself as lifecycle owner.
     */
    private fun handleUserData(responseRes: JSONObject) {
        dataSyncViewModel.proceedWithLogin(requireContext(), responseRes)
        dataSyncViewModel.syncStatusLiveData.observe(this, {
            when (it.status) {
                Status.LOADING -> {
                    getBaseActivity().showLoader()
                }

                Status.ERROR -> {
                    getBaseActivity().hideLoader()
                    val errorMessage =
                        CommonUtils.getErrorMessageOrDefault(requireContext(), it.message)
                    CommonUtils.showSnackbar(binding.clMain, errorMessage)
                    // A failed sync shows the error and then leaves this screen through the same
                    // path as the back button.
                    handleBackPress()
                }

                Status.SUCCESS -> {
                    getBaseActivity().hideLoader()
                    // The target activity is addressed by class name, and the flags clear the
                    // existing task. The extras pass the user id from the sync result and mark the
                    // launch as coming from login, and the onboarding activity is then finished.
                    val intent = Intent()
                    intent.setClassName(requireContext(), "com.drarobex.notes.ui.notelist.NoteListActivity")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent.putExtra("user_id",it.data)
                    intent.putExtra("from_login",true)
                    startActivity(intent)
                    requireActivity().finish()
                }

                else -> {

                }
            }
        })

        // Only errors are surfaced here; other progress states are ignored.
        dataSyncViewModel.progressLiveData.observe(this, {
            when (it.status) {
                Status.ERROR -> {
                    val errorMessage =
                        CommonUtils.getErrorMessageOrDefault(requireContext(), it.message)
                    CommonUtils.showSnackbar(binding.clMain, errorMessage)
                }

                else -> {

                }
            }
        })
    }

    private fun logEvent(eventName: String) {
        CommonUtils.trackEvent(requireContext(), eventName, null)
    }

    /**
     * When otpId is empty, buildVerifyParams has already navigated back and returns an empty map,
     * which is the map passed on here.
     */
    private fun verifyOtp() {
        viewModel.verifyOtp(buildVerifyParams())
        // As with sendOtp, only the first call attaches an observer.
        if (!viewModel.verifyOtpLiveData.hasObservers()) viewModel.verifyOtpLiveData.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> {
                    getBaseActivity().showLoader()
                }

                // The loader stays visible on success; it is hidden later by the login observer in
                // fetchUserInfo.
                Status.SUCCESS -> {
                    logEvent(OnBoardCleverTapEventConstant.onboardingOtpSubmitClick)
                    val response = it.data as VerifyOtpRespModel
                    // These preferences must be written before fetchUserInfo, which reads loginId
                    // and token from them. A null data block leaves the screen waiting with the
                    // loader shown.
                    response.data?.also {
                        OnBoardingPreferences.loginId = it.loginId
                        OnBoardingPreferences.mobileNumber = args.mobileNo
                        OnBoardingPreferences.token = it.token
                        fetchUserInfo()
                    }

                }

                Status.ERROR -> {
                    getBaseActivity().hideLoader()
                    // An error without a message shows no inline error.
                    it.message?.let {
                        showOtpError(CommonUtils.getErrorMessageOrDefault(requireContext(), it))
                    }

                }

                else -> {

                }
            }

        })
    }

    /**
     * Returns true only when there is a mobile number and all four fields are filled. A short code
     * shows the inline error and falls through to the final false.
     */
    private fun validateOtp(): Boolean {
        if (args.mobileNo.isNullOrEmpty()) {
            CommonUtils.showSnackbar(
                binding.clMain,
                requireActivity().getString(R.string.enter_mobile_no_error)
            )
            return false
        } else if (otpValue.length < 4) {
            showOtpError(requireActivity().getString(R.string.enter_otp_error))
        } else {
            return true
        }
        return false
    }

    /**
     * Also reached from the text watchers through setButtonState. Enabled and clickable are kept
     * in step with the active or inactive background.
     */
    fun setVerifyButtonState(enabled: Boolean) {
        binding.btnVerify.isEnabled = enabled
        binding.btnVerify.isClickable = enabled
        binding.btnVerify.apply {
            if (enabled) {
                background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_button_active)
            } else {
                background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_button_inactive
                )

            }
        }
    }

    /**
     * Built with the same factory as viewModel and also scoped to this fragment.
     */
    private val dataSyncViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(UserRepositoryImpl(RetrofitClient.instance))).get(
            DataSyncViewModel::class.java
        )
    }

    /**
     * Uses the loginId and token that verifyOtp has just stored.
     */
    private fun fetchUserInfo() {
        dataSyncViewModel.login(OnBoardingPreferences.loginId, OnBoardingPreferences.token)

        if (!dataSyncViewModel.loginResult.hasObservers()) dataSyncViewModel.loginResult.observe(viewLifecycleOwner, {
            when (it.status) {
                Status.LOADING -> {
                    getBaseActivity().showLoader()
                }

                Status.ERROR -> {
                    getBaseActivity().hideLoader()
                    val errorMessage =
                        CommonUtils.getErrorMessageOrDefault(requireContext(), it.message)
                    CommonUtils.showSnackbar(binding.clMain, errorMessage)
                }

                Status.SUCCESS -> {
                    getBaseActivity().hideLoader()
                    try {
                        val responseRes = it.data as JSONObject

                        // A response without "data" does nothing beyond hiding the loader. A
                        // malformed value, such as "data" not being an object, throws and is
                        // caught below.
                        if (responseRes.has("data")) {
                            val data = responseRes.getJSONObject("data")
                            if (data.has("users") && data.getJSONArray("users")
                                    .length() > 0
                            ) {
                                handleUserData(responseRes)
                            } else {
                                // The verify button is disabled around the navigation call so it
                                // cannot be tapped twice, and it is re-enabled afterwards.
                                setVerifyButtonEnabled(false)
                                val action =
                                    OtpVerificationFragmentDirections.actionToSchoolAssociateInfoFragment()
                                action.setAssociate(false)
                                // Navigate to the fragment
                                Navigation.findNavController(requireView()).navigate(action)
                                // Marked complete only after the navigation call has returned
                                // without throwing.
                                OnBoardingPreferences.onBoardingCompleted = true
                                setVerifyButtonEnabled(true)
                            }
                        }

                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }

                }

                else -> {

                }
            }
        })


    }


    /**
     * Hides resend and shows the clock for the whole countdown; verify is disabled at the start
     * and is enabled again in onFinish whether or not the fields are filled. A new timer replaces
     * downTimer without cancelling the previous one.
     */
    private fun startResendTimer() {
        setVerifyButtonState(false)
        binding.btnResend.visibility = View.INVISIBLE
        binding.ivClock.visibility = View.VISIBLE
        binding.tvClockValue.visibility = View.VISIBLE

        // 30 000 ms with 1 000 ms ticks. Minutes are always 0 here, so 25 000 ms shows "00 : 25"
        // and 5 000 ms shows "00 : 05", with seconds zero-padded.
        val millisInFuture = 30 * 1_000L
        downTimer = object : CountDownTimer(millisInFuture, 1_000L) {
            @SuppressLint("DefaultLocale", "SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                // Subtracts whole minutes from total seconds: 29 400 ms gives toSeconds 29 and 0
                // minutes, so 29 is shown as "00 : 29".
                val seconds =
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    )

                // The minute is prefixed with a literal 0, which matches the single-digit minutes
                // of this 30-second timer.
                binding.tvClockValue.text = "0$minutes : ${if (seconds < 10) "0" else ""}$seconds"
            }

            override fun onFinish() {
                binding.btnResend.isEnabled = true
                binding.btnResend.visibility = View.VISIBLE
                binding.tvClockValue.visibility = View.INVISIBLE
                binding.ivClock.visibility = View.INVISIBLE
                setVerifyButtonState(true)
                // This text is set while the clock is hidden and uses a format without spaces; it
                // is replaced on the next tick.
                binding.tvClockValue.text = "00:00"
            }

        }.start()
    }

    /**
     * With a missing otpId this returns an empty map after triggering back navigation. Otherwise
     * the map holds the joined code, the id, the device info and the purpose "login".
     */
    private fun buildVerifyParams(): HashMap<String, Any> {
        val params = hashMapOf<String, Any>()
        if (!otpId.isNullOrEmpty()) {
            params[RequestConstant.otpValue] = otpValue
            params[RequestConstant.otpIdKey] = otpId!!
            params[RequestConstant.deviceInfoKey] = CommonUtils.getDeviceInfo()
            params[RequestConstant.purposeKey] = "login"
        } else {
            handleBackPress()
        }

        return params
    }

    /**
     * Callback from GenericTextWatcher; it routes to the same styling as the fragment's own calls.
     */
    override fun setButtonState(enabled: Boolean) {
        setVerifyButtonState(enabled)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = OtpVerificationFragLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order matters: the receiver is registered first, and otpId is taken from args before any
     * verify can run. Verify starts disabled, the fields and watchers are set up, and the first
     * countdown runs as if an OTP had just been sent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registerSmsReceiver()

        logEvent(OnBoardCleverTapEventConstant.onboardingOtpSubmitPageView)

        otpId = args.otpId

        setVerifyButtonState(false)
        setClickListeners()

        setupOtpFields()

        startResendTimer()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not OnBoardActivity.
        hostActivity = context as OnBoardActivity
    }

    /**
     * Back and Change both leave the screen through handleBackPress, so both log the change-number
     * event.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> handleBackPress()
            R.id.tvChange -> handleBackPress()

            R.id.btnResend -> {
                logEvent(OnBoardCleverTapEventConstant.onboardingOtpResendClick)
                requestOtp()
            }

            R.id.btnVerify -> {
                // The keyboard is hidden before validation, so the inline error or snackbar stays
                // visible.
                CommonUtils.hideKeyboard(requireActivity())
                if (validateOtp()) {
                    // Clears any earlier error before the new request, because a failed verify
                    // shows its message through showOtpError.
                    showOtpError("")
                    verifyOtp()
                }
            }
        }
    }

    /**
     * The timer is cancelled before the binding is cleared so no tick runs against a null binding.
     * Any failure during cleanup is printed rather than thrown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            downTimer?.cancel()
            downTimer = null
            _binding = null
            if (mySMSBroadcastReceiver != null)
                hostActivity?.unregisterReceiver(mySMSBroadcastReceiver)
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

}
