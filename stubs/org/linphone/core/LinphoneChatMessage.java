// Stand-in for liblinphone's org.linphone.core.LinphoneChatMessage (no jar is served): one SIP text MESSAGE,
// sent or received, and its delivery state.
package org.linphone.core;

public class LinphoneChatMessage {

    public enum State {
        Idle, InProgress, Delivered, NotDelivered
    }

    /** Told when a sent message is delivered or not. */
    public interface LinphoneChatMessageListener {
        void onLinphoneChatMessageStateChanged(LinphoneChatMessage message, State state);
    }

    private final LinphoneChatRoom room;
    private final String text;
    private final boolean outgoing;
    State state = State.Idle;
    LinphoneChatMessageListener listener;

    LinphoneChatMessage(LinphoneChatRoom room, String text, boolean outgoing) {
        this.room = room;
        this.text = text;
        this.outgoing = outgoing;
    }

    public String getText() {
        return text;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getFrom() {
        return outgoing ? null : room.getPeerAddress();
    }

    public void setListener(LinphoneChatMessageListener listener) {
        this.listener = listener;
    }
}
