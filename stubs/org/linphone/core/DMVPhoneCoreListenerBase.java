// Stand-in for the vendor's org.linphone.core.DMVPhoneCoreListenerBase (an empty core-listener base class of the
// vendor's linphone build; no jar is served). The core calls these on the main looper; subclasses override
// what they need.
package org.linphone.core;

public class DMVPhoneCoreListenerBase {

    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state,
                                  String message) {
    }

    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    public void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {
    }
}
