/*
 * Routes each SDK log call to the java.util.logging Logger named by the tag, mapping the five
 * levels onto the info, severe, fine, warning and finest levels.
 */
package net.obvovan.cloudonixsdk.utils;

import java.util.logging.Logger;

/**
 * All logging done through the Java Util Logger to work
 * on non-android platforms
 */
public class JULLogger implements ILogger {

    @Override
    public void i(String tag, String message) {
        Logger.getLogger(tag).info(message);
    }

    @Override
    public void e(String tag, String message) {
        Logger.getLogger(tag).severe(message);
    }

    @Override
    public void d(String tag, String message) {
        Logger.getLogger(tag).fine(message);
    }

    @Override
    public void w(String tag, String message) {
        Logger.getLogger(tag).warning(message);
    }

    @Override
    public void v(String tag, String message) {
        // VERBOSE maps to FINEST, below DEBUG's FINE, so with the default INFO threshold neither
        // is printed.
        Logger.getLogger(tag).finest(message);
    }

}
