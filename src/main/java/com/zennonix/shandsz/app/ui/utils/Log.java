package com.zennonix.shandsz.app.ui.utils;

/**
 * Wraps android.util.Log with the fixed tag "sdsz"; every call is logged, whatever the build.
 */
public class Log {

    /**
     * LOGTAG
     */
    public static final String LOGTAG = "sdsz";

    /**
     * Send a log message at the VERBOSE level
     * 
     * @param logMe
     *            Desired log message
     */
    public static void v(String logMe) {
            android.util.Log.v(LOGTAG, logMe);
    }

    /**
     * Send a log message at the INFO level
     * 
     * @param logMe
     *            Desired log message
     */
    public static void i(String logMe) {
            android.util.Log.i(LOGTAG, logMe);
    }

    /**
     * Send an error message
     * 
     * @param logMe
     *            Desired log message
     */
    public static void e(String logMe) {
            android.util.Log.e(LOGTAG, logMe);
    }

    /**
     * Send an error message
     * 
     * @param logMe
     *            Desired log message
     */
    public static void e(String logMe,Exception ex) {
            // Passing the exception makes the stack trace appear in the log.
            android.util.Log.e(LOGTAG, logMe,ex);
    }
}
