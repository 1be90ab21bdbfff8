/*
 * Declares the fixed values NORMAL, AUTOOPEN and SHAKEOPEN, with no behaviour.
 */
package com.veltebex.topkeeper.util;

public enum OpenMode {
    NORMAL,
    AUTOOPEN,
    SHAKEOPEN
}
