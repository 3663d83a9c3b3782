/*
 * Wraps android.util.Log in static methods that put a fixed prefix on the tag and then pass the
 * call on, returning Log's result unchanged. The logging methods (v, d, i, w, e, wtf, println)
 * send their tag through addPrefix. isLoggable and getStackTraceString pass their arguments
 * straight to Log.
 */
package unnamed;

import android.util.Log;

@SuppressWarnings("unused")
public class PrefixedLog {
    /*
     * Priority constants with the same values as those in android.util.Log.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    /**
     * Added to the front of each caller's tag, so a tag "Net" is logged as "_V_Net".
     */
    private static final String TAG_PREFIX = "_V_";

    /**
     * The class cannot be instantiated, so it is used only through its static members.
     */
    private PrefixedLog() {

    }

    /**
     * String concatenation turns a null tag into "_V_null" rather than throwing.
     */
    private static String addPrefix(String original) {
        return TAG_PREFIX + original;
    }


    public static int v(String tag, String msg) {
        return Log.v(addPrefix(tag), msg);
    }

    public static int v(String tag, String msg, Throwable tr) {
        return Log.v(addPrefix(tag), msg, tr);
    }

    public static int d(String tag, String msg) {
        return Log.d(addPrefix(tag), msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return Log.d(addPrefix(tag), msg, tr);
    }

    public static int i(String tag, String msg) {
        return Log.i(addPrefix(tag), msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(addPrefix(tag), msg, tr);
    }

    public static int w(String tag, String msg) {
        return Log.w(addPrefix(tag), msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(addPrefix(tag), msg, tr);
    }

    public static int w(String tag, Throwable tr) {
        return Log.w(addPrefix(tag), tr);
    }

    public static int e(String tag, String msg) {
        return Log.e(addPrefix(tag), msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(addPrefix(tag), msg, tr);
    }

    public static int wtf(String tag, String msg) {
        return Log.wtf(addPrefix(tag), msg);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return Log.wtf(addPrefix(tag), msg, tr);
    }

    public static int wtf(String tag, Throwable tr) {
        return Log.wtf(addPrefix(tag), tr);
    }

    /**
     * Checks the caller's tag without the prefix, while the logging methods write under the
     * prefixed tag.
     */
    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * The priority is expected to match the constants above, which share Log's values.
     */
    public static int println(int priority, String tag, String msg) {
        return Log.println(priority, addPrefix(tag), msg);
    }
}
