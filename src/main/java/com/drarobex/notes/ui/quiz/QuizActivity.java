/*
 * Screen for taking a quiz. It binds the layout, reads the quiz mode and note id from the intent,
 * and hands control to a QuizPresenterImpl built with that mode. The presenter then drives the
 * screen through the QuizView methods here. These set texts, adapters and button visibility, open
 * QuizSummaryActivity or SurveyWebActivity, or start QuizUploaderService. Clicks on the two bound
 * buttons, the toolbar menu, the back key and onDestroy all call into the presenter.
 */
package com.drarobex.notes.ui.quiz;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.services.QuizUploaderService;
import com.drarobex.notes.views.CustomLinearLayoutManager;

public class QuizActivity extends AppCompatActivity implements QuizView {

    QuizPresenter presenter;
    @BindView(R.id.question_layout)  LinearLayout questionLayout;
    @BindView(R.id.previouse_question)  LinearLayout previousQuestion;
    @BindView(R.id.next_question)  LinearLayout nextQuestion;
    @BindView(R.id.question_text)
    TextView questionText;
    @BindView(R.id.option_image)
    ImageView questionImage;
    @BindView(R.id.option_list)
    RecyclerView optionsList;
    @BindView(R.id.question_list)
    RecyclerView questionsList;
    @BindView(R.id.timer_textview)
    TextView timerTextView;
    /**
     * Null until onCreateOptionsMenu runs; hideProgress checks for that.
     */
    MenuItem submitMenuItem;
    String noteId = null;
    int quizMode;
    boolean hasSubmitted = false;
    /**
     * These fields are static, so each onCreate reloads them from assets and every instance shares
     * the set loaded last.
     */
    private static Typeface dosisMediumTypeface;
    private static Typeface dosisBoldTypeface;
    private static Typeface dosisRegularTypeface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_quiz);
        // Binding must come before loadFonts, which styles questionText.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        // A missing "quizmode" extra gives 0.
        quizMode = bundle.getInt("quizmode");
        UoloLogger.info("QuizActivity", "quizmode " + quizMode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadFonts();

        noteId = getIntent().getStringExtra("noteid");
        UoloLogger.info("QuizActivity", noteId);
        // Created last, after the views, fonts and note id are ready.
        presenter = new QuizPresenterImpl(this,quizMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quiz, menu);
        submitMenuItem = menu.findItem(R.id.quiz_submit_button);
        UoloLogger.info("QuizActivity", "menu button is null " + (submitMenuItem == null));
        // In mode 3 the submit item is hidden as soon as the menu exists.
        if(quizMode == 3)
        {
            hideProgress();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed and so to the presenter, not straight to
        // finish.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return false;
        }
        // Any other menu item, the submit item included, reports the quiz as completed.
        presenter.selectOption(Quiz.QUIZ_COMPLETED);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        UoloLogger.info("QuizActivity", "onDestroy");
        // Runs before super.onDestroy, while the activity's state is still in place.
        presenter.showResult();
        super.onDestroy();
    }

    @Override
    public void setOptionText(String text,int direction) {
        questionText.setText(text);
      NoteUtils.animateView(questionText,direction);
    }

    @Override
    public ImageView getQuestionImage() {
        return questionImage;
    }

    @Override
    public void showProgress(boolean showSubmitButton) {
      // INVISIBLE keeps the view's space, so the layout does not shift when it hides.
      if(showSubmitButton)
          previousQuestion.setVisibility(View.INVISIBLE);
     else
          previousQuestion.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSubmitEnabled(boolean flag) {
        // true hides nextQuestion and false shows it, again keeping its space.
        if(flag)
            nextQuestion.setVisibility(View.INVISIBLE);
        else
            nextQuestion.setVisibility(View.VISIBLE);
    }

    @Override
    public void setQuestionText(String text) {
        // The text goes to timerTextView, not to questionText.
        timerTextView.setText(text);
    }

    @Override
    public void setOptionsAdapter(QuizOptionsAdapter adapter) {
        // Each call makes a new layout manager, vertical by default; a RecyclerView cannot share a
        // manager with another list.
        optionsList.setLayoutManager(new CustomLinearLayoutManager(this));
        optionsList.setAdapter(adapter);
    }

    @Override
    public void setQuestionsAdapter(QuizQuestionsAdapter adapter) {
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        questionsList.setLayoutManager(layoutManager);
        questionsList.setAdapter(adapter);
    }

    @Override
    public void showError(String err) {
        setTitle(err);
    }

    @Override
    public void loadQuiz(Bundle bundle, boolean isTest) {
        // Both paths finish this activity; only in test mode is the bundle first passed on to the
        // summary screen.
        if(isTest) {
            Intent intent = new Intent(QuizActivity.this, QuizSummaryActivity.class);
            intent.putExtras(bundle);
             UoloLogger.info("QuizActivity", "showing summary");
            startActivity(intent);
        }

              finish();
    }

    @Override
    public void showNextQuestion() {
        Intent intent = new Intent(QuizActivity.this, SurveyWebActivity.class);
        UoloLogger.info("QuizActivity", "showing survey summary");
        startActivity(intent);
        finish();
    }

    @OnClick
    public void previousQuestion()
    {
        // A click on the view bound as previousQuestion asks the presenter to load questions.
        presenter.loadQuestions();
    }

    @OnClick
    public void nextQuestion()
    {
        // A click on the view bound as nextQuestion calls the presenter's detachView.
        presenter.detachView();
    }

    @Override
    public String getSelectedAnswer() {
        // Returns the "noteid" extra read in onCreate, or null if it was absent.
        return noteId;
    }

    @Override
    public void showResults() {
        timerTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideProgress() {
       if(submitMenuItem != null) {
           UoloLogger.info("QuizActivity", "submit button hidden");
           submitMenuItem.setVisible(false);
       }
        else
       {
           UoloLogger.info("QuizActivity", "submit button is null");
       }
    }

    @Override
    public void finishQuiz() {
        startService(new Intent(this, QuizUploaderService.class));
    }

    public void loadFonts()
    {
        AssetManager am = getAssets();

        dosisMediumTypeface = Typeface.createFromAsset(am, "fonts/Dosis/Dosis-Medium.ttf");
        dosisBoldTypeface = Typeface.createFromAsset(am, "fonts/Dosis/Dosis-Bold.ttf");
        dosisRegularTypeface = Typeface.createFromAsset(am, "fonts/Dosis/Dosis-Regular.ttf");
        questionText.setTypeface(dosisBoldTypeface);
        // setTextSize with a bare float uses scaled-pixel units, so 23 follows the user's font
        // scale.
        questionText.setTextSize(23f);
    }

    @Override
    public void onBackPressed() {
        UoloLogger.info("QuizActivity","backPressed!");
        // super is not called, so the back key does not close the screen on its own; closing
        // happens through goBack or another finish.
        presenter.attachView(this);
    }

    @Override
    public void goBack() {
        UoloLogger.info("QuizActivity","finishQuizActivity!");
        finish();
    }

    @Override
    public void resetQuiz() {
        // A failure while building or showing the dialog is logged locally and to Crashlytics
        // instead of crashing the activity.
        try {
            new MaterialDialog.Builder(this)
                    .title("Survey")
                    .content("Please attempt all the questions before you submit.")
                    .positiveText("OK")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);
                            materialDialog.dismiss();

                        }
                    })
                    .build()
                    .show();
        }catch(Exception e){
            UoloLogger.info("QuizActivity", e.toString());
            Crashlytics.logException(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null));
        }
    }
}
