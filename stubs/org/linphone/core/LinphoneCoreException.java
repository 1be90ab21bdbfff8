// Stand-in for liblinphone's org.linphone.core.LinphoneCoreException (linphone ships no jar on a public
// registry, and its native core could not run here): the checked exception of the core's calls.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
