/*
 * Callbacks a document-verification screen implements to receive errors, messages, warnings,
 * failures and document statuses, one or many.
 */
package com.drarobex.notes.ui.userVerificationFlow.documentVerification;

import java.util.List;

public interface VerifyDocView {
    void onDocError(String err);

    void showDocStatuses(List<DocStatus> docStatuses);

    void onDocMessage(String msg);

    void showDocStatus(DocStatus docStatus);

    void onDocFailure(String err);

    void onDocWarning(String err);
}
