/*
 * Wraps android.util.Log with static level methods. While fLoggingOn is set, each one prefixes the
 * message with "[Class:method:line]: " from getLocation and logs it through Log. When fWriteToFile
 * is also set, it appends the line to strFilename through logInFile. Each returns Log's result, or
 * 0 when logging is off. The static flags and path are shared by every caller, so the setters
 * affect all later logging.
 */
package com.fenvotor.proxyvpn.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class Logger {

	// Fields
	private static boolean fLoggingOn = true;
	/**
	 * File output is off until setWriteToFile(true) is called.
	 */
	private static boolean fWriteToFile = false;
	/**
	 * A relative path, resolved against the process working directory.
	 */
	private static String strFilename = "sdcard/logger.log";

	public static void setLogging(boolean newLog) {
		fLoggingOn = newLog;
	}

	public static void setFilename(String newFilename) {
		strFilename = newFilename;
	}

	public static void setWriteToFile(boolean newWrite) {
		fWriteToFile = newWrite;
	}

	public static int v(String tag, String msg) {
		int ret = 0;
		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.v(tag, msg);
			if (fWriteToFile) {
				logInFile(Log.VERBOSE, tag, msg);
			}
		}
		return ret;
	}

	/**
	 * Log gets the throwable, but the file line holds only the prefixed message; the other
	 * throwable overloads work the same way.
	 */
	public static int v(String tag, String msg, Throwable tr) {
		int ret = 0;
		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.v(tag, msg, tr);
			if (fWriteToFile) {
				logInFile(Log.VERBOSE, tag, msg);
			}
		}
		return ret;
	}

	public static int d(String tag, String msg) {
		int ret = 0;

		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.d(tag, msg);
			if (fWriteToFile) {
				logInFile(Log.DEBUG, tag, msg);
			}
		}

		return ret;
	}

	public static int d(String tag, String msg, Throwable tr) {
		int ret = 0;

		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.d(tag, msg, tr);
			if (fWriteToFile) {
				logInFile(Log.DEBUG, tag, msg);
			}
		}

		return ret;
	}

	public static int e(String tag, String msg) {
		int ret = 0;

		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.e(tag, msg);
			if (fWriteToFile) {
				logInFile(Log.ERROR, tag, msg);
			}
		}

		return ret;
	}

	public static int e(String tag, String msg, Throwable tr) {
		int ret = 0;

		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.e(tag, msg, tr);
			if (fWriteToFile) {
				logInFile(Log.ERROR, tag, msg);
			}
		}

		return ret;
	}

	public static int i(String tag, String msg) {
		int ret = 0;

		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.i(tag, msg);
			if (fWriteToFile) {
				logInFile(Log.INFO, tag, msg);
			}
		}

		return ret;
	}

	public static int i(String tag, String msg, Throwable tr) {
		int ret = 0;

		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.i(tag, msg, tr);
			if (fWriteToFile) {
				logInFile(Log.INFO, tag, msg);
			}
		}

		return ret;
	}

	public static int w(String tag, String msg) {
		int ret = 0;

		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.w(tag, msg);
			if (fWriteToFile) {
				logInFile(Log.WARN, tag, msg);
			}
		}

		return ret;
	}

	public static int w(String tag, String msg, Throwable tr) {
		int ret = 0;

		if (fLoggingOn) {
			msg = getLocation() + msg;
			ret = Log.w(tag, msg, tr);
			if (fWriteToFile) {
				logInFile(Log.WARN, tag, msg);
			}
		}

		return ret;
	}

	/**
	 * The caller location alone becomes the message, so the file line reads e.g. "[Foo:bar:12]: ".
	 */
	public static int w(String tag, Throwable tr) {
		int ret = 0;

		if (fLoggingOn) {
			String location = getLocation();
			ret = Log.w(tag, location, tr);
			if (fWriteToFile) {
				logInFile(Log.WARN, tag, location);
			}
		}

		return ret;
	}

	/**
	 * Debug line about the location lookup, under the "location" tag.
	 */
	public static int logLocation(String msg) {
		// getLocation skips every Logger frame, so the prefix names the code that called
		// logLocation rather than this method.
		return d("location", msg);
	}

	/**
	 * Returns 1 on success and 0 on IOException. Each line reads "<level>\t<date> (<tag>)\t<msg>",
	 * where level is the numeric Log constant, e.g. 3 for DEBUG.
	 */
	public static int logInFile(int typeLog, String tag, String msg) {
		int ret = 1;
		File file = new File(strFilename);
		BufferedWriter bw = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			java.text.DateFormat sdf = SimpleDateFormat.getDateTimeInstance();
			String date = sdf.format(Calendar.getInstance().getTimeInMillis());
			// The true flag opens the file in append mode, so earlier lines are kept.
			bw = new BufferedWriter(new FileWriter(file, true));
			bw.append(typeLog + "\t" + date + " (" + tag + ")\t" + msg + "\n");
			bw.close();

		} catch (IOException e) {
			e.printStackTrace();
			ret = 0;
		} finally {
			// A failed write still closes the file; a second close does nothing.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException ignored) {
				}
			}
		}
		return ret;
	}

	/**
	 * Walks the stack until the first Logger frame, then returns the first later frame whose class
	 * name doesn't start with Logger's. startsWith also skips nested Logger$ classes. If no such
	 * frame is found, it returns "[]: ".
	 */
	private static String getLocation() {
		final String className = Logger.class.getName();
		final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		boolean found = false;
		for (int i = 0; i < traces.length; i++) {
			StackTraceElement trace = traces[i];
			try {
				if (found) {
					if (!trace.getClassName().startsWith(className)) {
						// If the class can't be loaded, the exception is caught and the walk moves
						// on to the next frame.
						Class<?> clazz = Class.forName(trace.getClassName());
						return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
					}
				} else if (trace.getClassName().startsWith(className)) {
					found = true;
					continue;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return "[]: ";
	}

	/**
	 * Anonymous classes have an empty simple name, so it climbs to the enclosing class; Outer$1
	 * reports as "Outer". A null class gives "".
	 */
	private static String getClassName(Class<?> clazz) {
		if (clazz != null) {
			if (!TextUtils.isEmpty(clazz.getSimpleName())) {
				return clazz.getSimpleName();
			}
			return getClassName(clazz.getEnclosingClass());
		}
		return "";
	}
}
