// Stand-in for liblinphone's org.linphone.core.LinphoneCore (linphone ships no jar on a public registry, and its
// native SIP/media core could not run here): a pure-Java core without network. It keeps the accounts (proxy
// configs), the calls and the chat rooms in memory. A registration succeeds or fails from the account's own data;
// calls change state on the app's requests and on the far end's (DoorStation). Every state change reaches the
// listeners on the main looper, in the order it was asked for.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    private static final EnumSet<LinphoneCall.State> ENDED =
            EnumSet.of(LinphoneCall.State.Error, LinphoneCall.State.CallEnd, LinphoneCall.State.CallReleased);
    private static final EnumSet<LinphoneCall.State> DIALING = EnumSet.of(LinphoneCall.State.OutgoingInit,
            LinphoneCall.State.OutgoingProgress, LinphoneCall.State.OutgoingRinging,
            LinphoneCall.State.OutgoingEarlyMedia);

    /**
     * Listeners run from runnables posted to the main looper, so no pumping is needed. liblinphone
     * calls its listeners only from inside iterate(), which the app must call again and again.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<DMVPhoneCoreListenerBase> listeners = new CopyOnWriteArrayList<DMVPhoneCoreListenerBase>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
    private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
    private final Map<String, LinphoneChatRoom> chatRooms = new LinkedHashMap<String, LinphoneChatRoom>();
    /**
     * This is a fixed list of two codecs, each enabled at first. liblinphone's list depends on the
     * codecs its build and plugins provide.
     */
    private final PayloadType[] videoCodecs = {new PayloadType("VP8", 90000), new PayloadType("H264", 90000)};
    private volatile boolean networkReachable = true;
    private boolean speakerEnabled;
    private boolean keepAliveEnabled;
    private boolean echoCancellationEnabled;
    private boolean echoLimiterEnabled;
    private int videoDevice;
    private int deviceRotation;
    private Object videoWindow;
    private Object previewWindow;

    public void addListener(DMVPhoneCoreListenerBase listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(DMVPhoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    // ---- accounts and registration ----

    public synchronized LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    /** Adds the account and registers it. */
    public void addProxyConfig(LinphoneProxyConfig cfg) {
        synchronized (this) {
            if (proxyConfigs.contains(cfg)) {
                return;
            }
            proxyConfigs.add(cfg);
        }
        register(cfg);
    }

    /** Removes the account at once; a registered one is unregistered (RegistrationCleared). */
    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        synchronized (this) {
            if (!proxyConfigs.remove(cfg)) {
                return;
            }
        }
        postRegistration(cfg, RegistrationState.RegistrationCleared, Reason.None, "Unregistration done");
    }

    /** Registers every account again. */
    public void refreshRegisters() {
        for (LinphoneProxyConfig cfg : getProxyConfigList()) {
            register(cfg);
        }
    }

    private void register(LinphoneProxyConfig cfg) {
        postRegistration(cfg, RegistrationState.RegistrationProgress, Reason.None, "Registration in progress");
        Reason failure = check(cfg);
        if (failure == Reason.None) {
            postRegistration(cfg, RegistrationState.RegistrationOk, Reason.None, "Registration successful");
        } else {
            postRegistration(cfg, RegistrationState.RegistrationFailed, failure, "Registration failed: " + failure);
        }
    }

    /** What a registrar answers, judged from the account itself: no network, or no user name or password. */
    private Reason check(LinphoneProxyConfig cfg) {
        if (!networkReachable) {
            return Reason.IOError;
        }
        // Only the identity's user name and the password decide the result. The user id, expiry,
        // transport and server play no part, because no REGISTER is sent, unlike liblinphone,
        // which takes the registrar's answer.
        String user = cfg.identityAddress().getUserName();
        if (user == null || user.length() == 0 || cfg.password() == null || cfg.password().length() == 0) {
            return Reason.BadCredentials;
        }
        return Reason.None;
    }

    private void postRegistration(final LinphoneProxyConfig cfg, final RegistrationState state, final Reason reason,
                                  final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (state == RegistrationState.RegistrationCleared) {
                    if (cfg.state != RegistrationState.RegistrationOk) {
                        return;
                    }
                } else {
                    synchronized (LinphoneCore.this) {
                        if (!proxyConfigs.contains(cfg)) {
                            return;
                        }
                    }
                }
                cfg.state = state;
                cfg.error = reason;
                for (DMVPhoneCoreListenerBase l : listeners) {
                    l.registrationState(LinphoneCore.this, cfg, state, message);
                }
            }
        });
    }

    /** The first registered account, or null. */
    synchronized LinphoneProxyConfig registeredConfig() {
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            if (cfg.isRegistered()) {
                return cfg;
            }
        }
        return null;
    }

    // ---- calls ----

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    /** The call in progress (ringing, dialing or running), or null. */
    public synchronized LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (!ENDED.contains(call.state) && call.state != LinphoneCall.State.Paused) {
                return call;
            }
        }
        return null;
    }

    /** Calls the address: OutgoingInit, OutgoingProgress, OutgoingRinging (Error without network). */
    public LinphoneCall invite(LinphoneAddress to) {
        LinphoneCall call = new LinphoneCall(to, false, LinphoneCall.State.OutgoingInit);
        synchronized (this) {
            calls.add(call);
        }
        post(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        if (!networkReachable) {
            change(call, EnumSet.of(LinphoneCall.State.OutgoingInit), "Network is unreachable",
                    LinphoneCall.State.Error, LinphoneCall.State.CallReleased);
        } else {
            change(call, EnumSet.of(LinphoneCall.State.OutgoingInit), "Remote ringing",
                    LinphoneCall.State.OutgoingProgress, LinphoneCall.State.OutgoingRinging);
        }
        return call;
    }

    /**
     * The call argument is ignored and video is always on. liblinphone derives the parameters from
     * the call's current ones, or from the core's defaults when the call is null.
     */
    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new LinphoneCallParams(true);
    }

    /** Answers a ringing incoming call: Connected, then StreamsRunning. */
    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        // The params argument is ignored, since the stub keeps no media state for the call.
        if (!change(call, EnumSet.of(LinphoneCall.State.IncomingReceived), "Connected",
                LinphoneCall.State.Connected, LinphoneCall.State.StreamsRunning)) {
            throw new LinphoneCoreException("No ringing incoming call to accept: " + call);
        }
    }

    /** Ends the call: CallEnd, then CallReleased (it leaves the call list). */
    public void terminateCall(LinphoneCall call) {
        change(call, EnumSet.complementOf(ENDED), "Call terminated", LinphoneCall.State.CallEnd,
                LinphoneCall.State.CallReleased);
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
    }

    /** This core makes no conferences. */
    public boolean isInConference() {
        return false;
    }

    /** This core makes no conferences, so there is none to end. */
    public void terminateConference() {
    }

    /** Moves the call through steps if its coming state is one of from; false (and nothing) otherwise. */
    private boolean change(LinphoneCall call, EnumSet<LinphoneCall.State> from, String message,
                           LinphoneCall.State... steps) {
        synchronized (this) {
            if (call == null || !calls.contains(call) || !from.contains(call.next)) {
                return false;
            }
            call.next = steps[steps.length - 1];
        }
        for (LinphoneCall.State step : steps) {
            post(call, step, message);
        }
        return true;
    }

    private void post(final LinphoneCall call, final LinphoneCall.State state, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LinphoneCore.this) {
                    call.state = state;
                    if (state == LinphoneCall.State.CallReleased) {
                        calls.remove(call);
                    }
                }
                for (DMVPhoneCoreListenerBase l : listeners) {
                    l.callState(LinphoneCore.this, call, state, message);
                }
            }
        });
    }

    // ---- the far end (DoorStation) ----

    LinphoneCall receiveCall(LinphoneAddress from) {
        LinphoneCall call = new LinphoneCall(from, true, LinphoneCall.State.IncomingReceived);
        synchronized (this) {
            calls.add(call);
        }
        post(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    boolean remoteAnswer(LinphoneCall call) {
        return !call.isIncoming() && change(call, DIALING, "Connected", LinphoneCall.State.Connected,
                LinphoneCall.State.StreamsRunning);
    }

    boolean remoteDecline(LinphoneCall call) {
        return !call.isIncoming() && change(call, DIALING, "Call declined", LinphoneCall.State.Error,
                LinphoneCall.State.CallReleased);
    }

    boolean remoteTerminate(LinphoneCall call) {
        return change(call, EnumSet.complementOf(ENDED), "Call terminated by remote", LinphoneCall.State.CallEnd,
                LinphoneCall.State.CallReleased);
    }

    void receiveMessage(LinphoneAddress from, String text) {
        final LinphoneChatRoom room = getOrCreateChatRoom(from.asStringUriOnly());
        final LinphoneChatMessage message = room.received(text);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (DMVPhoneCoreListenerBase l : listeners) {
                    l.messageReceived(LinphoneCore.this, room, message);
                }
            }
        });
    }

    synchronized List<LinphoneChatRoom> chatRooms() {
        return new ArrayList<LinphoneChatRoom>(chatRooms.values());
    }

    // ---- chat ----

    public boolean isNetworkReachable() {
        return networkReachable;
    }

    /**
     * This only sets a flag that later registrations, invites and message sends read.
     * Registrations already done and calls already running are left as they are, whereas
     * liblinphone reacts to the change by dropping or refreshing its registrations.
     */
    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    /** The chat room for the peer URI (one per URI); null if the URI is not a SIP address. */
    public synchronized LinphoneChatRoom getOrCreateChatRoom(String uri) {
        LinphoneAddress peer;
        try {
            peer = LinphoneAddress.parse(uri);
        } catch (LinphoneCoreException e) {
            return null;
        }
        String key = peer.asStringUriOnly();
        LinphoneChatRoom room = chatRooms.get(key);
        if (room == null) {
            room = new LinphoneChatRoom(this, peer);
            chatRooms.put(key, room);
        }
        return room;
    }

    void send(final LinphoneChatMessage message) {
        message.state = LinphoneChatMessage.State.InProgress;
        // Delivery is decided at once from the reachability flag, and nothing is sent to the peer.
        // liblinphone's outcome comes from the peer's or proxy's answer to the MESSAGE.
        final LinphoneChatMessage.State result = networkReachable
                ? LinphoneChatMessage.State.Delivered : LinphoneChatMessage.State.NotDelivered;
        main.post(new Runnable() {
            @Override
            public void run() {
                message.state = result;
                if (message.listener != null) {
                    message.listener.onLinphoneChatMessageStateChanged(message, result);
                }
            }
        });
    }

    // ---- media settings ----

    public synchronized void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public synchronized boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public synchronized void enableKeepAlive(boolean enable) {
        keepAliveEnabled = enable;
    }

    public synchronized void enableEchoCancellation(boolean enable) {
        echoCancellationEnabled = enable;
    }

    public synchronized void enableEchoLimiter(boolean enable) {
        echoLimiterEnabled = enable;
    }

    public synchronized void setVideoDevice(int id) {
        videoDevice = id;
    }

    public synchronized void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public PayloadType[] getVideoCodecs() {
        return videoCodecs.clone();
    }

    public synchronized void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (!Arrays.asList(videoCodecs).contains(pt)) {
            throw new LinphoneCoreException("Not a codec of this core: " + pt);
        }
        pt.enabled = enable;
    }

    public synchronized boolean isPayloadTypeEnabled(PayloadType pt) {
        return pt.enabled;
    }

    /** The surface the local camera preview is drawn on (a SurfaceView), or null. */
    public synchronized void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    /** The window the far end's video is drawn in (an AndroidVideoWindowImpl), or null. */
    public synchronized void setVideoWindow(Object window) {
        videoWindow = window;
    }

    public synchronized Object getPreviewWindow() {
        return previewWindow;
    }

    public synchronized Object getVideoWindow() {
        return videoWindow;
    }

    @Override
    public synchronized String toString() {
        return "LinphoneCore{accounts=" + proxyConfigs.size() + ", calls=" + calls + ", speaker=" + speakerEnabled
                + ", keepAlive=" + keepAliveEnabled + ", echoCancellation=" + echoCancellationEnabled
                + ", echoLimiter=" + echoLimiterEnabled + ", videoDevice=" + videoDevice + ", rotation="
                + deviceRotation + ", codecs=" + Arrays.toString(videoCodecs) + "}";
    }
}
