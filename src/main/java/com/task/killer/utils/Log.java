/*
 * Wraps android.util.Log with one filter level for the whole process. Each method passes its
 * priority to println, which writes only when that priority is at least the filter level. The
 * default VERBOSE lets everything through. Throwables are written as stack trace strings.
 */
package com.task.killer.utils;

/**
 * The app's log: writes through android.util.Log and drops the messages below
 * the filter level.
 */
public final class Log {

    private static final String DEFAULT_TAG = "BatterySaver";

    /**
     * Static, so setFilterLevel affects every caller; with WARN, v and d calls are dropped.
     */
    private static int sFilterLevel = android.util.Log.VERBOSE;

    private Log() {
    }

    public static void setFilterLevel(int level) {
        sFilterLevel = level;
    }

    public static void v(String tag, String msg) {
        println(android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(android.util.Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        // Checked here too, so the format work is skipped when debug is filtered out.
        if (sFilterLevel > android.util.Log.DEBUG) {
            return;
        }
        Throwable tr = null;
        // A Throwable as the last argument gets its stack trace appended; it is still passed to
        // format, so d(tag, "failed %s", ex) writes "failed " with ex's text, then the trace.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            tr = (Throwable) args[args.length - 1];
        }
        String msg = String.format(format, args);
        println(android.util.Log.DEBUG, tag,
                tr == null ? msg : msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void w(String tag, String msg) {
        println(android.util.Log.WARN, tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        println(android.util.Log.WARN, tag, android.util.Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        println(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        println(android.util.Log.ERROR, tag, android.util.Log.getStackTraceString(tr));
    }

    /**
     * Uses the default tag.
     */
    public static void e(Throwable tr) {
        e(DEFAULT_TAG, tr);
    }

    private static void println(int level, String tag, String msg) {
        if (level >= sFilterLevel) {
            // String.valueOf writes a null message as the text "null".
            android.util.Log.println(level, tag, String.valueOf(msg));
        }
    }
}
