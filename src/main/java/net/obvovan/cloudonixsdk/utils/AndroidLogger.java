/*
 * Forwards each ILogger call unchanged to the android.util.Log method of the same level,
 * discarding the int that Log returns; no level filtering happens here.
 */
package net.obvovan.cloudonixsdk.utils;

import android.util.Log;

/**
 * All logging done through the Android log, used by SDKLogger when android.util.Log is
 * available
 */
public class AndroidLogger implements ILogger {

    @Override
    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void v(String tag, String message) {
        Log.v(tag, message);
    }

}
