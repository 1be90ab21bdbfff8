// Stand-in for liblinphone's org.linphone.core.PayloadType (no jar is served): a codec the core offers.
package org.linphone.core;

public class PayloadType {
    private final String mime;
    private final int rate;
    boolean enabled = true;

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public String getMime() {
        return mime;
    }

    @Override
    public String toString() {
        return mime + "/" + rate + (enabled ? "" : " (disabled)");
    }
}
