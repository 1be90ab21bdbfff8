// Stand-in for the support library's FragmentManager (support-v4 AAR): keeps the added fragments of one
// FragmentActivity, runs committed transactions (posted to the main looper, or at once through
// executePendingTransactions) and moves each fragment to its activity's state.
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    private final FragmentActivity mHost;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final SparseArray<Fragment> mActive = new SparseArray<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };
    private int mCurState = Fragment.INITIALIZING;
    private int mNextIndex;
    private boolean mExecuting;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        // There is no main-thread check here, unlike the library, which throws
        // IllegalStateException when this is called off its host's thread.
        if (mExecuting) {
            throw new IllegalStateException("Recursive entry to executePendingTransactions");
        }
        mHandler.removeCallbacks(mExecCommit);
        boolean didSomething = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                mPending.remove(0).run();
                didSomething = true;
            }
        } finally {
            mExecuting = false;
        }
        return didSomething;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    void enqueue(FragmentTransaction transaction) {
        mPending.add(transaction);
        if (mPending.size() == 1) {
            mHandler.post(mExecCommit);
        }
    }

    void addFragment(Fragment f, int containerId, String tag) {
        if (f.mAdded) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        f.mTag = tag;
        f.mContainerId = containerId;
        f.mAdded = true;
        f.mIndex = mNextIndex++;
        mActive.put(f.mIndex, f);
        mAdded.add(f);
        moveToState(f, mCurState);
    }

    void removeFragment(Fragment f) {
        if (!mAdded.remove(f)) {
            return;
        }
        f.mAdded = false;
        moveToState(f, Fragment.INITIALIZING);
        mActive.remove(f.mIndex);
        f.mIndex = -1;
    }

    Fragment findFragmentByIndex(int index) {
        return mActive.get(index);
    }

    void dispatchState(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, state);
        }
    }

    void dispatchDestroy() {
        dispatchState(Fragment.INITIALIZING);
        mHandler.removeCallbacks(mExecCommit);
        mPending.clear();
        for (Fragment f : mAdded) {
            f.mAdded = false;
        }
        mAdded.clear();
        mActive.clear();
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onLowMemory();
        }
    }

    private void moveToState(Fragment f, int newState) {
        if (f.mState < newState) {
            if (f.mState == Fragment.INITIALIZING) {
                f.mHost = mHost;
                f.mFragmentManager = this;
                f.onAttach((Context) mHost);
                // Every callback gets a null Bundle because no fragment state is saved or
                // restored, unlike the library, which passes the fragment's saved state.
                f.onCreate(null);
                ViewGroup container = null;
                if (f.mContainerId != 0) {
                    container = (ViewGroup) mHost.findViewById(f.mContainerId);
                    if (container == null) {
                        throw new IllegalArgumentException("No view found for id 0x"
                                + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                    }
                }
                f.mContainer = container;
                f.mView = f.onCreateView(f.performGetLayoutInflater(null), container, null);
                if (f.mView != null) {
                    if (container != null) {
                        container.addView(f.mView);
                    }
                    f.onViewCreated(f.mView, null);
                }
                f.onActivityCreated(null);
                f.mState = Fragment.CREATED;
            }
            if (f.mState == Fragment.CREATED && newState > Fragment.CREATED) {
                f.mState = Fragment.STARTED;
                f.onStart();
            }
            if (f.mState == Fragment.STARTED && newState > Fragment.STARTED) {
                f.mState = Fragment.RESUMED;
                f.onResume();
            }
        } else if (f.mState > newState) {
            if (f.mState == Fragment.RESUMED && newState < Fragment.RESUMED) {
                f.onPause();
                f.mState = Fragment.STARTED;
            }
            if (f.mState == Fragment.STARTED && newState < Fragment.STARTED) {
                f.onStop();
                f.mState = Fragment.CREATED;
            }
            if (f.mState == Fragment.CREATED && newState < Fragment.CREATED) {
                f.onDestroyView();
                if (f.mContainer != null && f.mView != null) {
                    f.mContainer.removeView(f.mView);
                }
                f.mContainer = null;
                f.mView = null;
                f.onDestroy();
                f.onDetach();
                f.mState = Fragment.INITIALIZING;
                f.mHost = null;
                f.mFragmentManager = null;
            }
        }
    }
}
