/*
 * Contract for the document flow's three network steps: fetch statuses, upload an image file, then
 * link the uploaded file name to a user id.
 */
package com.drarobex.notes.ui.userVerificationFlow.documentVerification;

import java.io.File;
import java.util.HashMap;

public interface VerifyDocPresenter {
    void loadDocumentStatus(String loginId, String lt);

    void uploadDocument(String loginId, String lt, File photoFile);

    void sendFileName(String loginId, String token, String id, HashMap<String, String> stringStringHashMap);
}
