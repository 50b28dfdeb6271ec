/*
 * Activity for the quiz result screen. It sets the summary layout, binds views, loads the bold
 * Dosis font into a static Typeface, sets the title and reads the total, wrong, correct and score
 * counts from the intent extras. Those keys match the Bundle built in
 * QuizPresenterImpl.selectOption.
 */
package com.drarobex.notes.ui.quiz;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.drarobex.notes.commons.R;

public class QuizSummary extends AppCompatActivity {
    private static Typeface typeface;
    float fontSize = 20;

    private void loadFont() {
        typeface = Typeface.createFromAsset(getAssets(),
                "fonts/Dosis/Dosis-Bold.ttf");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_quiz_summary);
        ButterKnife.bind(this);
        loadFont();
        setTitle("Quiz Summary");
        Bundle extras = getIntent().getExtras();
        showResults(extras);
    }

    public void showResults(Bundle extras) {
        // A missing key is read as 0.
        int totalquestionscount = extras.getInt("totalquestionscount");
        int wronganswerscount = extras.getInt("wronganswerscount");
        int correctanswerscount = extras.getInt("correctanswerscount");
        int score = extras.getInt("score");

    }

}
