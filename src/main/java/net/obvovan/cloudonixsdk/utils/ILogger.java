package net.obvovan.cloudonixsdk.utils;

/**
 * An abstract logging interface to support extensions to regular java
 * logging facilities
 */
public interface ILogger {
    /**
     * Called for INFO level messages
     *
     * @param tag Identifies the messages according to the source class
     * @param message Message body to log
     */
    void i(String tag, String message);

    /**
     * Called for ERROR level messages
     *
     * @param tag Identifies the messages according to the source class
     * @param message Message body to log
     */
    void e(String tag, String message);
    /**
     * Called for DEBUG level messages
     *
     * @param tag Identifies the messages according to the source class
     * @param message Message body to log
     */
    void d(String tag, String message);
    /**
     * Called for WARN level messages
     *
     * @param tag Identifies the messages according to the source class
     * @param message Message body to log
     */
    void w(String tag, String message);
    /**
     * Called for VERBOSE level messages (debug)
     *
     * @param tag Identifies the messages according to the source class
     * @param message Message body to log
     */
    void v(String tag, String message);
}
