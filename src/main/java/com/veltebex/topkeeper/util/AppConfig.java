package com.veltebex.topkeeper.util;

/**
 * Mutable static flags shared by the whole process.
 */
public class AppConfig {

    public static boolean networkLogging = true;
    public static boolean crashReporting = true;
    public static boolean mockMode = false;
}
