/*
 * Shows a given remark text in a dialog with the DialogStyle theme; the text is placed in
 * onCreate, and the cross icon dismisses the dialog.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.drarobex.notes.R;
import com.drarobex.onboarding.dialog.BaseDialog;

/*
 * Shows a remark text with a close icon.
 * */
public class RemarkDialog extends BaseDialog {
    private final String remarkText;

    /**
     * The text is held until onCreate builds the view.
     */
    public RemarkDialog(Context context, String remarkText) {
        super(context, R.style.DialogStyle);
        this.remarkText = remarkText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups, which would otherwise find no
        // views.
        setContentView(R.layout.english_report_remark_dialog_layout);
        ImageView crossIcon = findViewById(R.id.icCrossIcon);
        AppCompatTextView tvRemarkInfo = findViewById(R.id.tvRemarkInfo);
        tvRemarkInfo.setText(remarkText);
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
