/*
 * Shows the result of a finished quiz. It reads question and answer counts from the launching
 * intent's extras and turns them into percentages, raw counts, a score percentage and a
 * performance message, with the text styled in a bundled bold font. onCreate must inflate the
 * layout and bind the views before applyTypeface and showResults touch them.
 */
package com.drarobex.notes.ui.quiz;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veldeto.smartparent.R;

public class QuizSummaryActivity extends AppCompatActivity {
    /**
     * showResults publishes slice angles out of 360 degrees and the attempted count as statics, so
     * any reader sees the values from the latest summary shown.
     */
    public static int correctAngle, incorrectAngle, unAttemptedAngle, attemptedCount;
    @BindView(R.id.scoreTakenPercentTextView)
    TextView scoreTextView;
    @BindView(R.id.correct_percent_textview)
    TextView correctPercentTextView;
    @BindView(R.id.incorrect_percent_textview)
    TextView incorrectPercentTextView;
    @BindView(R.id.unattempted_percent_textview)
    TextView unAttemptedPercentTextView;
    @BindView(R.id.performace_messageTextView)
    TextView performanceMsg;
    @BindView(R.id.total_questions_reviewQuiz_TextView)
    TextView totalTextView;
    @BindView(R.id.correct_review_TextView)
    TextView correctTextView;
    @BindView(R.id.incorrect_review_TextView)
    TextView incorrectTextView;
    @BindView(R.id.unattempted_TextView)
    TextView unAttemptedTextView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private static Typeface typeface = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_summary);
        ButterKnife.bind(this);
        applyTypeface();
        toolbar.setTitle("Quiz Summary");
        // The launching intent must carry the counts as extras, because showResults reads them
        // straight from this bundle.
        Bundle mBundle = getIntent().getExtras();
        showResults(mBundle);
    }


    public void showResults(Bundle resultBundle) {
        int total = resultBundle.getInt("totalquestionscount");
        int incorrect = resultBundle.getInt("wronganswerscount");
        int correct = resultBundle.getInt("correctanswerscount");
        int score = resultBundle.getInt("score");
        int percentScore, unAttempted, correctPercent, incorrectPercent, unAttemptedPercent;

        percentScore = 0;
        // Questions that are neither correct nor incorrect count as unattempted; for example,
        // total 10, correct 6 and incorrect 2 gives 2.
        unAttempted = total - (correct + incorrect);

        // Integer division truncates. With total 10 these give 60, 20 and 20 percent, but with
        // total 3 and one of each the three parts sum to 99. Total must be nonzero.
        correctPercent = (correct * 100) / total;
        incorrectPercent = (incorrect * 100) / total;
        unAttemptedPercent = (unAttempted * 100) / total;

        correctPercentTextView.setText("Correct Answers : " + correctPercent + "%");
        incorrectPercentTextView.setText("Incorrect Answers : " + incorrectPercent + "%");
        unAttemptedPercentTextView.setText("Un-Attempted Questions : " + unAttemptedPercent + "%");

        totalTextView.setText(" " + total);
        correctTextView.setText(" " + correct);
        incorrectTextView.setText(" " + incorrect);
        unAttemptedTextView.setText(" " + unAttempted);

        // The same counts are scaled to 360; with total 10, correct 6 gives 216 degrees, and
        // incorrect 2 and unattempted 2 give 72 each.
        correctAngle = (correct * 360) / total;
        incorrectAngle = (incorrect * 360) / total;
        unAttemptedAngle = (unAttempted * 360) / total;


        attemptedCount = total - unAttempted;
        // The score is a percentage of attempted questions only, and the guard keeps it at 0 when
        // nothing was attempted; for example, score 6 over 8 attempted gives 75.
        if (attemptedCount != 0)
            percentScore = ((score * 100) / (total - unAttempted));

        android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Widths under 480 pixels keep the text size set by the layout.
        if (width >= 720)
            scoreTextView.setTextSize(25);
        else if (width >= 480 && width < 720)
            scoreTextView.setTextSize(20);


        scoreTextView.setText(percentScore + " %");


        // The bands are 90 and up Excellent, 70 to 89 Good, 50 to 69 Average, and anything lower,
        // including the 0 default, Bad.
        if (percentScore >= 90) {
            performanceMsg.setText("Your Performance is Excellent");
        } else if (percentScore < 90 && percentScore >= 70) {
            performanceMsg.setText("Your Performance is Good");
        } else if (percentScore < 70 && percentScore >= 50) {
            performanceMsg.setText("Your Performance is Average");
        } else {
            performanceMsg.setText("Your Performance is Bad");
        }
    }

    private void applyTypeface() {
        // The font is loaded from assets on each onCreate and kept in a static field shared by all
        // instances; the toolbar is not restyled.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        correctPercentTextView.setTypeface(typeface);
        incorrectPercentTextView.setTypeface(typeface);
        unAttemptedPercentTextView.setTypeface(typeface);
        scoreTextView.setTypeface(typeface);
        performanceMsg.setTypeface(typeface);
        totalTextView.setTypeface(typeface);
        correctTextView.setTypeface(typeface);
        incorrectTextView.setTypeface(typeface);
        unAttemptedTextView.setTypeface(typeface);
    }

}
