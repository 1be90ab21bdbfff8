// Stand-in for the support library's FragmentTransaction (support-v4 AAR): records adds and removes and hands
// them to its FragmentManager on commit.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final ArrayList<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(final Fragment fragment, final String tag) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.addFragment(fragment, 0, tag);
            }
        });
        return this;
    }

    public FragmentTransaction remove(final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.removeFragment(fragment);
            }
        });
        return this;
    }

    public int commit() {
        // No check against committing after the activity saved its state, unlike the library,
        // which throws IllegalStateException.
        mManager.enqueue(this);
        return -1;
    }

    void run() {
        for (Runnable op : mOps) {
            op.run();
        }
    }
}
