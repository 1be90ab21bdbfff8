// Stand-in for com.orhanobut.logger.Settings (logger 1.x, no jar is served).
package com.orhanobut.logger;

public final class Settings {
    int methodCount = 2;
    boolean showThreadInfo = true;
    LogLevel logLevel = LogLevel.FULL;

    /** How many caller frames each log entry shows. */
    public Settings methodCount(int methodCount) {
        this.methodCount = Math.max(methodCount, 0);
        return this;
    }

    public Settings hideThreadInfo() {
        this.showThreadInfo = false;
        return this;
    }

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
