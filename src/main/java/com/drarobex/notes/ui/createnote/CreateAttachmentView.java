/*
 * Operations the attachment presenter needs from its screen: adapter and list setup, reading the
 * share intent and its watermark extra, per-entry info display, file picker, empty state and send
 * result.
 */
package com.drarobex.notes.ui.createnote;

import android.net.Uri;

import com.drarobex.notes.noteobject.PDFNoteAttachmentAdapter;

import java.util.ArrayList;

public interface CreateAttachmentView extends CreateNoteView {
    void showSendResult(int resultCode, int notetype, ArrayList<String> noteIds);

    void setAdapter(PDFNoteAttachmentAdapter adapter);

    void showPdfInfo(String filename, String size, String unit, String extension);

    String getIntentAction();

    void showEmptyState();

    ArrayList<Uri> getShareUris();

    Uri getShareUri();

    boolean hasWatermarkExtra();

    void showFilePicker();

    void initAttachmentList();
}
