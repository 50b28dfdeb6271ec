package com.drarobex.notes.ui.quiz;

/**
 * The server's answer to quiz_submit_data/v3.0, read with Gson by QuizUploaderService.
 */
public class QuizUploadResponse {
    private int success;
    private int response_code;
    private String requestid;

    public int getSuccess() {
        return success;
    }

    public int getResponse_code() {
        return response_code;
    }

    public String getRequestid() {
        return requestid;
    }
}
