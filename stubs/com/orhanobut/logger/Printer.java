// Stand-in for com.orhanobut.logger.Printer (logger 1.x, no jar is served): prints to android.util.Log
// under the logger's tag (plus a one-off tag), honouring Settings.
package com.orhanobut.logger;

import android.util.Log;

public final class Printer {
    private final String tag;

    Printer(String oneOffTag) {
        this.tag = oneOffTag == null || oneOffTag.isEmpty() ? Logger.tag : Logger.tag + "-" + oneOffTag;
    }

    public void v(String message, Object... args) {
        log(Log.VERBOSE, message, args);
    }

    public void e(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    public void i(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    public void d(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    void log(int priority, String message, Object... args) {
        Settings settings = Logger.settings;
        if (settings.logLevel == LogLevel.NONE) {
            return;
        }
        if (settings.showThreadInfo) {
            Log.println(priority, tag, "Thread: " + Thread.currentThread().getName());
        }
        if (settings.methodCount > 0) {
            int shown = 0;
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (frame.getClassName().startsWith("com.orhanobut.logger.")) {
                    continue;
                }
                Log.println(priority, tag, frame.getClassName() + "." + frame.getMethodName()
                        + " (" + frame.getFileName() + ":" + frame.getLineNumber() + ")");
                if (++shown == settings.methodCount) {
                    break;
                }
            }
        }
        String text = args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
        // Each line is logged as a plain entry, with no box border and no 4000-byte chunking of
        // long text, unlike the real logger 1.x, which frames each entry and splits long output.
        for (String line : text.split("\n")) {
            Log.println(priority, tag, line);
        }
    }
}
