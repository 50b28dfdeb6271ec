/*
 * Shows one fill-in-the-blank question inside StartActivity and reports the chosen option back
 * through StartActivityCommInterface. When the activity-scoped view model's questionMap emits, the
 * question with the id from the arguments is picked out. Its text is split at the "_BLANK" marker
 * into word views around a blank slot, and each option becomes a tappable view in optionFL.
 * Tapping an option fills the blank; the question's isAutoNext and isCheckRequired flags then
 * choose between instant feedback, a Check button, a two-second automatic advance or a
 * Check-then-Continue button, and the flows end in submitAnswer followed by finishQuestion. An
 * optional audio clip streams through a MediaPlayer that is released when the fragment stops.
 */
package com.drarobex.quiz.ui.fillinblank

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieAnimationView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.drarobex.quiz.R
import com.drarobex.quiz.constant.AppConstant
import com.drarobex.quiz.constant.BundleConstant
import com.drarobex.quiz.data.model.QuestionDataModel
import com.drarobex.quiz.data.model.QuizSubmitObj
import com.drarobex.quiz.ui.QuizBaseFragment
import com.drarobex.quiz.ui.quizStart.StartActivity
import com.drarobex.quiz.ui.quizStart.StartActivityCommInterface
import com.drarobex.quiz.ui.quizStart.StartActivityViewModel
import com.drarobex.quiz.utils.NetworkUtils
import com.drarobex.quiz.utils.QuizUtil

/**
 * onClick, implemented here, routes the Check/Continue controls and both speaker icons by view id.
 */
class FillInBlankFragment : QuizBaseFragment(), View.OnClickListener {

    /**
     * Created on the first speaker tap and set back to null whenever it is released, so a null
     * value means the next tap builds a fresh player.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Set only when the host activity is a StartActivity; submit, result and navigation calls are
     * skipped while it is null.
     */
    private var listener: StartActivityCommInterface? = null
    private var question: QuestionDataModel? = null
    /**
     * The option view last tapped; its tag holds the option id that isAnswerCorrect compares and
     * submitAnswer parses to an Int.
     */
    private var selectedOption: AppCompatTextView? = null
    /**
     * Both point into the blank slot inflated by addBlankInput, so they stay null until the
     * question text has been rendered.
     */
    private var blankTextView: AppCompatTextView? = null
    private var lineView: AppCompatTextView? = null

    /**
     * Incremented before use, so the first QuizSubmitObj reports attempts = 1, the second 2.
     */
    private var submitCount: Int = 0
    /**
     * When true, checkAnswer skips grading and submits straight away.
     */
    private var isLocked: Boolean = false
    /**
     * Together with isCheckRequired this picks one of four answer flows; both are copied from the
     * question when it loads.
     */
    private var isAutoNext: Boolean = false
    private var isCheckRequired: Boolean = false
    /**
     * Bound to the main looper so the delayed advance runs on the UI thread; onDestroyView removes
     * any pending runnable.
     */
    private val advanceHandler = Handler(Looper.getMainLooper())
    /**
     * Posted 2000 ms after proceedAfterAnswer in the check-required modes, so the feedback colours
     * stay visible before the next question.
     */
    private val advanceRunnable = Runnable {
        submitAnswer()
        finishQuestion()
    }
    /**
     * Scoped to the activity, so question fragments of the same activity share one instance and
     * its questionMap.
     */
    private val viewModel: StartActivityViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(StartActivityViewModel::class.java)
    }

    /**
     * One Animation object is assigned to all five containers so they slide in together; ids
     * absent from the inflated layout are skipped by the safe calls.
     */
    private fun applySlideInAnimations() {

        val slideInAnim = QuizUtil.loadAnimation(requireContext(), R.anim.slide_in_from_right)
        view?.findViewById<View>(R.id.tvTitleText)?.animation = slideInAnim
        view?.findViewById<View>(R.id.fillInBlankMainLL)?.animation = slideInAnim
        view?.findViewById<View>(R.id.llContinue)?.animation = slideInAnim

        view?.findViewById<View>(R.id.fillInBlankSoundAndText)?.animation = slideInAnim
        view?.findViewById<View>(R.id.fillInBlankSoundImageAndText)?.animation = slideInAnim
    }


    /**
     * Stops, resets and releases the player, then clears the field; an exception, such as stop()
     * on a player in a state that disallows it, is printed and ignored.
     */
    private fun stopMediaPlayer() {
        try {
            mediaPlayer?.apply {
                stop()
                reset()
                release()
                mediaPlayer = null
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Options use an inverted selection state: every option is set to isSelected = true here, then
     * the click handler flips the tapped one to false, so the tapped option is the only unselected
     * view.
     */
    private fun markOptionsSelected() {
        repeat(requireView().findViewById<FlexboxLayout>(R.id.optionFL)!!.childCount) { i ->
            requireView().findViewById<FlexboxLayout>(R.id.optionFL)!![i].apply {
                if (this is AppCompatTextView) isSelected = true
            }
        }
    }

    /**
     * Grading step for the mode with neither flag set, run on the first button press. On a right
     * answer only the blank turns green; on a wrong one the blank turns red and the correct option
     * is outlined in green. Either way the options are locked and the arrow icon slides up.
     */
    private fun checkAnswer() {
        val correctOptions = question?.answer
        if (!correctOptions.isNullOrEmpty() && !isLocked) {
            val isCorrect = isAnswerCorrect()
            if (isCorrect) {
                showCorrectStyle()
                notifyAnswerResult(true)
                QuizUtil.playAnswerSound(true, requireActivity())
            } else {
                QuizUtil.playAnswerSound(false, requireContext())
                showWrongStyle()
                highlightAnswerOption()
                notifyAnswerResult(false)
            }
            disableOptions()
            view?.findViewById<AppCompatImageView>(R.id.ivArrowIcon)?.visibility =
                View.VISIBLE
            val slideUpAnimation = QuizUtil.loadAnimation(requireContext(), R.anim.bottom_to_top)
            view?.findViewById<AppCompatImageView>(R.id.ivArrowIcon)?.animation =
                slideUpAnimation
        } else {
            // A locked question or an empty answer list hands the current selection over at once,
            // with no feedback.
            submitAnswer()
            finishQuestion()
        }
    }

    /**
     * Stops further taps once the answer is graded; children that aren't AppCompatTextView are
     * left alone.
     */
    private fun disableOptions() {
        repeat(requireView().findViewById<FlexboxLayout>(R.id.optionFL)!!.childCount) { i ->
            requireView().findViewById<FlexboxLayout>(R.id.optionFL)!![i].apply {
                if (this is AppCompatTextView) isEnabled = false
            }
        }
    }

    /**
     * Only the first entry of answer counts as correct; an option matches when its tag, the
     * trimmed optionId, equals that string. Example: answer = ["42"] outlines the option whose
     * optionId is " 42 ".
     */
    private fun highlightAnswerOption() {
        val correctOption = question!!.answer[0]
        requireView().findViewById<FlexboxLayout>(R.id.optionFL)!!.apply {
            repeat(childCount) { i ->
                this[i].apply {
                    if (this is AppCompatTextView) {
                        if (tag.toString() == correctOption) {
                            highlightCorrectOption(this)
                        }
                    }
                }
            }
        }
    }

    private fun highlightCorrectOption(option: AppCompatTextView) {
        option.setBackgroundResource(R.drawable.ic_button_green_border_bg)
        option.setTextColor(ContextCompat.getColor(requireContext(), R.color.true_green))
    }

    /**
     * showWrongStyle, showCorrectStyle and resetBlankStyle each recolour the same views, so the
     * last of them called decides the look.
     */
    private fun showWrongStyle() {
        blankTextView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        view?.findViewById<LinearLayout>(R.id.fillInBlankLL)?.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_red_button_with_white_border_bg
            )
        lineView?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red))
    }

    private fun showCorrectStyle() {
        blankTextView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.true_green))
        lineView?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.true_green))
        view?.findViewById<LinearLayout>(R.id.fillInBlankLL)?.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_green_border_with_white_bg
            )
    }

    /**
     * With no option selected, toString() on the null tag gives "null", so the result is false
     * unless answer[0] is that text.
     */
    private fun isAnswerCorrect(): Boolean {
        return question!!.answer[0] == selectedOption?.tag.toString()
    }

    /**
     * Runs on every option tap before any grading, so a new tap clears an earlier red or green
     * look; it also hides the underline view.
     */
    private fun resetBlankStyle() {
        val bottomToTopAnimation = QuizUtil.loadAnimation(requireContext(), R.anim.bottom_to_top)
        blankTextView?.animation = bottomToTopAnimation
        blankTextView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.ugly_purple))
        view?.findViewById<LinearLayout>(R.id.fillInBlankLL)?.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_pink_border_with_white_bg
            )
        lineView?.visibility = View.GONE
    }

    /**
     * Inflates the blank slot where the marker stood and keeps references to its text and
     * underline views; the underline shows the first option's text until an option is chosen.
     */
    private fun addBlankInput(questionFlexbox: FlexboxLayout) {
        val blankView: LinearLayout = View.inflate(
            requireContext(),
            R.layout.fil_in_blank_edittextview_layout,
            null
        ) as LinearLayout
        questionFlexbox.addView(blankView)
        blankTextView = blankView.findViewById(R.id.fillInBlankTextTV)
        lineView = blankView.findViewById(R.id.lineTV)
        lineView?.text = question!!.options[0].text
    }

    /**
     * Splits on single spaces and adds a word view plus a spacer per piece, so a piece that starts
     * or ends with a space yields an empty word view. Example: "The sky" gives two words and four
     * child views.
     */
    private fun addWordViews(questionFlexbox: FlexboxLayout, text: String) {
        val words = text.split(" ")
        for (i in words.indices) {
            val wordView: AppCompatTextView = View.inflate(
                requireContext(),
                R.layout.fill_in_blank_textview_layout,
                null
            ) as AppCompatTextView
            wordView.text = words[i]
            questionFlexbox.addView(wordView)
            questionFlexbox.addView(QuizUtil.getWordSpaceView(requireContext()))
        }
    }

    // The "_BLANK" marker splits the question into the words before and after the blank
    private fun addQuestionWords(questionFlexbox: FlexboxLayout) {
        // Example: "_BLANK is blue" starts with the marker, so the blank comes first, then the
        // pieces "", "is", "blue". "Sky is _BLANK" adds "Sky", "is" and "", then the blank. Only
        // the first two parts are used.
        val questionText = question!!.questionText
        val parts = questionText.split("_BLANK")
        if (questionText.startsWith("_BLANK")) {
            addBlankInput(questionFlexbox)
            addWordViews(questionFlexbox, parts[1])
        } else {
            addWordViews(questionFlexbox, parts[0])
            addBlankInput(questionFlexbox)
            // Text without the marker splits into one part, so the size check keeps parts[1] in
            // range and the blank ends the sentence.
            if (parts.size >= 2) {
                addWordViews(questionFlexbox, parts[1])
            }
        }
    }

    /**
     * Builds options only for FILL_IN_BLANK questions. Each option view carries its trimmed text,
     * keeps its trimmed optionId in its tag and starts with isSelected = true; a spacer follows
     * each option in optionFL.
     */
    private fun renderOptions() {
        question?.takeIf { it.questionType == AppConstant.FILL_IN_BLANK }?.let { question ->
            repeat(question.options.size) { i ->
                (View.inflate(
                    requireContext(), R.layout.fill_in_blank_option_layout, null
                ) as AppCompatTextView).apply {
                    // findViewById on a view also checks the view itself, so this reaches the
                    // inflated root when it carries the optionTV id.
                    val optionText = findViewById<AppCompatTextView>(R.id.optionTV)
                    optionText?.text = question.options[i].text.trim()
                    optionText?.tag = question.options[i].optionId.trim()
                    optionText?.isSelected = true

                    view?.findViewById<FlexboxLayout>(R.id.optionFL)?.addView(this)
                    view?.findViewById<FlexboxLayout>(R.id.optionFL)
                        ?.addView(QuizUtil.getOptionSpaceView(requireContext()))

                    // Order matters: onOptionSelected fills and grades the blank first, then the
                    // selection flags are reset and the tapped one flipped, and the scroll is
                    // posted so it runs after the layout has grown.
                    optionText?.setOnClickListener { clickedOption ->

                        clickedOption as AppCompatTextView
                        onOptionSelected(clickedOption)

                        markOptionsSelected()
                        clickedOption.isSelected = !clickedOption.isSelected
                        view?.findViewById<ScrollView>(R.id.scrollView)?.post {
                            view?.findViewById<ScrollView>(R.id.scrollView)
                                ?.fullScroll(ScrollView.FOCUS_DOWN)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the selected option id as a one-item Int list, with the question id and the next
     * attempt count. Precondition: an option is selected and its id is numeric, else toInt()
     * throws; nothing is sent without a listener.
     */
    private fun submitAnswer() {
        if (listener != null) {
            val selectedOptionList = ArrayList<Int>().apply {
                add(selectedOption?.tag.toString().toInt())
            }
            listener!!.onAnswerSubmitted(
                QuizSubmitObj(
                    attempts = incrementSubmitCount(),
                    quizQuestionId = question?.questionId!!,
                    answer = selectedOptionList
                )
            )
        }
    }

    private fun incrementSubmitCount(): Int {
        return ++submitCount
    }

    private fun notifyAnswerResult(isCorrect: Boolean) {
        listener?.onAnswerResult(isCorrect)
    }

    /**
     * Shared exit of the answer flows: resets the bottom button for no selection, releases audio,
     * then asks the host to show the next question.
     */
    private fun finishQuestion() {
        updateContinueButton(hasSelection = false)
        stopMediaPlayer()
        listener?.moveToNextQuestion()
    }
    /**
     * Layout for a question with no image: hides the image variant, shows the text variant and
     * lays the words out with the given alignment.
     */
    private fun setupSoundWithTextQuestion(justifyContent: Int) {
        view?.findViewById<View>(R.id.fillInBlankSoundImageAndText)?.visibility = View.GONE
        view?.findViewById<View>(R.id.fillInBlankSoundAndText)?.visibility = View.VISIBLE

        view?.findViewById<LinearLayout>(R.id.fillInBlankAudioWithTextLL)
            ?.setBackgroundResource(R.drawable.ic_placeholder_icon)

        view?.findViewById<FlexboxLayout>(R.id.soundWithTextQuestionFL)?.let { flexbox ->
            addQuestionWords(flexbox)
            flexbox.justifyContent = justifyContent
        }
    }
    private fun loadQuestionImage(url: String, placeholder: Drawable?) {

        val imageView =  requireView().findViewById<AppCompatImageView>(R.id.soundTextAndImageBannerIV)
        loadImage(
            source = url,
            imageView = imageView,
            drawable = placeholder
        )
    }

    /**
     * Streams the audio at audioBaseUrl followed by the audio file name; with no network it only
     * shows a message. A first tap creates and prepares the player, later taps prepare it again
     * only when it is not playing, so a tap during playback just restarts the icon animation.
     */
    private fun playSound() {

        if(NetworkUtils.isNetworkAvailable(requireContext())){

            // Resets the icon first so the speaker animation below starts from its static state.
            stopSoundAnimation()
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer().apply {

                        setOnCompletionListener { mp ->
                            mp.stop()
                            stopSoundAnimation()
                        }
                        // prepareAsync() reports a stream that fails to load here, not in the
                        // catch below.
                        setOnErrorListener { mp, _, _ ->
                            stopSoundAnimation()
                            mp.release()
                            mediaPlayer = null
                            true
                        }

                        val audioUrl = question?.baseUrls?.audioBaseUrl
                        val audioFile = question?.audio
                        val fullAudioUrl = audioUrl + audioFile
                        setDataSource(fullAudioUrl)
                        // prepareAsync() returns at once; playback starts once the stream is ready.
                        setOnPreparedListener { it.start() }
                        prepareAsync()
                    }
                } else {
                    mediaPlayer?.apply {
                        if (!isPlaying) {
                            // After the completion listener calls stop(), MediaPlayer must be
                            // prepared again; the prepared listener starts it once the stream is
                            // ready.
                            prepareAsync()
                        }
                    }
                }

                // The speaker animation keeps running until the completion or error listener calls
                // stopSoundAnimation.
                view?.findViewById<LottieAnimationView>(R.id.soundTextAndImageMediaPlayIcon)?.setAnimation(R.raw.speaker)
                view?.findViewById<LottieAnimationView>(R.id.soundTextAndImageMediaPlayIcon)?.playAnimation()

            } catch (e: Exception) {
                e.printStackTrace()
                // Releases and drops the player on failure (a tap while it still loads, too), so
                // the next tap builds a new one from scratch.
                mediaPlayer?.release()
                mediaPlayer = null
            }
        } else {
            showMessage(getString(R.string.unable_to_connect))
        }


    }

    /**
     * Cancels the Lottie animation and puts back the static play icon.
     */
    private fun stopSoundAnimation(){
        view?.findViewById<LottieAnimationView>(R.id.soundTextAndImageMediaPlayIcon)?.cancelAnimation()
        view?.findViewById<LottieAnimationView>(R.id.soundTextAndImageMediaPlayIcon)?.setImageResource(R.drawable.ic_sound_play_icon)
    }
    /**
     * Layout for a question with an image: swaps to the image variant, loads imageBaseUrl followed
     * by image into the banner with a placeholder, and lays out the words with the given
     * alignment.
     */
    private fun setupSoundAndImageQuestion(
        justifyContent: Int,
        question: QuestionDataModel
    ) {
        view?.findViewById<View>(R.id.fillInBlankSoundAndText)?.visibility = View.GONE
        view?.findViewById<View>(R.id.fillInBlankSoundImageAndText)?.visibility =
            View.VISIBLE

        val imageUrl = "${question.baseUrls?.imageBaseUrl}${question.image}"
        val placeholder = ContextCompat.getDrawable(requireContext(), R.drawable.ic_placeholder_icon)
        loadQuestionImage(
            url = imageUrl,
            placeholder = placeholder
        )

        view?.findViewById<FlexboxLayout>(R.id.soundTextAndImageQuestionFL)?.let { flexbox ->
            addQuestionWords(flexbox)
            flexbox.justifyContent = justifyContent
        }
    }
    /**
     * Shows the bottom button, then configures it by mode. Auto-next only: a Continue button.
     * Check required only: a Check button, hidden again while nothing is selected. Both flags:
     * hidden, since the advance is timed. Neither: updateCheckButton. hasSelection is passed on as
     * the flag.
     */
    private fun updateContinueButton(hasSelection: Boolean) {

        view?.findViewById<LinearLayout>( R.id.llContinue)?.visibility = View.VISIBLE
        if (isAutoNext && !isCheckRequired) {
            updateButtonState(
                context = requireContext(),
                flag = hasSelection,
                btnLayout = requireView().findViewById<LinearLayout>(R.id.llContinue),
                btnText = requireView().findViewById<AppCompatButton>(R.id.btnCheck),
                btnIcon = requireView().findViewById<AppCompatImageView>(R.id.ivArrowIcon),
                text = resources.getString(R.string.continue_text)
            )
        } else if (!isAutoNext && isCheckRequired) {
            updateButtonState(
                context = requireContext(),
                flag = hasSelection,
                btnLayout = requireView().findViewById<LinearLayout>(R.id.llContinue),
                btnText = requireView().findViewById<AppCompatButton>(R.id.btnCheck),
                btnIcon = requireView().findViewById<AppCompatImageView>(R.id.ivArrowIcon),
                text = resources.getString(R.string.check_text)
            )
            if (!hasSelection) {
                requireView().findViewById<LinearLayout>( R.id.llContinue)!!.visibility = View.GONE
            }
        } else if (isAutoNext && isCheckRequired) {
            view?.findViewById<LinearLayout>( R.id.llContinue)?.visibility = View.GONE
        } else {
            updateCheckButton(
                context = requireContext(),
                flag = hasSelection,
                btnLayout = requireView().findViewById<LinearLayout>(R.id.llContinue),
                btnText = requireView().findViewById<AppCompatButton>(R.id.btnCheck),
                btnIcon = requireView().findViewById<AppCompatImageView>(R.id.ivArrowIcon)
            )
        }
    }

    /**
     * Shows the title only when it is non-empty, then picks one of four layouts from which of
     * image and audio are present, each needing non-empty questionText. Audio decides between
     * left-aligned words with a play icon and centred words without one; with empty text no layout
     * is filled.
     */
    private fun renderQuestionContent(question: QuestionDataModel) {
        view?.findViewById<AppCompatTextView>(R.id.tvTitleText)?.let { tvTitleText ->
            if (!TextUtils.isEmpty(question.title)) {
                tvTitleText.visibility = View.VISIBLE
                tvTitleText.text = question.title
            } else {
                tvTitleText.visibility = View.GONE
            }
        }

        if (!question.image.isNullOrEmpty() && !question.questionText.isNullOrEmpty() && !question.audio.isNullOrEmpty()) {
            setupSoundAndImageQuestion(JustifyContent.FLEX_START,question)
        }
        if (!question.image.isNullOrEmpty() && !question.questionText.isNullOrEmpty() && question.audio.isNullOrEmpty()) {
            view?.findViewById<LottieAnimationView>(R.id.soundTextAndImageMediaPlayIcon)?.visibility = (View.GONE)
            setupSoundAndImageQuestion(JustifyContent.CENTER,question)
        }
        if (question.image.isNullOrEmpty() && !question.audio.isNullOrEmpty() && !question.questionText.isNullOrEmpty()) {
            setupSoundWithTextQuestion(JustifyContent.FLEX_START)
        }
        if (question.image.isNullOrEmpty() &&  question.audio.isNullOrEmpty() && !question.questionText.isNullOrEmpty()) {
            requireView().findViewById<LottieAnimationView>(R.id.soundWithTextMediaPlayIcon)!!.visibility = (View.GONE)
            setupSoundWithTextQuestion(JustifyContent.CENTER)
        }
    }

    /**
     * Options with empty text are ignored. Otherwise the chosen text fills the blank and the
     * underline and the style is reset. Auto-next only: options lock and the answer is graded at
     * once, with Continue enabled. Check only, or neither flag: grading waits for the button. Both
     * flags: grade and start the timed advance immediately.
     */
    private fun onOptionSelected(selectedOptionView: AppCompatTextView) {
        if(selectedOptionView.text.toString().isNotEmpty().not())
            return
        selectedOption = selectedOptionView
        lineView?.text = selectedOptionView.text
        blankTextView?.text = selectedOptionView.text

        resetBlankStyle()

        if (isAutoNext && !isCheckRequired) {
            disableOptions()
            highlightAnswerOption()
            val isCorrect = isAnswerCorrect()
            QuizUtil.playAnswerSound(isCorrect, requireContext())
            updateContinueButton(true)
            if (isCorrect) {
                showCorrectStyle()
            } else {
                showWrongStyle()
            }
        } else if (!isAutoNext && isCheckRequired) {
            updateContinueButton(true)
        } else if (isAutoNext && isCheckRequired) {
            disableOptions()
            highlightAnswerOption()
            proceedAfterAnswer()
        } else {
            updateContinueButton(true)
        }

    }

    /**
     * Auto-next only: the answer was already graded on tap, so submit and move on at once. Other
     * modes: play the sound, style the blank and leave advanceRunnable to submit after 2000 ms.
     * Either way the listener learns the result and the button resets for no selection.
     */
    private fun proceedAfterAnswer() {
        val isCorrect = isAnswerCorrect()
        if (isAutoNext && !isCheckRequired) {
            submitAnswer()
            finishQuestion()
        } else {
            QuizUtil.playAnswerSound(isCorrect, requireContext())
            advanceHandler.postDelayed(advanceRunnable, 2000)
            if (isCorrect) {
                showCorrectStyle()
            } else {
                showWrongStyle()
            }
        }
        notifyAnswerResult(isCorrect)
        updateContinueButton(hasSelection = false)
    }

    /**
     * The first branch serves the two one-flag modes. The other relies on the button's tag: the
     * first press grades through checkAnswer and relabels and tags the button as Continue, and the
     * next press, seeing that tag, submits and moves on. With both flags set updateContinueButton
     * hides the button row.
     */
    private fun onContinueOrCheckClicked() {
        if ((isAutoNext && !isCheckRequired) || (!isAutoNext && isCheckRequired)) {
            disableOptions()
            highlightAnswerOption()
            proceedAfterAnswer()
        } else {
            if (requireView().findViewById<AppCompatButton>(R.id.btnCheck)!!.tag.toString() == resources.getString(R.string.continue_text)) {
                submitAnswer()
                finishQuestion()
            } else {
                checkAnswer()
                requireView().findViewById<AppCompatButton>(R.id.btnCheck)!!.text =
                    resources.getString(R.string.continue_text)
                requireView().findViewById<AppCompatButton>(R.id.btnCheck)!!.tag =
                    resources.getString(R.string.continue_text)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fill_in_blank_frag_layout, container, false)
    }

    /**
     * The whole setup runs inside the questionMap observer, so rendering waits until the map holds
     * the question whose id came in the arguments; a null id or a missing entry renders nothing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (requireActivity() is StartActivity)
            listener = requireActivity() as StartActivity

        val questionId = requireArguments().getString(BundleConstant.QUESTION_ID)

        viewModel.questionMap.observe(viewLifecycleOwner, Observer {
            it?.takeIf { questionId != null }?.let { filteredHashMap ->
                question = filteredHashMap[questionId]
                question?.let { question ->
                    isAutoNext = question.isAutoNext
                    isLocked = question.isLocked
                    isCheckRequired = question.isCheckRequired
                    // Flags are copied before updateContinueButton and the rendering calls because
                    // both branch on them.
                    updateContinueButton(hasSelection = false)
                    renderQuestionContent(question)
                    renderOptions()
                    applySlideInAnimations()
                    // Set click listeners
                    view?.findViewById<LinearLayout>(R.id.llContinue)?.setOnClickListener(this)
                    view?.findViewById<AppCompatButton>(R.id.btnCheck)
                        ?.setOnClickListener(this)
                    view?.findViewById<LottieAnimationView>(R.id.soundWithTextMediaPlayIcon)?.setOnClickListener(this)
                    view?.findViewById<LottieAnimationView>(R.id.soundTextAndImageMediaPlayIcon)?.setOnClickListener(this)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btnCheck, R.id.llContinue -> {
                onContinueOrCheckClicked()
            }


            R.id.soundWithTextMediaPlayIcon,R.id.soundTextAndImageMediaPlayIcon -> {
                playSound()
            }
        }
    }

    /**
     * Releases the player whenever the fragment stops so audio doesn't keep streaming; the next
     * speaker tap creates a new one.
     */
    override fun onStop() {
        super.onStop()
        stopMediaPlayer()
    }

    /**
     * Drops a pending timed advance so it can't submit and navigate after the view is gone, since
     * finishQuestion reaches for the view and its context.
     */
    override fun onDestroyView() {
        advanceHandler.removeCallbacks(advanceRunnable)
        super.onDestroyView()
    }
}
