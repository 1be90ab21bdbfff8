// Stand-in for Glide 3's RequestManagerRetriever. Finds the request manager for a context: an activity's lives
// in a RequestManagerFragment added to its support FragmentManager and follows that fragment's lifecycle;
// anything else gets the application's, which is always started.
// (The real glide 3.7.0 jar is not used: its RequestManagerFragment and GifFrameLoader clash with the app's copies.)
package com.bumptech.glide.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bumptech.glide.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class RequestManagerRetriever {

    static final String FRAGMENT_TAG = "com.bumptech.glide.manager";

    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

    /**
     * Fragments whose add is committed but may not have run yet, so that a second lookup before
     * then does not add another one.
     */
    private final Map<FragmentManager, RequestManagerFragment> pendingFragments = new HashMap<>();

    private RequestManager applicationManager;
    private Context applicationContext;

    public static RequestManagerRetriever get() {
        return INSTANCE;
    }

    public RequestManager get(Context context) {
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

    public RequestManager get(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper() || !(activity instanceof FragmentActivity)) {
            return getApplicationManager(activity);
        }
        RequestManagerFragment fragment = getSupportRequestManagerFragment(((FragmentActivity) activity).getSupportFragmentManager());
        RequestManager requestManager = fragment.getRequestManager();
        if (requestManager == null) {
            requestManager = new RequestManager(activity, fragment.getLifecycle());
            fragment.setRequestManager(requestManager);
        }
        return requestManager;
    }

    /**
     * The fragment already in fm, or a new one whose add is
     * committed now. Main thread.
     */
    public RequestManagerFragment getSupportRequestManagerFragment(final FragmentManager fm) {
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

    private synchronized RequestManager getApplicationManager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationManager == null || applicationContext != app) {
            ActivityFragmentLifecycle lifecycle = new ActivityFragmentLifecycle();
            lifecycle.onStart();
            applicationManager = new RequestManager(app, lifecycle);
            applicationContext = app;
        }
        return applicationManager;
    }
}
