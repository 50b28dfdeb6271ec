/*
 * Appends timestamped log lines to a per-day text file in a Logs directory on external storage.
 * logFilePath is computed once, when the class loads, so a long-running process keeps writing to
 * the file named for its first day. writeLog checks that storage is mounted and has room and
 * creates the file through createLogFile if needed. It then appends, reporting any failure to
 * Crashlytics instead of throwing. UoloLogger calls writeLog only while its enabled flag is set.
 */
package com.drarobex.notes.commons.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.commons.database.model.NoteUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class PersistentLogging {


	static String logFilePath = buildLogFilePath();


	public static boolean isExternalStorageMounted() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	/**
	 * Returns logFilePath even when storage is not mounted and nothing was created. An IOException
	 * from createNewFile reaches the caller.
	 */
	public static String createLogFile() throws IOException {
		if (isExternalStorageMounted()) {
			File logs = new File(Environment.getExternalStorageDirectory() + "/Logs");
			if (logs.exists()) {
				logs.delete();
			}
			logs.mkdir();
			File myFile = new File(logFilePath);
			myFile.createNewFile();
		}
		return logFilePath;
	}

	/**
	 * Important: This method is not threadsafe - consider this before use
	 * 
	 * @param tag - the name of the class/method from which the message is being logged
	 * @param message - the message to be written to file
	 */
	public static void writeLog(String tag, String message) {

		// Needs at least 2 KB free, or the message is dropped without notice.
		// getAvailableStorageKb returns 0 on error, which also drops it.
		if (isExternalStorageMounted() && getAvailableStorageKb() >= 2) {

			File logFile = new File(logFilePath);

			try {

				if (!logFile.exists()) {
					PersistentLogging.createLogFile();
					logFile = new File(logFilePath);
				}

			} catch (Exception e) {

				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(null, e, null).toString()));
			}


			if (logFile.exists()) {
				boolean append = false;
				// Once the file reaches 5,242,880 bytes, append is false, so FileWriter truncates
				// it and this line starts the file over.
				if (logFile.length() < 1024 * 1024 * 5) {// 5 mb limit
					append = true;
				}
				try {
					FileWriter writer = new FileWriter(logFile, append);
					try {
						writer.write(new Date().toString() + " " + tag + " : " + message + "\n");
					} finally {
						writer.close();
					}
				} catch (Exception e) {
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(null, e, null).toString()));
				}

			}
		}

	}

	/**
	 * Sets the time to midnight so that calls on the same day give the same name. Milliseconds are
	 * not cleared, but the Date text does not show them. Spaces, plus signs and colons in that
	 * text become underscores.
	 */
	public static String buildLogFilePath() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		return (Environment.getExternalStorageDirectory() + "/Logs/KEZ_"
				+ cal.getTime() + ".txt").replace(" ", "_").replace("+", "_")
				.replace(":", "_");
	}

	/**
	 * Free bytes on external storage divided by 1024; for example, 1000 available blocks of 4096
	 * bytes give 4000. API 18 and later use the long getters and older devices the int ones. Any
	 * exception gives 0.
	 */
	public static long getAvailableStorageKb() {
		long freeSpace = 0;
		try {
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long blockSize, availableBlocks;
			if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR2){
				blockSize = statFs.getBlockSizeLong();
				availableBlocks = statFs.getAvailableBlocksLong();
			}
			else{
				blockSize = statFs.getBlockSize();
				availableBlocks = statFs.getAvailableBlocks();
			}
			freeSpace = (availableBlocks * blockSize) / 1024;
		} catch (Exception e) {
			Log.i("SD_CARD_WRITE_UTIL", e.toString());

		}
		return freeSpace;
	}

}
