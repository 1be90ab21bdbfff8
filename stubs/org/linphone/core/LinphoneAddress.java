// Stand-in for liblinphone's org.linphone.core.LinphoneAddress (no jar is served): a SIP address
// "sip:user@host:port" taken apart.
package org.linphone.core;

public class LinphoneAddress {

    public enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls
    }

    private final String userName;
    private final String domain;
    private final int port;
    private String displayName;

    LinphoneAddress(String userName, String domain, int port, String displayName) {
        this.userName = userName;
        this.domain = domain;
        this.port = port;
        this.displayName = displayName;
    }

    /** Reads "sip:user@host:port" (scheme, user and port optional; ";params" dropped). */
    public static LinphoneAddress parse(String uri) throws LinphoneCoreException {
        String s = uri == null ? "" : uri.trim();
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        }
        // URI parameters such as ";transport=" are discarded, so asStringUriOnly and asString
        // never print them. liblinphone, by contrast, keeps a URI's parameters on the address.
        int semicolon = s.indexOf(';');
        if (semicolon >= 0) {
            s = s.substring(0, semicolon);
        }
        String user = null;
        int at = s.lastIndexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            s = s.substring(at + 1);
        }
        int port = 0;
        int colon = s.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(s.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new LinphoneCoreException("Bad port in " + uri);
            }
            s = s.substring(0, colon);
        }
        if (s.length() == 0) {
            throw new LinphoneCoreException("No host in " + uri);
        }
        return new LinphoneAddress(user, s, port, null);
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public int getPort() {
        return port;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public String asStringUriOnly() {
        return "sip:" + (userName != null ? userName + "@" : "") + domain + (port > 0 ? ":" + port : "");
    }

    public String asString() {
        return displayName != null ? "\"" + displayName + "\" <" + asStringUriOnly() + ">" : asStringUriOnly();
    }

    @Override
    public String toString() {
        return asString();
    }
}
