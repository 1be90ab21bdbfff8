// Stand-in for liblinphone's org.linphone.core.Reason (no jar is served): why a registration or call failed.
package org.linphone.core;

public enum Reason {
    None, BadCredentials, Unauthorized, IOError, Declined
}
