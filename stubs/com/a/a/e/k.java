// Stand-in for the image loader's RequestManagerRetriever (obfuscated com.a.a.e.k, from a Glide 3.x
// build); no registry serves that build. Finds the request manager for a context: an activity's lives
// in a RequestManagerFragment added to its support FragmentManager and follows that fragment's
// lifecycle; anything else gets the application's, which is always started.
package com.a.a.e;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.a.a.h_2;

import java.util.HashMap;
import java.util.Map;

public class k {

    static final String FRAGMENT_TAG = "com.a.a.manager";

    private static final k INSTANCE = new k();

    /**
     * Fragments whose add is committed but may not have run yet, so that a second lookup before
     * then does not add another one.
     */
    private final Map<FragmentManager, RequestManagerFragment> pendingFragments = new HashMap<>();

    private h_2 applicationManager;
    private Context applicationContext;

    /** get() */
    public static k a() {
        return INSTANCE;
    }

    public h_2 get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        }
        if (Looper.myLooper() == Looper.getMainLooper() && !(context instanceof Application)) {
            if (context instanceof Activity) {
                return get((Activity) context);
            }
            if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null) {
                return get(((ContextWrapper) context).getBaseContext());
            }
        }
        return getApplicationManager(context);
    }

    public h_2 get(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper() || !(activity instanceof FragmentActivity)) {
            return getApplicationManager(activity);
        }
        RequestManagerFragment fragment = a(((FragmentActivity) activity).getSupportFragmentManager());
        h_2 requestManager = fragment.getRequestManager();
        if (requestManager == null) {
            requestManager = new h_2(activity, fragment.getLifecycle());
            fragment.setRequestManager(requestManager);
        }
        return requestManager;
    }

    /**
     * getSupportRequestManagerFragment: the fragment already in fm, or a new one whose add is
     * committed now. Main thread.
     */
    public RequestManagerFragment a(final FragmentManager fm) {
        RequestManagerFragment current = (RequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (current == null) {
            current = pendingFragments.get(fm);
            if (current == null) {
                current = new RequestManagerFragment();
                pendingFragments.put(fm, current);
                fm.beginTransaction().add(current, FRAGMENT_TAG).commit();
                // Runs after the committed add, which the manager has posted before this.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pendingFragments.remove(fm);
                    }
                });
            }
        }
        return current;
    }

    private synchronized h_2 getApplicationManager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationManager == null || applicationContext != app) {
            com.a.a.e.a lifecycle = new com.a.a.e.a();
            lifecycle.a();
            applicationManager = new h_2(app, lifecycle);
            applicationContext = app;
        }
        return applicationManager;
    }
}
