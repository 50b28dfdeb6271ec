package com.drarobex.notes.ui.quiz;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when a survey note has been answered: the answers are on their way (QuizUploaderService),
 * nothing is left to do on the survey.
 */
public class SurveyWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setPadding(48, 48, 48, 48);
        message.setText("Thank you for taking the survey.");
        setContentView(message);
        setTitle("Survey");
    }
}
