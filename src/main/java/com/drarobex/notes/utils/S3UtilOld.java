package com.drarobex.notes.utils;

/**
 * The older media store configuration, kept for files still in bucket "legacybucket".
 */
public class S3UtilOld extends S3Util {

    @Override
    protected String getBucket() {
        return "legacybucket";
    }
}
