/*
 * A support-library Fragment that holds a RequestManager, passes its own start, stop and destroy
 * events to an ActivityFragmentLifecycle, and passes low-memory events to the RequestManager. On
 * attach it asks RequestManagerRetriever for the RequestManagerFragment of the activity's support
 * FragmentManager and registers itself there as a child. On detach it unregisters, so each
 * parent's child set tracks the fragments currently attached.
 */
package com.bumptech.glide.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bumptech.glide.RequestManager;

import java.util.HashSet;

/**
 * 持有 RequestManager 实例，并把 Fragment 的生命周期事件转发给 lifecycle 的容器
 */
public class RequestManagerFragment extends Fragment {

    /**
     * Receives this fragment's onStart, onStop and onDestroy calls, each after the super call.
     */
    private final ActivityFragmentLifecycle lifecycle;

    /**
     * Created once per fragment and returned as is by getRequestManagerTreeNode; its inner class
     * declares no members.
     */
    private final RequestManagerTreeNode requestManagerTreeNode = new FragmentRequestManagerTreeNode();

    /**
     * Fragments that registered this one as parent in onAttach(Activity). A repeated add is ignored.
     */
    private final HashSet<RequestManagerFragment> childRequestManagerFragments =
            new HashSet<>();

    private RequestManager requestManager;

    private RequestManagerFragment parentRequestManagerFragment;

    /**
     * @param lifecycle 接收生命周期事件的对象
     */
    @SuppressLint("ValidFragment")
    public RequestManagerFragment(ActivityFragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    /**
     * The system re-creates fragments through this public no-argument constructor, which supplies
     * a new lifecycle. The one-argument constructor lets a caller pass its own lifecycle, which is
     * why the ValidFragment lint check is suppressed there.
     */
    public RequestManagerFragment() {
        this(new ActivityFragmentLifecycle());
    }

    private void addChild(RequestManagerFragment requestManagerFragment) {
        childRequestManagerFragments.add(requestManagerFragment);
    }

    private void removeChild(RequestManagerFragment requestManagerFragment) {
        childRequestManagerFragments.remove(requestManagerFragment);
    }

    ActivityFragmentLifecycle getLifecycle() {
        return lifecycle;
    }

    // 设置RequestManagerFragment的父RequestManagerFragment
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentRequestManagerFragment =
                RequestManagerRetriever.get().getSupportRequestManagerFragment(getActivity().getSupportFragmentManager());
        // The retriever can return this very fragment, and a fragment is never added to its own
        // child set.
        if (parentRequestManagerFragment != this) {
            parentRequestManagerFragment.addChild(this);
        }
    }

    /** Sets the current request manager. */
    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /** Returns the current request manager for this Fragment. */
    public RequestManager getRequestManager() {
        return requestManager;
    }

    public RequestManagerTreeNode getRequestManagerTreeNode() {
        return requestManagerTreeNode;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null if onAttach never ran; it is cleared here so that a later attach starts fresh.
        if (parentRequestManagerFragment != null) {
            parentRequestManagerFragment.removeChild(this);
            parentRequestManagerFragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Null until setRequestManager is called; in that case the event is dropped.
        if (requestManager != null) {
            requestManager.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
    }

    private class FragmentRequestManagerTreeNode implements RequestManagerTreeNode {
    }
}
