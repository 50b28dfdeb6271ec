/*
 * Holds a single boolean flag, set once in the constructor and read back.
 */
package com.drarobex.notes.services;

public class FileUploadFailedModel {

    boolean failed;

    public FileUploadFailedModel(boolean failed){
        this.failed = failed;
    }

    public boolean getFailed() {
        return failed;
    }
}
