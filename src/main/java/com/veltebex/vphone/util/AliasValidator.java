package com.veltebex.vphone.util;

/**
 * A push alias is 1 to 64 letters, digits or underscores.
 */
public class AliasValidator {

    private static final int MAX_LENGTH = 64;

    public static boolean isValid(String alias) {
        return alias != null && alias.length() > 0 && alias.length() <= MAX_LENGTH
                && alias.matches("[A-Za-z0-9_]+");
    }
}
