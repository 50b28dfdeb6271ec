/*
 * Finds http and https URLs in a TextView's text and wraps each one in a clickable span that
 * passes the matched URL to a callback supplied by the caller.
 */
package com.drarobex.notes.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackLinkUtils {

    public static void linkifyText(TextView textView, HandleLinkClickInsideTextView cb) {
        String strText = textView.getText().toString();

        Pattern pattern = Pattern.compile(
                "([Hh][tT][tT][pP][sS]?:\\/\\/[^\n\t ,'\">\\]\\)]*[^\\.\n\t ,'\">\\]\\)])");
        Matcher matcher = pattern.matcher(textView.getText());

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // The match offsets stay valid across iterations because only spans are added, never
            // characters.
            SpannableString spannable = new SpannableString(textView.getText());
            InternalURLSpan span = new InternalURLSpan();
            span.setUrl(strText.substring(start, end));
            span.setCallback(cb);
            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
        }

        textView.setLinksClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The movement method is what routes taps to the spans; setting it makes the view
        // focusable, so focus is turned off afterwards.
        textView.setFocusable(false);
    }

    /**
     * Span that hands the clicked URL to a callback.
     */
    public static class InternalURLSpan extends ClickableSpan {
        private String url;
        private HandleLinkClickInsideTextView callback;

        @Override
        public void onClick(View widget) {
            // A callback must be set first; with none, getCallback returns null and this click
            // throws.
            getCallback().handleLinkClick(getUrl());
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setCallback(HandleLinkClickInsideTextView callback) {
            this.callback = callback;
        }

        public HandleLinkClickInsideTextView getCallback() {
            return callback;
        }
    }

    public interface HandleLinkClickInsideTextView {

        void handleLinkClick(String url);

    }
}
