/*
 * Formats log messages and sends them through a native sink under one shared tag. Every public
 * overload funnels into printLog, which builds "tag message", finds the caller's stack frame, and
 * picks a native level character. getLogInfo then appends the thread kind and caller line, giving
 * text such as "Net connected, MainThread[True], Line#42".
 */
package com.miriren.common.utils;

import android.os.Looper;

public class XLog {
    static final String GLOBAL_TAG = "@MiriRen";
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    private static final String SEPARATOR = ", ";

    /**
     * Passing msg as an argument to "%s" keeps any '%' in msg from being read as a format
     * specifier.
     */
    public static void w(String tag, String msg) {
        w(tag, "%s", msg);
    }

    public static void i(String tag, String msg) {
        i(tag, "%s", msg);
    }

    public static void e(String tag, String msg) {
        e(tag, "%s", msg);
    }

    public static void d(String tag, String msg) {
        d(tag, "%s", msg);
    }

    public static void d(String tag, String format, Object... args) {
        printLog(DEBUG, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        printLog(WARN, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        printLog(INFO, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        printLog(ERROR, tag, format, args);
    }

    public static void printLog(int logLevel, String tag, String format, Object... args) {
        // If formatting throws, for example on a bad specifier, both locals stay null and the
        // message written is empty.
        String logInfo = null;
        StackTraceElement stackTraceElement = null;
        try {
            logInfo = new StringBuilder().append(tag)
                    .append(" ")
                    .append(String.format(format == null ? "No Message." : format, args))
                    .toString();
            // Depth 4 is clamped to the last frame for short stacks. Frames that still belong to
            // XLog, such as the one-argument overloads, are skipped so the caller's frame is used.
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            int depth = Math.min(4, trace.length - 1);
            while (depth < trace.length - 1 && XLog.class.getName().equals(trace[depth].getClassName())) {
                depth++;
            }
            stackTraceElement = trace[depth];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // VERBOSE and DEBUG share the 'v' channel; any level outside 2 to 6 falls through and logs
        // nothing.
        switch (logLevel) {
            case VERBOSE:
            case DEBUG:
                xLog('v', GLOBAL_TAG, getLogInfo(stackTraceElement, "Debug", logInfo));
                break;
            case INFO:
                xLog('i', GLOBAL_TAG, getLogInfo(stackTraceElement, "Info", logInfo));
                break;
            case WARN:
                xLog('w', GLOBAL_TAG, getLogInfo(stackTraceElement, "Warning", logInfo));
                break;
            case ERROR:
                xLog('e', GLOBAL_TAG, getLogInfo(stackTraceElement, "Error", logInfo));
                break;
        }
    }

    private static String getLogInfo(StackTraceElement stackTraceElement, String logLevelTag, String logInfo) {
        StringBuilder logInfoStringBuilder = new StringBuilder();
        // A null frame yields an empty string even when logInfo has text.
        if (stackTraceElement != null) {
            if (null != logInfo && logInfo.length() != 0)
                logInfoStringBuilder.append(logInfo).append(SEPARATOR);

            // Compares the current thread with the main looper's thread, which needs the Android
            // framework at run time.
            boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
            int lineNumber = stackTraceElement.getLineNumber();
            logInfoStringBuilder.append(String.format("MainThread[%s]", isMainThread ? "True" : "False")).append(SEPARATOR)
                    .append("Line#").append(lineNumber);
        }
        return logInfoStringBuilder.toString();
    }

    /**
     * Implemented in a native library that must be loaded before the first log call.
     */
    private native static void xLog(char level, String tag, String msg);
}
