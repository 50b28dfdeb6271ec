package com.drarobex.notes.ui.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.drarobex.notes.utils.CommunityUtils;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

/** What the Knit tests share. */
public final class KnitTesting {
    private KnitTesting() {
    }

    /** CommunityUtils keeps its repositories in static fields; each test has a new database, so they are dropped. */
    public static void reset() {
        for (String name : new String[]{"communityRepository", "attachmentRepository", "templateRepository"}) {
            try {
                Field field = CommunityUtils.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A content uri as a gallery hands over a picked PDF (reading-list.pdf), readable through the activity's resolver. */
    public static Uri pickedDocument(Activity activity) {
        Uri document = Uri.parse("content://com.example.documents/document/42");
        Robolectric.setupContentProvider(PickedDocument.class, "com.example.documents");
        shadowOf(activity.getContentResolver()).registerInputStream(document, new ByteArrayInputStream("%PDF-1.4 reading list".getBytes()));
        return document;
    }

    /** A documents app's provider as the gallery hands it over: the picked file's name, reading-list.pdf. */
    public static class PickedDocument extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"reading-list.pdf"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
