// Stand-in for com.orhanobut.logger.Logger (logger 1.x, no jar is served), under the shortened names the
// app calls: a = v, b = e, c = d, b(tag) = t(tag). Prints to android.util.Log; LogLevel.NONE prints nothing.
package com.orhanobut.logger;

public final class Logger {
    static String tag = "PRETTYLOGGER";
    static Settings settings = new Settings();

    private Logger() {
    }

    /** Sets the tag and starts fresh settings. */
    public static Settings init(String tag) {
        Logger.tag = tag;
        settings = new Settings();
        return settings;
    }

    /** t(tag): a printer for one entry under an extra tag. */
    public static Printer b(String tag) {
        return new Printer(tag);
    }

    /** v. */
    public static void a(String message, Object... args) {
        new Printer(null).a(message, args);
    }

    /** e. */
    public static void b(String message, Object... args) {
        new Printer(null).b(message, args);
    }

    /** d. */
    public static void c(String message, Object... args) {
        new Printer(null).d(message, args);
    }
}
