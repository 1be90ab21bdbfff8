// Stand-in for com.orhanobut.logger.LogLevel (logger 1.x, no jar is served): FULL prints, NONE prints nothing.
package com.orhanobut.logger;

public enum LogLevel {
    FULL,
    NONE
}
