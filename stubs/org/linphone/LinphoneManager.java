// Stand-in for linphone-android's org.linphone.LinphoneManager (linphone ships no jar on a public registry, and
// its native core could not run here): owns the one pure-Java LinphoneCore. Comes up with LinphoneService, or
// in-process on createAndStart(Context) or the first getInstance(). As a core listener it rings on an incoming
// call, opens the incoming-call screen (through LinphoneService) and hands every call state and every received
// MESSAGE to the app's hooks (com.veltebex.vphone.api.CallDispatcher), all on the main looper.
package org.linphone;

import android.content.Context;
import android.util.Log;

import com.veltebex.vphone.api.CallDispatcher;
import com.veltebex.vphone.util.AppContextProvider;

import org.linphone.core.DMVPhoneCoreListenerBase;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class LinphoneManager extends DMVPhoneCoreListenerBase
        implements LinphoneChatMessage.LinphoneChatMessageListener {

    private static final String TAG = "LinphoneManager";
    private static LinphoneManager instance;

    private final Context context;
    private final LinphoneCore lc = new LinphoneCore();
    private boolean ringing;

    private LinphoneManager(Context context) {
        this.context = context.getApplicationContext();
        lc.addListener(this);
    }

    /** Brings the core up once (LinphoneService.onCreate calls this; so may a test or the start command). */
    public static synchronized LinphoneManager createAndStart(Context context) {
        if (instance == null) {
            instance = new LinphoneManager(context);
            LinphoneService.startInProcess(instance.context);
        }
        return instance;
    }

    /** Ends every call and drops the core and the service instance (LinphoneService.onDestroy calls this). */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.lc.terminateAllCalls();
            instance = null;
        }
        LinphoneService.detach();
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    /** The manager; brought up in-process with the application context if nothing started it yet. */
    public static synchronized LinphoneManager getInstance() {
        if (instance == null) {
            createAndStart(AppContextProvider.getAppContext());
        }
        return instance;
    }

    public static LinphoneCore getLc() {
        return getInstance().lc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.lc;
    }

    /** Calls the SIP URI, showing displayName to the far end. */
    public void newOutgoingCall(String to, String displayName) {
        try {
            LinphoneAddress address = LinphoneAddress.parse(to);
            address.setDisplayName(displayName);
            lc.invite(address);
        } catch (LinphoneCoreException e) {
            Log.e(TAG, "Cannot call " + to + ": " + e.getMessage());
        }
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        try {
            lc.acceptCallWithParams(call, params);
            return true;
        } catch (LinphoneCoreException e) {
            Log.e(TAG, "Accept call failed: " + e.getMessage());
            return false;
        }
    }

    /** Starts the ring tone (this stand-in plays no sound; isRinging() tells). */
    public synchronized void startRinging() {
        ringing = true;
    }

    public synchronized void stopRinging() {
        ringing = false;
    }

    public synchronized boolean isRinging() {
        return ringing;
    }

    @Override
    public void callState(LinphoneCore core, LinphoneCall call, LinphoneCall.State state, String message) {
        if (state == LinphoneCall.State.IncomingReceived) {
            startRinging();
            if (LinphoneService.isReady()) {
                LinphoneService.instance().onIncomingReceived();
            }
        } else if (call.isIncoming() && isRinging()) {
            stopRinging();
        }
        CallDispatcher.dispatchState(state, message);
    }

    @Override
    public void messageReceived(LinphoneCore core, LinphoneChatRoom room, LinphoneChatMessage message) {
        CallDispatcher.dispatchMessage(message.getText(), context);
    }

    @Override
    public void onLinphoneChatMessageStateChanged(LinphoneChatMessage message, LinphoneChatMessage.State state) {
        Log.d(TAG, "Message \"" + message.getText() + "\": " + state);
    }
}
