// Stand-in for liblinphone's org.linphone.core.LinphoneProxyConfig (no jar is served): one SIP account
// (identity, server, expiry, transport, credentials) and its registration state.
package org.linphone.core;

public class LinphoneProxyConfig {
    private final LinphoneAddress identity;
    private final String userId;
    private final String password;
    private final int expires;
    private final LinphoneAddress.TransportType transport;
    LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    Reason error = Reason.None;

    private LinphoneProxyConfig(LinphoneAddress identity, String userId, String password, int expires,
                                LinphoneAddress.TransportType transport) {
        this.identity = identity;
        this.userId = userId;
        this.password = password;
        this.expires = expires;
        this.transport = transport;
    }

    /** An account for identity ("sip:user@host:port"), authenticating as userId with password. */
    public static LinphoneProxyConfig create(LinphoneAddress identity, String userId, String password, int expires,
                                             LinphoneAddress.TransportType transport) {
        return new LinphoneProxyConfig(identity, userId, password, expires, transport);
    }

    /** Why the last registration failed; Reason.None if it did not. */
    public Reason getError() {
        return error;
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }

    public String getIdentity() {
        return identity.asString();
    }

    /** The registrar "host:port" (or "host"). */
    public String getDomain() {
        return identity.getDomain() + (identity.getPort() > 0 ? ":" + identity.getPort() : "");
    }

    public int getExpires() {
        return expires;
    }

    public LinphoneAddress.TransportType getTransport() {
        return transport;
    }

    LinphoneAddress identityAddress() {
        return identity;
    }

    public String getUserId() {
        return userId;
    }

    String password() {
        return password;
    }
}
