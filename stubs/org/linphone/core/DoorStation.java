// Part of the linphone stand-in (no such class in liblinphone): the far end of the SIP calls, i.e. a door station
// on the video server, for the start command and the tests. A door calls the registered phone, answers, declines
// or ends a call the phone made, hangs up, and sends text MESSAGEs; the MESSAGEs the phone sent are kept per
// destination URI. Everything happens on the running core (none before LinphoneManager is up) and reaches the app
// on the main looper.
package org.linphone.core;

import org.linphone.LinphoneManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DoorStation {

    private DoorStation() {
    }

    /**
     * The door with this SIP account calls the phone's registered account (at the same server).
     * Returns the ringing call, or null when no account is registered (nobody to call).
     */
    public static LinphoneCall incomingCall(String voipAccount) {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        LinphoneAddress door = doorAddress(lc, voipAccount);
        return door == null ? null : lc.receiveCall(door);
    }

    /** The door answers the phone's dialing call; false if none is dialing. */
    public static boolean remoteAnswer() {
        LinphoneCall call = dialingCall();
        return call != null && LinphoneManager.getLc().remoteAnswer(call);
    }

    /** The door declines the phone's dialing call (Error, then CallReleased); false if none is dialing. */
    public static boolean remoteDecline() {
        LinphoneCall call = dialingCall();
        return call != null && LinphoneManager.getLc().remoteDecline(call);
    }

    /** The door ends the current call, ringing or running (CallEnd, then CallReleased); false if there is none. */
    public static boolean remoteHangUp() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        return lc != null && lc.remoteTerminate(lc.getCurrentCall());
    }

    /** The door with this SIP account sends a text MESSAGE to the phone; false when no account is registered. */
    public static boolean receiveMessage(String fromVoipAccount, String text) {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        LinphoneAddress door = doorAddress(lc, fromVoipAccount);
        if (door == null) {
            return false;
        }
        lc.receiveMessage(door, text);
        return true;
    }

    /** The texts the phone sent, per destination URI ("sip:user@host:port"), oldest first. */
    public static Map<String, List<String>> sentMessages() {
        Map<String, List<String>> sent = new LinkedHashMap<String, List<String>>();
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return sent;
        }
        for (LinphoneChatRoom room : lc.chatRooms()) {
            List<String> texts = new ArrayList<String>();
            for (LinphoneChatMessage message : room.getHistory()) {
                if (message.isOutgoing()) {
                    texts.add(message.getText());
                }
            }
            if (!texts.isEmpty()) {
                sent.put(room.getPeerAddress().asStringUriOnly(), texts);
            }
        }
        return sent;
    }

    private static LinphoneAddress doorAddress(LinphoneCore lc, String voipAccount) {
        LinphoneProxyConfig cfg = lc == null ? null : lc.registeredConfig();
        if (cfg == null) {
            return null;
        }
        LinphoneAddress server = cfg.identityAddress();
        return new LinphoneAddress(voipAccount, server.getDomain(), server.getPort(), null);
    }

    private static LinphoneCall dialingCall() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return null;
        }
        for (LinphoneCall call : lc.getCalls()) {
            if (!call.isIncoming() && call.next.name().startsWith("Outgoing")) {
                return call;
            }
        }
        return null;
    }
}
