/*
 * Shows one quiz question (title, optional image, text and audio) with its multiple-choice
 * options, and runs the check, continue and auto-advance flow for it. It observes the
 * activity-scoped StartActivityViewModel's questionMap and picks its question by the ID in the
 * fragment arguments. Each emission resets the three mode flags, rebuilds the layout and adapter,
 * and rebinds listeners. Option taps go to refreshAnswerState and button presses go to
 * onCheckButtonPressed; which branch runs depends on continueFlag and checkFlag. Each flow ends in
 * submitAnswer and then advanceToNext, which report to the host through commInterface, sometimes
 * after a 2000 ms delay posted on a main-thread handler.
 */
package com.drarobex.quiz.ui.mcqsoundtext

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.drarobex.quiz.R
import com.drarobex.quiz.constant.AppConstant
import com.drarobex.quiz.constant.BundleConstant
import com.drarobex.quiz.data.model.QuestionDataModel
import com.drarobex.quiz.data.model.QuizSubmitObj
import com.drarobex.quiz.ui.QuizBaseFragment
import com.drarobex.quiz.ui.adapter.OptionClick
import com.drarobex.quiz.ui.adapter.TextOptionsDisplayAdapter
import com.drarobex.quiz.ui.quizStart.StartActivity
import com.drarobex.quiz.ui.quizStart.StartActivityCommInterface
import com.drarobex.quiz.ui.quizStart.StartActivityViewModel
import com.drarobex.quiz.utils.QuizUtil
import kotlinx.android.synthetic.main.mcq_with_sound_frag_lay.*

class MCQWithSoundFragment : QuizBaseFragment(), View.OnClickListener {

    // Stays null until questionMap emits a map holding the argument's question ID; several methods
    // dereference it with !!, so they must only run after that.
    private var question: QuestionDataModel? = null
    // Set only when the host activity is a StartActivity; otherwise every report to the host is
    // skipped through the safe call.
    private var commInterface: StartActivityCommInterface? = null
    // Sent as the attempts value; it grows by one on each successful submission and is not reset
    // in this class, so a second submission for the same question sends 2.
    private var submitCount = 0
    // Copied from isLocked; when true, showContinueState submits and advances without revealing
    // the right option.
    private var skipAnswerCheck = false
    // Copied from isAutoNext; together with checkFlag it selects one of four answer flows.
    private var continueFlag = false
    private var checkFlag = false
    // Option ID of the last tapped option; submitAnswer parses it as an Int, so a non-numeric ID
    // throws inside its try and nothing is submitted.
    private var selectedAnswer=""
    // The same runnable instance is posted and removed, so removeCallbacks in onDestroyView can
    // cancel a pending delayed advance.
    private val advanceHandler = Handler(Looper.getMainLooper())
    private val advanceRunnable = Runnable {
        submitAnswer()
        advanceToNext()
    }

    // Scoped to the activity, so the question map is shared with the host rather than owned by
    // this fragment.
    private val viewModelLazy: StartActivityViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(StartActivityViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.mcq_with_sound_frag_lay, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (requireActivity() is StartActivity)
            commInterface = requireActivity() as StartActivity

        // If the argument is missing, the observer's null check means nothing is ever bound.
        val questionId=requireArguments().getString(BundleConstant.QUESTION_ID)

        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed; every
        // emission rebinds the whole screen.
        viewModelLazy.questionMap
            .observe(viewLifecycleOwner, object : Observer<HashMap<String, QuestionDataModel>> {
                override fun onChanged(questionMap: HashMap<String, QuestionDataModel>?) {
                    if (questionMap != null && questionId != null) {
                        question=questionMap[questionId]
                        question?.let {
                            continueFlag=it.isAutoNext
                            skipAnswerCheck = it.isLocked
                            checkFlag = it.isCheckRequired
                            // Called with false so each rebind starts with the continue/check
                            // control in its hidden or initial state.
                            refreshContinueButton(false)
                            bindQuestion(it)
                            animateViews()
                            bindClickListeners()
                        }
                    }
                }
            })
    }

    // All three plain play icons pass playSlowSpeed false, while the image layout's icon also
    // passes playNormalSpeed false; only the slow icon passes a slow target. btnCheck and
    // llContinue share one handler.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.soundAndImageMediaPlayIcon -> {
                playQuestionAudio(
                    playNormalSpeed = false,
                    playSlowSpeed = false,
                    soundAndImageMediaPlayIcon,
                    null
                )
            }
            R.id.soundWithTextMediaPlayIcon -> {
                playQuestionAudio(
                    playNormalSpeed = true,
                    playSlowSpeed = false,
                    soundWithTextMediaPlayIcon,
                    null
                )
            }
            R.id.soundTextAndImageMediaPlayIcon -> {
                playQuestionAudio(
                    playNormalSpeed = true,
                    playSlowSpeed = false,
                    soundTextAndImageMediaPlayIcon,
                    null
                )
            }
            R.id.soundAndImageMediaSlowIcon -> {
                playQuestionAudio(
                    playNormalSpeed = false,
                    playSlowSpeed = true,
                    null,
                    soundAndImageMediaSlowIcon
                )
            }
            R.id.btnCheck -> onCheckButtonPressed()
            R.id.llContinue -> onCheckButtonPressed()
        }
    }

    // Pre-increments, so the first submission reports attempt 1.
    private fun nextSubmitCount(): Int {
        submitCount += 1
        return submitCount
    }

    /**
     * continueFlag only -> the answer is submitted and the next question follows at once
     * checkFlag only -> the answer is revealed, then submitted and the next question follows after 2 sec
     * otherwise -> the first press checks the answer, a press on continue submits it and moves on
     */
    private fun onCheckButtonPressed() {

        if (continueFlag && !checkFlag) {
            scheduleAdvance()
        } else if (!continueFlag && checkFlag) {
            disableOptions()
            updateOptionStates()
            scheduleAdvance()
        } else {
            // both flags on or both off
            if (btnCheck.tag.toString() == resources.getString(R.string.continue_text)) {
                submitAnswer()
                advanceToNext()
            } else {
                showContinueState()
            }
        }
    }

    // llContinue is made visible first; each flag pair then styles or hides it. With both flags on
    // it is always hidden, because that flow advances on its own from refreshAnswerState.
    private fun refreshContinueButton(continueButtonVisible: Boolean) {
        llContinue?.visibility = View.VISIBLE
        if (continueFlag && !checkFlag) {
            updateButtonState(
                context = requireContext(),
                flag = continueButtonVisible,
                btnLayout = llContinue,
                btnText = btnCheck,
                btnIcon = ivArrowIcon,
                text = resources.getString(R.string.continue_text)
            )
        } else if (!continueFlag && checkFlag) {
            updateButtonState(
                context = requireContext(),
                flag = continueButtonVisible,
                btnLayout = llContinue,
                btnText = btnCheck,
                btnIcon = ivArrowIcon,
                text = resources.getString(R.string.check_text)
            )
            if (!continueButtonVisible)
                llContinue.visibility = View.GONE
        } else if (continueFlag && checkFlag) {
            llContinue?.visibility = View.GONE
        } else {
            updateCheckButton(
                context = requireContext(),
                flag = continueButtonVisible,
                btnLayout = llContinue,
                btnText = btnCheck,
                btnIcon = ivArrowIcon
            )
        }
    }

    // The six checks are separate ifs, but each tests a different mix of empty and non-empty
    // image, text and audio, so at most one runs. With only an image, or with nothing at all, none
    // of them changes the layout visibility.
    private fun bindQuestion(it: QuestionDataModel) {

        tvTitleText?.let { view ->
            if (it.title.isNullOrEmpty()) {
                view.visibility = View.GONE
            } else {
                view.visibility = View.VISIBLE
                view.text = it.title
            }
        }

        /*bannerUrl and audioUrl, snd text are sent*/
        if (!it.image.isNullOrEmpty() && !it.questionText.isNullOrEmpty() && !it.audio
                .isNullOrEmpty()
        ) {
            // LEFT gravity leaves room beside the play icon; the no-audio variant below hides the
            // icon and centres the text.
            showSoundTextAndImageLayout(gravity = Gravity.LEFT, questionDataModel = it)
        }
        /*bannerUrl and text are sent and audioUrl is not sent*/
        if (!it.image.isNullOrEmpty() && !it.questionText.isNullOrEmpty() && it.audio
                .isNullOrEmpty()
        ) {
            soundTextAndImageMediaPlayIcon?.visibility = View.GONE
            showSoundTextAndImageLayout(gravity = Gravity.CENTER, questionDataModel = it)
        }
        /*bannerUrl and audioUrl are sent and sndText not sent*/
        if (!it.image.isNullOrEmpty() && !it.audio
                .isNullOrEmpty() && it.questionText.isNullOrEmpty()
        ) {
            mcqSoundAndText?.visibility = View.GONE
            mcqSoundImageAndText?.visibility = View.GONE
            mcqSoundAndImage?.visibility = View.VISIBLE
            loadImage(
                source = it.baseUrls?.imageBaseUrl + it.image,
                imageView = soundAndImageBannerIV,
                drawable = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_audio_image_place_holder
                )
            )
        }
        /*only audioUrl is sent*/
        if (it.image.isNullOrEmpty() && !it.audio
                .isNullOrEmpty() && it.questionText.isNullOrEmpty()
        ) {
            // Audio-only questions reuse the image layout, with the audio placeholder drawable
            // passed for the banner.
            mcqSoundAndText?.visibility = View.GONE
            mcqSoundImageAndText?.visibility = View.GONE
            mcqSoundAndImage?.visibility = View.VISIBLE
            loadImage(
                source = it.baseUrls?.imageBaseUrl + it.image,
                imageView = soundAndImageBannerIV,
                drawable = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_audio_image_place_holder
                )
            )
        }
        /*sound snd text are sent bannerUrl is not sent*/
        if (it.image.isNullOrEmpty() && !it.audio
                .isNullOrEmpty() && !it.questionText.isNullOrEmpty()
        ) {
            showSoundWithTextLayout(gravity = Gravity.LEFT, questionDataModel = it)
        }
        /*sndText is sent and audio & bannerUrl is not sent*/
        if (it.image.isNullOrEmpty() && it.audio
                .isNullOrEmpty() && !it.questionText.isNullOrEmpty()
        ) {
            soundWithTextMediaPlayIcon?.visibility = View.GONE
            showSoundWithTextLayout(gravity = Gravity.CENTER, questionDataModel = it)
        }

        // questionType is nullable, hence the comparison with true; options are only built for the
        // MCQ type.
        if (it.questionType.equals(AppConstant.MCQ) == true) {
            val optionCount: Int = it.options?.size!!
            val optionAdapter = TextOptionsDisplayAdapter(
                it.options,
                object : OptionClick {
                    // For example, with three options and a tap at position 1, only options[1]
                    // becomes selected and selectedAnswer takes its ID. Every option also loses
                    // its correct and submitted marks, which clears any earlier reveal.
                    override fun onOptionClick(position: Int) {
                        val size = it.options.size
                        for (i in 0 until size) {
                            val optionModel = it.options[i]
                            if (i == position) {
                                optionModel.isSelected = true
                                selectedAnswer = optionModel.optionId
                            } else {
                                optionModel.isSelected = false
                            }
                            optionModel.isCorrect = false
                            optionModel.isSubmitted = false
                        }
                        rvDisplayOption?.adapter?.notifyDataSetChanged()
                        refreshAnswerState()
                    }

                    override fun showMessage(msg: String) {
                        QuizUtil.showSnackbar(
                            scrollView,
                            msg
                        )
                    }
                }
            )
            rvDisplayOption?.adapter = optionAdapter
            optionAdapter.notifyDataSetChanged()
        }
    }

    // Runs after every option tap. With auto-next only, the answer is locked, revealed and sounded
    // at once, and the continue button then leads to scheduleAdvance. With both flags on, there is
    // no button and the advance is scheduled straight away.
    private fun refreshAnswerState() {
        if (continueFlag && !checkFlag) {
            disableOptions()
            updateOptionStates()
            val isCorrect = isSelectedAnswerCorrect()
            QuizUtil.playAnswerSound(
                answerSelected = isCorrect,
                context = requireContext()
            )
            refreshContinueButton(true)
        } else if (!continueFlag && checkFlag) {
            refreshContinueButton(true)

        } else if (continueFlag && checkFlag) {
            disableOptions()
            updateOptionStates()
            scheduleAdvance()
        } else {
            refreshContinueButton(true)
        }
    }

    private fun bindClickListeners() {
        soundWithTextMediaPlayIcon?.setOnClickListener(this)
        soundAndImageMediaPlayIcon?.setOnClickListener(this)
        soundAndImageMediaSlowIcon?.setOnClickListener(this)
        soundTextAndImageMediaPlayIcon?.setOnClickListener(this)
        llContinue?.setOnClickListener(this)
        btnCheck?.setOnClickListener(this)
        ivArrowIcon?.setOnClickListener(this)
    }

    // Shows only the sound, text and image layout, loads the banner with the generic placeholder,
    // and aligns the question text by the given gravity.
    private fun showSoundTextAndImageLayout(gravity: Int, questionDataModel: QuestionDataModel) {
        mcqSoundAndText?.visibility = View.GONE
        mcqSoundAndImage?.visibility = View.GONE
        mcqSoundImageAndText?.visibility = View.VISIBLE
        soundTextAndImageBannerIV?.let {
            loadImage(
                source = questionDataModel.baseUrls?.imageBaseUrl + questionDataModel.image,
                imageView = it,
                drawable = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_placeholder_icon
                )
            )
        }
        soundTextAndImageQuestionText?.let {
            it.text = questionDataModel.questionText
            it.gravity = gravity
        }
    }

    private fun showSoundWithTextLayout(gravity: Int, questionDataModel: QuestionDataModel) {
        mcqSoundAndImage?.visibility = View.GONE
        mcqSoundImageAndText?.visibility = View.GONE
        mcqSoundAndText?.visibility = View.VISIBLE
        soundWithTextQuestionText?.let {
            it.text = questionDataModel.questionText
            it.gravity = gravity
        }
        // This layout has no image view, so the placeholder is set as its background instead.
        soundWithTextLL?.setBackgroundResource(R.drawable.ic_placeholder_icon)
    }

    // Missing or empty answers, or a locked question, skip the reveal and submit at once.
    // Otherwise it reveals the result, reports it, plays the sound and switches the button tag and
    // text to continue.
    private fun showContinueState() {
        var isCorrect = false
        if (question?.answer == null || question?.answer
                .isNullOrEmpty() || skipAnswerCheck
        ) {
            submitAnswer()
            advanceToNext()
            return
        }

        // The guard above has already returned for an empty list, so this branch runs whenever the
        // method gets this far.
        if (question!!.answer.size > 0) {
            isCorrect = isSelectedAnswerCorrect()
            updateOptionStates()
            notifyAnswerResult(isCorrect)
            QuizUtil.playAnswerSound(
                answerSelected = isCorrect,
                context = requireContext()
            )
            ivArrowIcon?.visibility = View.VISIBLE
            btnCheck?.tag = resources.getString(R.string.continue_text)
            btnCheck?.text = resources.getString(R.string.continue_text)
            val slideFromBottom =
                QuizUtil.loadAnimation(
                    requireContext(),
                    R.anim.bottom_to_top
                )
            ivArrowIcon?.animation = slideFromBottom
        }
    }

    // One Animation instance is shared by all six views, so they slide in together.
    private fun animateViews() {

        val animation = QuizUtil.loadAnimation(
            requireContext(),
            R.anim.slide_in_from_right
        )
        tvTitleText?.animation = animation
        rvDisplayOption?.animation = animation
        mcqWithSoundMainLL?.animation = animation
        mcqSoundImageAndText?.animation = animation
        mcqSoundAndImage?.animation = animation
        mcqSoundAndText?.animation = animation

    }

    //stops any active animation
    override fun onStop() {
        // Audio and animations stop here, but a delayed advance already posted is only cancelled
        // in onDestroyView.
        super.onStop()
        releaseMediaPlayer()
        stopAnimations()
        clearAnimationViews()
    }

    override fun onDestroyView() {
        // Removing the callback before the view goes keeps a pending submit-and-advance from
        // touching destroyed views.
        advanceHandler.removeCallbacks(advanceRunnable)
        super.onDestroyView()
    }

    private fun notifyAnswerResult(correct: Boolean) {
        commInterface?.onAnswerResult(correct)
    }

    // The button is hidden and audio and animations are stopped before the host is asked to move
    // on.
    private fun advanceToNext() {
        refreshContinueButton(false)
        stopAnimations()
        releaseMediaPlayer()
        clearAnimationViews()
        commInterface?.moveToNextQuestion()
    }

    private fun disableOptions() {
        // Every option is flagged disabled, then the adapter is refreshed so the list redraws with
        // those flags.
        question?.options?.let { options ->
            options.forEach { it.isDisabled = true }
            rvDisplayOption?.adapter?.notifyDataSetChanged()
        }
    }

    // Every option is marked submitted, and only answer[0] is compared, so answer must not be
    // empty. For example, with answer ["B"] and "A" picked, A keeps isCorrect false while B gets
    // true. A correct pick marks itself.
    private fun updateOptionStates() {
        val options = question?.options?.size!!
        for (i in 0 until options) {
            val option = question?.options?.get(i)!!
            option.isSubmitted = true
            if (option.isSelected == true) {
                if (selectedAnswer == question!!.answer[0])
                    option.isCorrect = true
            } else if (question!!.options[i].optionId == question!!.answer[0]) {
                option.isCorrect = true
            }
        }

        rvDisplayOption?.adapter?.notifyDataSetChanged()
    }

    private fun isSelectedAnswerCorrect(): Boolean {
        // Only the first entry of answer counts, even if the list holds more.
        return selectedAnswer == question!!.answer[0]
    }

    private fun playQuestionAudio(
        playNormalSpeed: Boolean,
        playSlowSpeed: Boolean,
        playTargetLottie: LottieAnimationView?,
        slowTargetLottie: LottieAnimationView?
    ) {
        try {
            // slowSpeed is dereferenced with !!, so a missing baseUrls or speed throws here, the
            // catch prints it and nothing plays.
            val fileUrl: String = question?.baseUrls?.audioBaseUrl + question?.audio
            val version: Float = question?.baseUrls?.slowSpeed!!
            // The same slowSpeed value goes in as speed on every call; the two booleans tell
            // playAudio which mode and animation target to use.
            playAudio(
                layoutShowing = playNormalSpeed,
                enableSpeedVol = playSlowSpeed,
                audioUrl = fileUrl,
                speed = version,
                slowVol = slowTargetLottie,
                fullVol = playTargetLottie
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun submitAnswer() {
        // Holds a single parsed ID, so the size check below is true whenever parsing succeeds.
        val optionAnswers: ArrayList<Int> = arrayListOf()

        try {
            optionAnswers.add(selectedAnswer.toInt())
            if (optionAnswers.size > 0) {
                // The attempt counter only advances inside this block, so with no host or a failed
                // parse the count stays unchanged.
                commInterface?.let {
                    val questionId = question!!.questionId
                    it.onAnswerSubmitted(
                        QuizSubmitObj(
                            attempts = nextSubmitCount(),
                            quizQuestionId = questionId,
                            answer = optionAnswers
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Correctness is read before any branch, so the result reported to the host matches the option
    // chosen when the method began.
    private fun scheduleAdvance() {
        val isCorrect = isSelectedAnswerCorrect()

        // With auto-next only, submission and advance happen immediately, with no delay or sound
        // here, because refreshAnswerState has already played it.
        if (continueFlag && !checkFlag) {
            // Submit first, then advance
            submitAnswer()
            advanceToNext()
        } else {
            // Default: give user visual feedback for 2 seconds before advancing
            QuizUtil.playAnswerSound(
                answerSelected = isCorrect,
                context = requireContext()
            )
            // The runnable submits and then advances after 2000 ms, leaving the revealed options
            // on screen in the meantime.
            advanceHandler.postDelayed(advanceRunnable, 2000)
        }

        // In the immediate branch this report reaches the host after moveToNextQuestion has
        // already been called.
        notifyAnswerResult(isCorrect)
        refreshContinueButton(false)
    }
}
