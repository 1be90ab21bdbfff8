// Stand-in for liblinphone's org.linphone.core.LinphoneCall (no jar is served): one call, its far end and its
// state. The state moves only on the main looper, when LinphoneCore tells the listeners.
package org.linphone.core;

public class LinphoneCall {

    public enum State {
        IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected,
        StreamsRunning, Pausing, Paused, Resuming, Refered, Error, CallEnd, CallReleased
    }

    private final LinphoneAddress remoteAddress;
    private final boolean incoming;
    /** The state the listeners were last told of. */
    State state;
    /** The state the call is heading to (set when a change is asked for, before the listeners hear of it). */
    State next;
    private float zoomFactor = 1f;
    private float zoomCx = 0.5f;
    private float zoomCy = 0.5f;

    LinphoneCall(LinphoneAddress remoteAddress, boolean incoming, State first) {
        this.remoteAddress = remoteAddress;
        this.incoming = incoming;
        this.state = first;
        this.next = first;
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    /** The far end's contact URI. */
    public String getRemoteContact() {
        return remoteAddress.asStringUriOnly();
    }

    public boolean isIncoming() {
        return incoming;
    }

    /** Zooms the received video by factor around (cx, cy), both 0..1. */
    public void zoomVideo(float factor, float cx, float cy) {
        zoomFactor = factor;
        zoomCx = cx;
        zoomCy = cy;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    @Override
    public String toString() {
        return "LinphoneCall{" + (incoming ? "from " : "to ") + remoteAddress.asStringUriOnly() + ", " + state
                + ", zoom " + zoomFactor + "@" + zoomCx + "," + zoomCy + "}";
    }
}
