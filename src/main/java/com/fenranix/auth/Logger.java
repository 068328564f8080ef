package com.fenranix.auth;

import android.util.Log;

/** Shows a line while enabled when its level is at least the set level. */
public class Logger {
    private boolean logEnable;
    private int logLevel;

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void showLog(int level, String msg) {
        if (logEnable && level >= logLevel) {
            Log.i("SuperSDK", msg);
        }
    }
}
