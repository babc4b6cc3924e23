/*
 * Appends timestamped, severity-tagged lines to a log file on external storage. init must run
 * first: it stores the context, creates the folder named by a string resource, creates the file,
 * and sets static storage flags through checkMedia. writeLog appends only when the context is set
 * and all three flags are true. warn, info and fatal route through it only when
 * ServiceConstants.DEBUG is set, while logStackTrace always does. writeLog is synchronized, so
 * concurrent callers append one message at a time.
 */
package com.valrorex.app.logger;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.valrorex.app.R;
import com.valrorex.app.util.ServiceConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class Logger {
	private static String TAG = "DeinDeal_LOGGER";

	// GEt the external storage state ..if its available or not
	private static boolean isExternalStorageAvailable = false;
	private static boolean isExternalStorageWriteable = false;
	private static boolean isMemoryAvailable = false;
	private static long megAvailable;

	/**
	 * Null until init receives a non-null context; writeLog checks it, but createLogDir,
	 * createLogFile and generateTheFileName dereference it directly, so they need init first.
	 */
	private static Context context = null;

	enum Severity {
		INFO, WARNING, FATAL
	}

	/**
	 * Returns false for a null context or when the folder cannot be made; createLogFile and
	 * checkMedia are then skipped, the flags stay false and writeLog writes nothing.
	 */
	public static boolean init(Context appContext) {
		boolean isSuccess = true;
		if (appContext == null) {
			Log.e(TAG, "Error initializing the Dein deal Logger. Supplied context is null");
			isSuccess = false;
		} else {
			context = appContext;
			// Create a directory
			if (createLogDir()) {
				Log.i(TAG, "Successfully created Logs dir or Found dir already created");
				createLogFile();
				checkMedia();
				isSuccess = true;
			} else {
				Log.e(TAG,"Error initializing the DeinDeal Logger. Unable to create the log directory."
						+ " Either SD card unavailable/not mounted or some unknown IO error. Please check the trace");
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/**
	 * Helper method to check whether the log directory is available or not. If
	 * not, ask the framework to create one
	 */
	private static boolean createLogDir() {
		boolean isSuccess = false;
		try {
			// mkdirs also creates missing parent folders; any exception leaves isSuccess false.
			File mFolder = new File(context.getResources().getString(R.string.log_folder_path));
			if (!mFolder.exists()) {
				isSuccess = mFolder.mkdirs();
			} else {
				// the directory already exist. 
				isSuccess = true;
			}
		} catch (Exception e) {
			if(ServiceConstants.DEBUG)
				System.out.println("Exception while creating Log Directory");
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Create a log File
	 */
	public static void createLogFile() {
		try {
			File file = new File(context.getResources().getString(R.string.log_folder_path), generateTheFileName());
			// A directory with the file's name is left alone; otherwise any existing file is
			// deleted and an empty one created, so each init starts a fresh log.
			if (file.isDirectory()) {
				// Do nothing
			} else {
				file.delete();
				file.createNewFile();
			}
		} catch (IOException ioExce) {
			if(ServiceConstants.DEBUG)
				System.out.println("Exception while creating Log File");
			ioExce.printStackTrace();
		}
	}

	public static void checkMedia() {
		String state = Environment.getExternalStorageState();
		// Any state other than mounted leaves every flag unchanged.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			isExternalStorageAvailable = true;
			if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				// Read-only storage is not writeable
			} else {
				isExternalStorageWriteable = true;
			}

			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The long cast keeps the product from overflowing int. For example, 4096-byte blocks
			// × 2,621,440 free blocks is 10,737,418,240 bytes, which divided by 1048576 gives
			// 10240 MB of free space.
			megAvailable = ((long) stat.getBlockSize() * stat.getAvailableBlocks()) / 1048576L;
			System.out.println("Megs :" + megAvailable);
			// Integer division rounds less than one free megabyte down to 0, e.g. 524288 free
			// bytes / 1048576 = 0, which leaves isMemoryAvailable false.
			if (megAvailable > 0) {
				isMemoryAvailable = true;
			}
		} else {
			Log.i(TAG, "SD card not available");
		}
	}

	/**
	 * Returns the log filename...
	 */
	private static String generateTheFileName() {
		String currentDayAsString = "";
		DateFormat dt = DateFormat.getDateInstance(DateFormat.SHORT);
		currentDayAsString = dt.format(new Date());
		currentDayAsString = currentDayAsString.replaceAll("/", "");
		// The returned name is the log_file and log_extension resources joined by a dot.
		currentDayAsString = context.getResources().getString(R.string.log_file) + "."+ context.getResources().getString(R.string.log_extension);
		return currentDayAsString;
	}

	private static synchronized boolean writeLog(Severity severity, String logString) {
		boolean isSuccess = false;
		if (context != null) {
			if (isExternalStorageAvailable && isExternalStorageWriteable && isMemoryAvailable) { // memory is available

				try {
					// ADDED MESSAGE IS APPENDED
					FileWriter fstream = new FileWriter(
							context.getResources().getString(R.string.log_folder_path) + "/"+ generateTheFileName(), true);
					BufferedWriter out = new BufferedWriter(fstream);
					// Each entry starts on a new line: date-time, severity name and message,
					// separated by two tabs.
					String complete_msg = "\n"
							+ DateFormat.getDateTimeInstance().format(new Date()) + "\t\t"
							+ severity.name() + "\t\t" + logString;
					// The inner finally closes the writer even if write throws; the exception then
					// reaches the outer catches and isSuccess stays false.
					try {
						out.write(complete_msg);
					} finally {
						out.close();
					}
					isSuccess = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.w(TAG, "Something went wrong with SD card storage");
			}
		} else {
			if(ServiceConstants.DEBUG)
				Log.w(TAG, "Supplied Context not valid");
		}
		return isSuccess;
	}

	public static void logStackTrace(Exception e) {
		String exception = e.toString() + "\n";
		StackTraceElement[] temp = e.getStackTrace();
		// Adds one line per stack frame after the exception's toString, and the whole text is
		// logged and written as FATAL whatever DEBUG is.
		for (int i = 0; i < temp.length; i++) {
			exception += "Dein Deal Exception at " + temp[i].toString() + "\n";
		}
		Log.w(TAG, exception);
		Logger.writeLog(Severity.FATAL, exception);
	}

	public static void warn(String message) {
		if(ServiceConstants.DEBUG){
			Log.w(TAG, message);
			Logger.writeLog(Severity.WARNING, message);
			Log.w(TAG, message);
		}
	}

	public static void info(String message) {
		// Standard output gets the message even when DEBUG is off.
		System.out.println(message);
		if(ServiceConstants.DEBUG){
			Log.i(TAG, message);
			Logger.writeLog(Severity.INFO, message);
			Log.v(TAG, message);
		}
	}

	public static void fatal(String message) {
		if(ServiceConstants.DEBUG){
			Log.e(TAG, message);
			Logger.writeLog(Severity.FATAL, message);
			Log.e(TAG, message);
		}
	}
}
