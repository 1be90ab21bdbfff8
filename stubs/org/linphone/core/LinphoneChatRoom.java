// Stand-in for liblinphone's org.linphone.core.LinphoneChatRoom (no jar is served): the text MESSAGEs
// exchanged with one peer URI, in order.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneChatRoom {
    private final LinphoneCore core;
    private final LinphoneAddress peer;
    private final List<LinphoneChatMessage> history = new ArrayList<LinphoneChatMessage>();

    LinphoneChatRoom(LinphoneCore core, LinphoneAddress peer) {
        this.core = core;
        this.peer = peer;
    }

    public LinphoneAddress getPeerAddress() {
        return peer;
    }

    public LinphoneChatMessage createLinphoneChatMessage(String text) {
        return new LinphoneChatMessage(this, text, true);
    }

    /** Sends the message to the peer; its state (and listener) follow on the main looper. */
    public void sendChatMessage(LinphoneChatMessage message) {
        synchronized (history) {
            history.add(message);
        }
        core.send(message);
    }

    /** Every message sent to and received from the peer, oldest first. */
    public LinphoneChatMessage[] getHistory() {
        synchronized (history) {
            return history.toArray(new LinphoneChatMessage[0]);
        }
    }

    LinphoneChatMessage received(String text) {
        LinphoneChatMessage message = new LinphoneChatMessage(this, text, false);
        message.state = LinphoneChatMessage.State.Delivered;
        synchronized (history) {
            history.add(message);
        }
        return message;
    }
}
