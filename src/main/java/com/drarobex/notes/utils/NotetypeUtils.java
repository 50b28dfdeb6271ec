/*
 * Maps a file extension to one of five numeric file types, then uses that type to look up its MIME
 * type, icon, label, app package and storage folder. Each public lookup calls getFileType first
 * and returns its own fallback for -1, so the five maps are only ever read with keys 1 to 5.
 * Whether types other than PDF count as supported depends on the word/excel flag that NoteUtils
 * reads from the application context, and the same flag picks the attachment label.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A new file type needs an extension array, a branch in getFileType and an entry in all five maps,
 * because every lookup indexes the maps by the returned type without a null check; a missing icon
 * id would fail when it is unboxed in getFileIcon.
 */
public class NotetypeUtils {

    // Keys are file types: 1 doc, 2 pdf, 3 ppt, 4 excel, 5 text
    private static final Map<Integer, String> appPackages = new HashMap<Integer, String>() {{
        put(1, "com.google.android.apps.docs.editors.docs");
        put(2, "com.google.android.apps.pdfviewer");
        put(3, "com.google.android.apps.docs.editors.slides");
        put(4, "com.google.android.apps.docs.editors.sheets");
        put(5, "com.guruinfomedia.notepad.texteditor");
    }};
    private static final Map<Integer, String> mimeTypes = new HashMap<Integer, String>() {{
        put(1, "application/msword");
        put(2, "application/pdf");
        put(3, "application/vnd.ms-powerpoint");
        put(4, "application/vnd.ms-excel");
        put(5, "text/plain");
    }};
    private static final Map<Integer, Integer> iconResIds = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.doc_document);
        put(2, R.drawable.attachment_pdf);
        put(3, R.drawable.document_ppt);
        put(4, R.drawable.document_xl);
        put(5, R.drawable.document_txt_default);
    }};
    private static final Map<Integer, String> typeLabels = new HashMap<Integer, String>() {{
        put(1, "Document");
        put(2, "PDF");
        put(3, "PPT");
        put(4, "XL SHEET");
        put(5, "TEXT");
    }};
    private static final Map<Integer, String> typeFolders = new HashMap<Integer, String>() {{
        put(1, Constants.dataDirectory + "/doc");
        put(2, Constants.pdfDirectory);
        put(3, Constants.dataDirectory + "/ppt");
        put(4, Constants.dataDirectory + "/xl");
        put(5, Constants.dataDirectory + "/text");
    }};

    /**
     * Extensions are compared ignoring case and no entry appears in two lists, so the branch order
     * in getFileType never changes the result.
     */
    private static String[] docExtensions = {"doc", "docx", "odt", "fodt"};
    private static String[] excelExtensions = {"xls", "xlsx", "ods", "fods"};
    private static String[] pdfExtensions = {"pdf"};
    private static String[] pptExtensions = {"ppt", "pptx", "odp", "fodp"};
    private static String[] textExtensions = {"txt"};

    public static boolean isSupportedExtension(String ext) {
        boolean isSupported = containsExtension(ext, pdfExtensions);
        // PDF is accepted whatever the flag is; doc, spreadsheet, slide and text extensions are
        // added only when the flag is exactly 1, so "docx" gives false while the flag is 0.
        if (NoteUtils.getWordExcelFlag(App.getContext()) == 1) {
            isSupported = isSupported || containsExtension(ext, docExtensions) ||
                    containsExtension(ext, excelExtensions) ||
                    containsExtension(ext, pptExtensions) ||
                    containsExtension(ext, textExtensions);
        }
        return isSupported;
    }

    public static String getAttachmentLabel() {
        // Only a flag of 0 gives "PDF"; any other value, not just 1, gives "Attachment".
        return NoteUtils.getWordExcelFlag(App.getContext()) == 0 ? "PDF" : "Attachment";
    }

    public static boolean containsExtension(String ext, String[] _arrayToSearch) {
        boolean isFinish = false;
        for (String currentExt : _arrayToSearch) {
            // Returns true at the first entry equal to ext ignoring case, else false; an empty
            // array or a null ext gives false because equalsIgnoreCase(null) is false.
            if (isFinish || currentExt.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return isFinish;
    }

    /**
     * Worked example: "XLSX" misses the doc list, matches the excel list and returns 4; "zip"
     * matches nothing, is logged to Crashlytics and returns -1.
     */
    public static int getFileType(String ext) {
        if (containsExtension(ext, docExtensions)) {
            return 1;
        } else if (containsExtension(ext, excelExtensions)) {
            return 4;
        } else if (containsExtension(ext, pdfExtensions)) {
            return 2;
        } else if (containsExtension(ext, pptExtensions)) {
            return 3;
        } else if (containsExtension(ext, textExtensions)) {
            return 5;
        } else {
            Crashlytics.log("Unknown File extension " + ext + " Found in notes");
            return -1;
        }
    }

    public static Drawable getFileIcon(Context context, String ext) {
        int fileType = getFileType(ext);
        if (fileType == -1) {
            return null;
        }
        return ContextCompat.getDrawable(context, iconResIds.get(fileType));
    }

    public static String getMimeType(String ext) {
        int fileType = getFileType(ext);
        if (fileType == -1) {
            // An unknown extension gives an empty MIME string, not null, while getFileIcon gives
            // null, so callers must check each method's fallback separately.
            return new String();
        }
        return mimeTypes.get(fileType);
    }


    public static String getAppPackage(String ext) {
        int fileType = getFileType(ext);
        if (fileType == -1) {
            return "";
        }
        return appPackages.get(fileType);
    }

    public static String getTypeLabel(String ext) {
        int fileType = getFileType(ext);
        if (fileType == -1) {
            return "Unknown File Type";
        }
        return typeLabels.get(fileType);
    }

    public static String getTypeFolder(String ext) {
        int fileType = getFileType(ext);
        if (fileType == -1) {
            // Unknown types fall back to the data directory root rather than a subfolder.
            return Constants.dataDirectory;
        }
        return typeFolders.get(fileType);
    }

    /**
     * Takes the text after the last dot in the file name. For example, "/sdcard/Report.PDF" gives
     * "PDF", a name ending in a dot gives "", and a path with no dot gives null.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int lastIndexOf = name.lastIndexOf(".");
        if (lastIndexOf < 0) {
            return null;
        }
        return name.substring(lastIndexOf + 1);
    }

    /**
     * The note type is 7 for PDF and 10 for every other extension, including unknown ones.
     */
    public static int getNoteTypeFromExtension(String ext) {
        if (containsExtension(ext, pdfExtensions)) {
            return 7;
        }
        return 10;
    }
}
