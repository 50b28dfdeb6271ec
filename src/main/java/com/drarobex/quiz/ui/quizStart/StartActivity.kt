/*
 * Reads the start result and request data from its intent and passes the questions to the shared
 * view model. It then builds one pager page per fill-in-blank or MCQ question. Question pages talk
 * back through StartActivityCommInterface: each answer is stored through the view model, and
 * moveToNextQuestion either turns the page or, on the last page, starts the submission. A
 * successful submission opens EndQuizActivity with the ids carried over and finishes this screen.
 */
package com.drarobex.quiz.ui.quizStart

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.drarobex.notes.commons.database.model.NoteUtils
import com.drarobex.quiz.R
import com.drarobex.quiz.constant.AppConstant
import com.drarobex.quiz.constant.BundleConstant
import com.drarobex.quiz.data.model.QuizQuestionDataReqObj
import com.drarobex.quiz.data.model.QuizQuestionResultModel
import com.drarobex.quiz.data.model.QuizSubmitObj
import com.drarobex.quiz.ui.BaseActivity
import com.drarobex.quiz.ui.fillinblank.FillInBlankFragment
import com.drarobex.quiz.ui.mcqsoundtext.MCQWithSoundFragment
import com.drarobex.quiz.ui.quizEnd.EndQuizActivity
import com.drarobex.quiz.utils.QuizUtil
import com.drarobex.quiz.utils.Status

/**
 * Runs a started attempt: one page per question (FragmentViewPagerAdaptor). Each answer is kept
 * in the local store; after the last question the attempt is submitted and the result screen
 * opens.
 */
class StartActivity : BaseActivity(), StartActivityCommInterface {

    private lateinit var viewPager: ViewPager
    private var quizResult: QuizQuestionResultModel? = null
    private var questionData: QuizQuestionDataReqObj? = null

    private val viewModel: StartActivityViewModel by lazy {
        ViewModelProvider(this).get(StartActivityViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quiz_question_pager_layout)
        viewPager = findViewById(R.id.questionViewPager)!!
        // Both extras are put by StartQuizActivity. If there are no questions, onCreate stops
        // after setting the layout and leaves the pager with no adapter.
        quizResult = intent.getParcelableExtra(EXTRA_QUIZ_RESULT)
        questionData = intent.getParcelableExtra(BundleConstant.QUESTION_DATA)
        val questions = quizResult?.data?.questions ?: return
        // Questions reach the view model before the pages exist, so each page can look its
        // question up in questionMap by the id passed below.
        viewModel.setQuestions(questions)
        val fragments = ArrayList<Fragment>()
        for (question in questions) {
            val fragment: Fragment = when (question.questionType) {
                AppConstant.FILL_IN_BLANK -> FillInBlankFragment()
                AppConstant.MCQ -> MCQWithSoundFragment()
                else -> continue
            }
            fragment.arguments = Bundle().apply {
                // The id is passed as a string because questionMap is keyed by
                // questionId.toString().
                putString(BundleConstant.QUESTION_ID, question.questionId.toString())
            }
            fragments.add(fragment)
        }
        viewPager.adapter = FragmentViewPagerAdaptor(supportFragmentManager, fragments)
    }

    /**
     * Falls back to 0 when the start result carries no attempt id.
     */
    private val attemptId: Int
        get() = quizResult?.data?.quizAttemptId ?: 0

    override fun onAnswerSubmitted(quizSubmitObj: QuizSubmitObj) {
        viewModel.saveSubmission(this, attemptId, quizSubmitObj)
    }

    /** The question screen shows right or wrong itself; nothing more is kept here. */
    override fun onAnswerResult(isCorrect: Boolean) {
    }

    override fun moveToNextQuestion() {
        val count = viewPager.adapter?.count ?: 0
        // With three pages, pages 0 and 1 advance and page 2 submits. With no adapter the count is
        // 0, so the else branch submits straight away.
        if (viewPager.currentItem < count - 1) {
            viewPager.currentItem = viewPager.currentItem + 1
        } else {
            submitAttempt()
        }
    }

    private fun submitAttempt() {
        val data = questionData ?: return
        // The observer is attached only on the first submission, so a retry after an error reuses
        // it instead of adding another.
        if (!viewModel.submitResult.hasObservers()) viewModel.submitResult.observe(this, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> showProgress()
                Status.SUCCESS -> {
                    hideProgress()
                    val intent = Intent(this, EndQuizActivity::class.java)
                    intent.putExtra(BundleConstant.QUESTION_DATA, data)
                    // CONFIG_ID and QUIZ_ID are copied from this activity's own intent, where
                    // StartQuizActivity put them.
                    intent.putExtra(BundleConstant.CONFIG_ID, getIntent().getStringExtra(BundleConstant.CONFIG_ID))
                    intent.putExtra(BundleConstant.QUIZ_ID, getIntent().getIntExtra(BundleConstant.QUIZ_ID, 0))
                    intent.putExtra(BundleConstant.ATTEMPT_ID, attemptId)
                    startActivity(intent)
                    finish()
                }
                Status.ERROR -> {
                    hideProgress()
                    // Shows the server's error text, or the unable_to_connect string when the
                    // message is null or empty.
                    QuizUtil.showSnackbar(viewPager, QuizUtil.getErrorMessage(resource.message, this))
                }
            }
        })
        // A missing login id is sent as an empty string.
        val loginId = NoteUtils.getLoginId(this) ?: ""
        viewModel.submitAttempt(
            this, attemptId, loginId, data.token, QuizUtil.getHeaders(data.token, data.deviceId, data.userId)
        )
    }

    companion object {
        const val EXTRA_QUIZ_RESULT = "quiz_result"
    }
}
