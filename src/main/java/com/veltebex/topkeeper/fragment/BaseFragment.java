package com.veltebex.topkeeper.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the main screen's tabs.
 */
public class BaseFragment extends Fragment {

    /**
     * The tab's view, as its onCreateView inflated it.
     */
    protected View rootView;

    /**
     * Starts the activity of this class from the hosting activity.
     */
    public void navigateTo(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
