// Stand-in for linphone-android's org.linphone.LinphonePreferences (no jar is served): the app-level SIP settings
// and the accounts, which live in the core as proxy configs. AccountBuilder adds an account and registers it.
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;

public class LinphonePreferences {

    private static LinphonePreferences instance;

    /**
     * These settings live only in this stub's fields and change nothing in the core, unlike
     * linphone-android's class, which stores them in the core's configuration, and whose
     * enableVideo switches video on or off in the core itself.
     */
    private boolean automaticallyAcceptVideoRequests;
    private boolean initiateVideoCall;
    private boolean videoEnabled;
    private boolean debugEnabled;
    private boolean provisioningLoginViewEnabled = true;

    private LinphonePreferences() {
    }

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    public LinphoneCore getLc() {
        return LinphoneManager.getLc();
    }

    public int getAccountCount() {
        return getLc().getProxyConfigList().length;
    }

    /** Removes the n-th account (unregistering it). */
    public void deleteAccount(int n) {
        LinphoneCore lc = getLc();
        lc.removeProxyConfig(lc.getProxyConfigList()[n]);
    }

    public synchronized void setAutomaticallyAcceptVideoRequests(boolean accept) {
        automaticallyAcceptVideoRequests = accept;
    }

    public synchronized void setInitiateVideoCall(boolean initiate) {
        initiateVideoCall = initiate;
    }

    public synchronized void enableVideo(boolean enable) {
        videoEnabled = enable;
    }

    public synchronized void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public synchronized void disableProvisioningLoginView() {
        provisioningLoginViewEnabled = false;
    }

    @Override
    public synchronized String toString() {
        return "LinphonePreferences{acceptVideo=" + automaticallyAcceptVideoRequests + ", initiateVideo="
                + initiateVideoCall + ", video=" + videoEnabled + ", debug=" + debugEnabled
                + ", provisioningLoginView=" + provisioningLoginViewEnabled + "}";
    }

    /** Builds one SIP account; saveNewAccount adds it to the core, which registers it. */
    public static class AccountBuilder {
        private final LinphoneCore lc;
        private String username;
        private String userId;
        private String password;
        private String domain;
        private String expires = "3600";
        private String displayName;
        private LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        /** The registrar, "host" or "host:port". */
        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        /** Registration lifetime in seconds. */
        public AccountBuilder setExpires(String expires) {
            this.expires = expires;
            return this;
        }

        public AccountBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            this.transport = transport;
            return this;
        }

        public void saveNewAccount() throws LinphoneCoreException {
            if (username == null || domain == null) {
                throw new LinphoneCoreException("Skipping account save: username or domain not provided");
            }
            LinphoneAddress identity = LinphoneAddress.parse("sip:" + username + "@" + domain);
            identity.setDisplayName(displayName);
            int seconds;
            try {
                seconds = Integer.parseInt(expires);
            } catch (NumberFormatException e) {
                throw new LinphoneCoreException("Bad expires: " + expires);
            }
            lc.addProxyConfig(LinphoneProxyConfig.create(identity, userId, password, seconds, transport));
        }
    }
}
