package com.a.a.e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.a.a.h_2;

import java.util.HashSet;

/**
 * 持有 h_2 实例，并把 Fragment 的生命周期事件转发给 lifecycle 的容器
 */
public class RequestManagerFragment extends Fragment {

    /**
     * Receives this fragment's e, f and t calls as a, b and c, each after the super call.
     */
    private final com.a.a.e.a lifecycle;

    private final l requestManagerTreeNode = new FragmentRequestManagerTreeNode();

    /**
     * Fragments that registered this one as parent in onAttach(Activity). A repeated add is ignored.
     */
    private final HashSet<RequestManagerFragment> childRequestManagerFragments =
            new HashSet<>();

    private h_2 requestManager;

    private RequestManagerFragment parentRequestManagerFragment;

    /**
     * @param lifecycle 接收生命周期事件的对象
     */
    @SuppressLint("ValidFragment")
    public RequestManagerFragment(com.a.a.e.a lifecycle) {
        this.lifecycle = lifecycle;
    }

    public RequestManagerFragment() {
        this(new com.a.a.e.a());
    }

    private void addChild(RequestManagerFragment requestManagerFragment) {
        childRequestManagerFragments.add(requestManagerFragment);
    }

    private void removeChild(RequestManagerFragment requestManagerFragment) {
        childRequestManagerFragments.remove(requestManagerFragment);
    }

    com.a.a.e.a getLifecycle() {
        return lifecycle;
    }

    // 设置RequestManagerFragment的父RequestManagerFragment
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentRequestManagerFragment =
                k.a().a(getActivity().getSupportFragmentManager());
        // When the lookup returns this fragment itself, it is not added as its own child.
        if (parentRequestManagerFragment != this) {
            parentRequestManagerFragment.addChild(this);
        }
    }

    /** Sets the current request manager. */
    public void setRequestManager(h_2 requestManager) {
        this.requestManager = requestManager;
    }

    /** Returns the current request manager for this Fragment. */
    public h_2 getRequestManager() {
        return requestManager;
    }

    public l getRequestManagerTreeNode() {
        return requestManagerTreeNode;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the parent and drops the reference, so the parent's set no longer holds
        // this fragment.
        if (parentRequestManagerFragment != null) {
            parentRequestManagerFragment.removeChild(this);
            parentRequestManagerFragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.b();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The request manager may not have been set yet.
        if (requestManager != null) {
            requestManager.a();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.c();
    }

    private class FragmentRequestManagerTreeNode implements l {
    }
}
