/*
 * Builds the app's file paths once, when the class loads, from
 * Environment.getExternalStorageDirectory. They form a Notes root with data, images, audio, videos
 * and welcomeImages folders beneath it.
 */
package com.drarobex.notes.commons.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps its files in, under the shared storage root.
 */
public class Constants {

    public static final String notesDirectory = Environment.getExternalStorageDirectory() + File.separator + "Notes";
    public static final String dataDirectory = notesDirectory + File.separator + "data";
    public static final String imagesDirectory = notesDirectory + File.separator + "images";
    /**
     * Nested under images, not the root: Notes/images/quiz.
     */
    public static final String quizDirectory = imagesDirectory + File.separator + "quiz";
    public static final String audioDirectory = notesDirectory + File.separator + "audio";
    public static final String videosDirectory = notesDirectory + File.separator + "videos";
    /**
     * Nested under data: Notes/data/pdf.
     */
    public static final String pdfDirectory = dataDirectory + File.separator + "pdf";
    public static final String welcomeImagesDirectory = notesDirectory + File.separator + "welcomeImages";
}
