// Stand-in for com.orhanobut.logger.Settings (logger 1.x, no jar is served), under the shortened
// names the app calls: a(int) = methodCount, a() = hideThreadInfo.
package com.orhanobut.logger;

public final class Settings {
    int methodCount = 2;
    boolean showThreadInfo = true;
    LogLevel logLevel = LogLevel.FULL;

    /** methodCount: how many caller frames each log entry shows. */
    public Settings a(int methodCount) {
        this.methodCount = Math.max(methodCount, 0);
        return this;
    }

    /** hideThreadInfo. */
    public Settings a() {
        this.showThreadInfo = false;
        return this;
    }

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
