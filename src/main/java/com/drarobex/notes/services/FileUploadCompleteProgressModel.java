/*
 * Immutable holder for one int progress value, set in the constructor.
 */
package com.drarobex.notes.services;

public class FileUploadCompleteProgressModel {

    private int progress;

    public FileUploadCompleteProgressModel(int progress){
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
