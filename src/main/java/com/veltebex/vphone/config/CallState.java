package com.veltebex.vphone.config;

/**
 * Call states: the SIP call states, plus the ones the screens wait for (OUTGOING and OUTGOING_CALL: the outgoing
 * call is under way; CALL_FAILED: it failed; HANG_UP: the call ended; IDLE: it was released).
 */
public enum CallState {
    IDLE(0),
    INCOMING_RECEIVED(1),
    OUTGOING_INIT(2),
    OUTGOING_PROGRESS(3),
    OUTGOING_RINGING(4),
    OUTGOING_EARLY_MEDIA(5),
    CONNECTED(6),
    STREAMS_RUNNING(7),
    PAUSING(8),
    PAUSED(9),
    RESUMING(10),
    REFERED(11),
    ERROR(12),
    CALL_END(13),
    CALL_RELEASED(14),
    OUTGOING(20),
    OUTGOING_CALL(21),
    CALL_FAILED(22),
    HANG_UP(23);

    private final int value;

    CallState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
