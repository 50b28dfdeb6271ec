/*
 * The activity shows the end-of-quiz result screen and lets the player retry, close or submit.
 * onCreate reads the question data and config id from the intent and asks EndQuizViewModel for the
 * result. A LiveData observer then drives the progress indicator and passes a successful result to
 * showResult. showResult fills in the header, the star rating, the info text and the two buttons,
 * and stores resultId. Each button's tag holds a server action that handleButtonClick dispatches
 * on, so submitting only works once a result has loaded.
 */
package com.drarobex.quiz.ui.quizEnd

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.drarobex.quiz.R
import com.drarobex.quiz.constant.BundleConstant
import com.drarobex.quiz.data.model.QuizEndDataModel
import com.drarobex.quiz.data.model.QuizEndResultModel
import com.drarobex.quiz.data.model.QuizQuestionDataReqObj
import com.drarobex.quiz.data.model.SendResultDataReqObj
import com.drarobex.quiz.ui.BaseActivity
import com.drarobex.quiz.ui.quizStart.StartQuizActivity
import com.drarobex.quiz.utils.QuizUtil
import com.drarobex.quiz.utils.Status

import kotlinx.android.synthetic.main.quiz_end_screen.*

class EndQuizActivity : BaseActivity(), View.OnClickListener {
    // Filled in by showResult from the loaded result; until then submitResult returns without
    // sending anything.
    private var resultId: String? = null
    // Read in onCreate; later methods dereference it with !!, so they rely on onCreate having
    // found it in the intent.
    private var questionData: QuizQuestionDataReqObj? = null

    private val viewModel: EndQuizViewModel by lazy {
        ViewModelProviders.of(this).get(EndQuizViewModel::class.java)
    }

    // Read from the intent once, on first access; if it is null, onCreate skips loading the
    // result.
    private val configId: String? by lazy {
        intent?.getStringExtra(BundleConstant.CONFIG_ID)
    }

    // If the extra is missing, the value is 0; it is passed on to analytics and to the retry
    // intent.
    private val quizId: Int by lazy {
        intent?.getIntExtra(BundleConstant.QUIZ_ID, 0) ?: 0
    }
    private val attemptId: Int by lazy {
        intent?.getIntExtra(BundleConstant.ATTEMPT_ID, 0) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quiz_end_screen)
        questionData = intent?.getParcelableExtra(BundleConstant.QUESTION_DATA)
        // Without both extras, no request or page-view event is sent, and the screen keeps its
        // bare layout.
        if (questionData != null && configId != null) {
            loadResult(attemptId, configId!!)
            trackEvent("Quiz_Play_End_Pageview", "", "")
        }
    }

    private fun loadResult(attemptId: Int, configId: String) {
        // The observer is registered before the request starts so that the LOADING, SUCCESS and
        // ERROR emissions all reach this screen.
        viewModel.getQuizEndResult().observe(this, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    showProgress()
                }
                Status.SUCCESS -> {
                    hideProgress()
                    (resource.data as QuizEndResultModel?)?.let {
                        showResult(it.data as QuizEndDataModel)
                    }
                }
                Status.ERROR -> {
                    hideProgress()
                    QuizUtil.showSnackbar(
                            mainLL,
                            QuizUtil.getErrorMessage(resource.message, this@EndQuizActivity)
                    )
                }
                else -> {
                }
            }
        })

        // Request headers are built from the token, device id and user id carried in the question
        // data.
        val data: HashMap<String, String> = QuizUtil.getHeaders(questionData!!.token, questionData!!.deviceId, questionData!!.userId)

        viewModel.getQuizEnd(attemptId, configId, data)
    }

    private fun submitResult() {
        if (resultId == null || TextUtils.isEmpty(this.resultId)) return

        // The hasObservers guard stops repeated submit clicks from adding extra observers, which
        // would run each status handler more than once.
        if (!viewModel.getSendResultResult().hasObservers()) viewModel.getSendResultResult().observe(this, Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    showProgress()
                }
                Status.SUCCESS -> {

                    // On success the progress indicator is left showing because the activity
                    // finishes straight away. The updated flag is set the same way the close
                    // action sets it.
                    QuizUtil.setQuizUpdated(true)
                    finish()
                }
                Status.ERROR -> {
                    hideProgress()
                    QuizUtil.showSnackbar(
                            mainLL,
                            QuizUtil.getErrorMessage(resource.message, this@EndQuizActivity)
                    )
                    trackEvent("Quiz_Error_Screen_Pageview", "", "Submit Homework")
                }
                else -> {
                }
            }
        })

        // Unlike loadResult, these headers are built with an empty user id.
        val data: HashMap<String, String> = QuizUtil.getHeaders(questionData!!.token,
                                                   questionData!!.deviceId, "")

        // The request is sent only when both the result id and the config id are present;
        // otherwise nothing happens and no progress is shown.
        resultId?.let { resultId ->
            if (configId != null) {
                val reqObj = SendResultDataReqObj(resultId, configId!!)
                viewModel.sendResult(data, attemptId, reqObj)
            }
        }
    }

    private fun showResult(dataModel: QuizEndDataModel) {

        // This is stored so that a later submit action can send it back with the config id.
        resultId = dataModel.resultId

        val headerTV = findViewById<TextView>(R.id.headerTextTV)
        if (headerTV != null)
            // A null or empty header hides the view; any other value replaces its text.
            if (dataModel.headerText.isNullOrEmpty()) {
                headerTV.visibility = View.GONE
            } else {
                headerTV.text = dataModel.headerText
            }

        // Show up to three stars, using half and inactive icons for partial ratings
        when {
            // The branches are checked from top to bottom and the first match wins. For example,
            // 2.7 fails the 3 check and matches the 2.5 check: two stars are made visible and the
            // third gets the half icon. A rating of 1.2 matches the 1 check: the first star is
            // made visible and the second and third get the inactive icon. A rating below 0.5
            // matches no branch, so the stars keep their layout state.
            dataModel.star >= 3f -> {
                firstStartIV?.visibility = View.VISIBLE
                secondStartIV?.visibility = View.VISIBLE
                thirdStartIV?.visibility = View.VISIBLE
            }
            dataModel.star >= 2.5 -> {
                firstStartIV?.visibility = View.VISIBLE
                secondStartIV?.visibility = View.VISIBLE
                thirdStartIV?.setImageDrawable(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_half_star_icon
                        )
                )
            }
            dataModel.star >= 2f -> {
                firstStartIV?.visibility = View.VISIBLE
                secondStartIV?.visibility = View.VISIBLE
                thirdStartIV?.setImageDrawable(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_full_start_un_active_icon
                        )
                )
            }
            dataModel.star >= 1.5 -> {
                firstStartIV?.visibility = View.VISIBLE
                secondStartIV?.setImageDrawable(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_half_star_icon
                        )
                )
                thirdStartIV?.setImageDrawable(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_full_start_un_active_icon
                        )
                )
            }
            dataModel.star >= 1f -> {
                firstStartIV?.visibility = View.VISIBLE
                secondStartIV?.setImageDrawable(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_full_start_un_active_icon
                        )
                )
                thirdStartIV?.setImageDrawable(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_full_start_un_active_icon
                        )
                )
            }
            // This is the only branch that changes the first star's image, swapping it for the
            // half icon.
            dataModel.star >= 0.5 -> {
                firstStartIV?.visibility = View.VISIBLE
                secondStartIV?.setImageDrawable(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_full_start_un_active_icon
                        )
                )
                thirdStartIV?.setImageDrawable(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_full_start_un_active_icon
                        )
                )
                firstStartIV?.setImageDrawable(
                        ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_half_star_icon
                        )
                )
            }
        }

        val infoTV = findViewById<TextView>(R.id.infoTextTV)
        if (infoTV != null) {
            // A null or empty info text hides the view; any other value replaces its text.
            if (dataModel.infoText.isNullOrEmpty()) {
                infoTV.visibility = View.GONE
            } else {
                infoTV.text = dataModel.infoText
            }
        }

        // The button takes its label from the server. Its action string goes into the view tag,
        // which handleButtonClick later compares against the known actions.
        if (dataModel.positiveButton != null) {
            positiveBtn?.text = dataModel.positiveButton?.text
            positiveBtn?.tag = dataModel.positiveButton?.action
            positiveBtn?.setOnClickListener(this)
        }

        if (dataModel.negativeButton != null) {
            negativeBtn?.text = dataModel.negativeButton?.text
            negativeBtn?.tag = dataModel.negativeButton?.action
            negativeBtn?.setOnClickListener(this)
        }

    }

    override fun onClick(v: View?) {

        // Clicks from any other view are ignored, including a null view.
        if (v != null && (v.id == R.id.positiveBtn || v.id == R.id.negativeBtn))
            handleButtonClick(v)

    }

    private fun handleButtonClick(view: View) {
        // A button whose tag was never set gives the string "null" here. That matches none of the
        // actions below, so such a click is only logged.
        trackEvent("Quiz_End_Submit_Click", view.tag.toString(), "")

        when {
            // The actions are matched without regard to case; an unknown action string does
            // nothing beyond the tracking event.
            view.tag.toString()
                    .equals(BundleConstant.ACTION_RETRY, ignoreCase = true) -> {
                // The retry intent carries the same token, device id, title, user id, quiz id and
                // config id, so the start screen can rebuild the session. This screen then
                // finishes.
                val intent = Intent(this, StartQuizActivity::class.java)
                intent.putExtra(
                        BundleConstant.TOKEN,
                        questionData!!.token
                )
                intent.putExtra(
                        BundleConstant.DEVICE_ID,
                        questionData!!.deviceId
                )
                intent.putExtra(
                        BundleConstant.TITLE,
                        questionData!!.title
                )
                intent.putExtra(
                        BundleConstant.USER_ID,
                        questionData!!.userId
                )
                intent.putExtra(
                        BundleConstant.QUIZ_ID, quizId
                )
                intent.putExtra(
                        BundleConstant.CONFIG_ID, configId
                )
                startActivity(intent)
                finish()
            }
            // Close marks the quiz as updated and leaves without submitting the result.
            view.tag.toString().equals(BundleConstant.ACTION_CLOSE, ignoreCase = true) -> {
                QuizUtil.setQuizUpdated(true)
                finish()
            }
            // Submit does not finish the activity here; it finishes only when the send observer
            // receives SUCCESS.
            view.tag.toString()
                    .equals(BundleConstant.ACTION_SUBMIT, ignoreCase = true) -> submitResult()
        }
    }

    // The unused logEvent arguments get empty strings and -1. This method relies on questionData
    // being non-null.
    private fun trackEvent(event_name: String, interaction_type: String,
                           error_detail: String) {
        QuizUtil.logEvent(this, questionData!!.userId, quizId, interaction_type, error_detail,
        "", "", -1, event_name)
    }
}
