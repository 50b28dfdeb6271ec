/*
 * Opens the English lab homework page in an in-app web view. The URL carries the intent's extras
 * plus the log-in id and token as query parameters, and Back walks the page history before
 * leaving.
 */
package com.drarobex.notes.ui.englishlab.dohomework;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;

/**
 * The English lab homework (speaking practice) page for a user (extras "user_id", "grade", "user_role"), in a
 * web view with the log-in's session.
 */
public class EnglishLabWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_lab_web_view);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser, which also builds the history that onBackPressed steps through.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Uri.parse("https://app.content.example/englishlab/homework").buildUpon()
                .appendQueryParameter("user_id", getIntent().getStringExtra("user_id"))
                .appendQueryParameter("grade", getIntent().getStringExtra("grade"))
                .appendQueryParameter("user_role", getIntent().getStringExtra("user_role"))
                .appendQueryParameter("login_id", NoteUtils.getLoginId(this))
                .appendQueryParameter("token", NoteUtils.getToken(this))
                .build().toString());
    }

    @Override
    public void onBackPressed() {
        // Back returns to earlier pages in the web view; the activity closes only once there is no
        // page left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
