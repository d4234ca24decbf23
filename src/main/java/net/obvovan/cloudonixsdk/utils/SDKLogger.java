package net.obvovan.cloudonixsdk.utils;

/**
 * Facilitates log separation from Android platform
 */
public abstract class SDKLogger {

    /**
     * Disable all logging
     */
    public static final int LOG_LEVEL_OFF = 0;
    /**
     * Log ERROR messages only
     */
    public static final int LOG_LEVEL_ERROR = 1;
    /**
     * Log ERROR and WARN messages only
     */
    public static final int LOG_LEVEL_WARN = 2;
    /**
     * Log ERROR, WARN and DEBUG messages
     */
    public static final int LOG_LEVEL_DEBUG = 3;
    /**
     * Log ERROR, WARN, DEBUG and INFO messages
     */
    public static final int LOG_LEVEL_INFO = 4;
    /**
     * Log ERROR, WARN, DEBUG, INFO and VERBOSE messages
     */
    public static final int LOG_LEVEL_VERBOSE = 5;
    /**
     * @see #LOG_LEVEL_VERBOSE
     */
    public static final int LOG_LEVEL_ALL = 6;
    /**
     * Holds the configured log level
     */
    private static int mLogLevel = LOG_LEVEL_OFF;
    /**
     * Holds a reference to the logger used.
     */
    private static ILogger logger;

    /**
     * Initializes the correct logger according to platform
     */
    static {
        // Probes for android.util.Log by name so this class still loads off Android.
        // ClassNotFoundException selects the JUL backend.
        try {
            Class.forName("android.util.Log");
            logger = new AndroidLogger();
        } catch (ClassNotFoundException e) {
            logger = new JULLogger();
        }
    }

    /**
     * sets the log level
     *
     * @param logLevel The requested level
     */
    public static void setLogLevel(int logLevel) {
        // Out-of-range values are ignored rather than clamped, so the previous level stays in
        // effect. LOG_LEVEL_ALL (6) is accepted and behaves like VERBOSE, because every check uses
        // >=.
        if (logLevel > LOG_LEVEL_ALL || logLevel < LOG_LEVEL_OFF) {
            return;
        }
        mLogLevel = logLevel;
    }

    /**
     * Log a message with INFO level severity
     *
     * @param tag The tag to log
     * @param message The message to log
     */
    public static void i(String tag, String message) {
        // INFO (4) ranks above DEBUG (3), so at LOG_LEVEL_DEBUG info messages are suppressed while
        // debug messages pass.
        if (mLogLevel >= LOG_LEVEL_INFO) {
            logger.i(prefixTag(tag), message);
        }
    }

    /**
     * Log a message with ERROR level severity
     *
     * @param tag The tag to log
     * @param message The message to log
     */
    public static void e(String tag, String message) {
        if (mLogLevel >= LOG_LEVEL_ERROR) {
            logger.e(prefixTag(tag), message);
        }
    }

    /**
     * Log a message with DEBUG level severity
     *
     * @param tag The tag to log
     * @param message The message to log
     */
    public static void d(String tag, String message) {
        if (mLogLevel >= LOG_LEVEL_DEBUG) {
            logger.d(prefixTag(tag), message);
        }
    }

    /**
     * Log a message with WARN level severity
     *
     * @param tag The tag to log
     * @param message The message to log
     */
    public static void w(String tag, String message) {
        if (mLogLevel >= LOG_LEVEL_WARN) {
            logger.w(prefixTag(tag), message);
        }
    }

    /**
     * Log a message with VERBOSE level severity
     *
     * @param tag The tag to log
     * @param message The message to log
     */
    public static void v(String tag, String message) {
        if (mLogLevel >= LOG_LEVEL_VERBOSE) {
            logger.v(prefixTag(tag), message);
        }
    }

    /**
     * Prepends the SDK prefix to the given tag, truncating long tags
     *
     * @param tag The tag to be converted
     *
     * @return Prefixed tag of limited length
     */
    private static String prefixTag(String tag) {
        // Keeps at most 19 characters of the tag, so the prefixed tag is at most 23 characters,
        // which fits Android's log tag length limit. For example, a 25-character tag becomes
        // "C2V-" plus its first 19 characters. The tag must not be null.
        if (tag.length() > 19) {
            return "C2V-" + tag.substring(0, 19);
        }
        return "C2V-" + tag;
    }
}
