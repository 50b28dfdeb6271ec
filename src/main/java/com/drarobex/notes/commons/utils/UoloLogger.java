/*
 * Forwards messages to Android's Log at the matching level and, while enabled is true, also
 * appends them to PersistentLogging's file. log, logDebug, logError, exception and warning are
 * aliases for debug, logThrowable or warn. The file copy holds only the tag and message. Only
 * logWtfException and fatal add the throwable's text to it; the other throwable-taking methods
 * pass the throwable to Log alone.
 */
package com.drarobex.notes.commons.utils;

import android.util.Log;

public class UoloLogger {

	/**
	 * Public and false by default, so nothing goes to the file until a caller sets it. From then
	 * on every call also does a synchronous file write on the calling thread.
	 */
	public static boolean enabled = false;

	public static void info(String TAG, String message) {
		Log.i(TAG, message);
		writeToPersistentLog(TAG, message);
	}

	public static void verbose(String TAG, String message) {
		// Appending "" turns a null message into the text "null" before it reaches Log.
		Log.v(TAG, message + "");
		writeToPersistentLog(TAG, message);
	}

	public static void error(String TAG, String message) {
		Log.e(TAG, message + "");
		writeToPersistentLog(TAG, message);
	}


	public static void logException(String TAG, String message, Throwable e) {

		Log.e(TAG, message + "", e);
		writeToPersistentLog(TAG, message);
	}

	public static void logThrowable(String TAG, String message, Throwable t){

		Log.e(TAG, message + "", t);
		writeToPersistentLog(TAG, message);
	}

	public static void debug(String TAG, String message) {
		Log.d(TAG, message + "");
		writeToPersistentLog(TAG, message);
	}

	public static void warn(String TAG, String message) {
		Log.w(TAG, message + "");
		writeToPersistentLog(TAG, message);
	}

	public static void logWtf(String TAG, String message) {
		Log.wtf(TAG, message + "");
		writeToPersistentLog(TAG, message);
	}

	public static void logWtfException(String TAG, String message, Exception e) {
		Log.wtf(TAG, message + "", e);
		writeToPersistentLog(TAG, message + " " + e.toString());
	}

	public static void error(String TAG, String message, Throwable t) {
		Log.e(TAG, message + "", t);
		writeToPersistentLog(TAG, message);
	}

	public static void info(String TAG, String message, Throwable t) {
		Log.i(TAG, message + "", t);
		writeToPersistentLog(TAG, message);
	}

	public static void log(String TAG, String message) {
		debug(TAG, message);
	}

	public static void logDebug(String TAG, String message) {
		debug(TAG, message);
	}

	public static void logError(String TAG, String message, Throwable t) {
		logThrowable(TAG, message, t);
	}

	public static void exception(String TAG, String message, Throwable t) {
		logThrowable(TAG, message, t);
	}

	public static void warning(String TAG, String message) {
		warn(TAG, message);
	}

	public static void fatal(String TAG, String message, Throwable t) {
		Log.wtf(TAG, message + "", t);
		// t is concatenated, so its toString, or "null", goes into the file after the message.
		writeToPersistentLog(TAG, message + " " + t);
	}

	public static void writeToPersistentLog(String TAG, String message) {
		if (enabled) {
			PersistentLogging.writeLog(TAG, message);
		}
	}
}
