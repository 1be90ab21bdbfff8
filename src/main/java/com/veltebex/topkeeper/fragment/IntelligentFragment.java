/*
 * Shows the personal info tab, whose three views lead to logout, the community list and community
 * management. On logout it closes the video intercom session and may switch Bluetooth off. It then
 * sets auto-login to false, finishes the host activity and opens the login screen.
 */
package com.veltebex.topkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.Act_Login;
import com.veltebex.topkeeper.activity.CommunityListActivity;
import com.veltebex.topkeeper.activity.ManageCommunityActivity;
import com.veltebex.topkeeper.constants.ApiUrls;
import com.veltebex.topkeeper.util.BluetoothUtil;
import com.veltebex.topkeeper.util.LogUtil;
import com.veltebex.topkeeper.util.PrefUtil;
import com.veltebex.vphone.api.VphoneFacade;

/**
 * 我的信息界面fragment
 */
public class IntelligentFragment extends BaseFragment {


    private TextView houseView;
    private Button exitButton;

    private TextView manageView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_intelligent, container, false);

        // On exit, the video intercom is logged out and Bluetooth may be turned off before auto-login is
        // cleared and the login screen opens.
        exitButton = (Button) rootView.findViewById(R.id.bt_exit);
        exitButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                VphoneFacade.exit();
                // Bluetooth is switched off only when the stored Bluetooth state preference equals
                // closeValue. When Bluetooth is unsupported, the first part of the check is still
                // true, so disable is called in that case too.
                if ((!BluetoothUtil.isSupported() || BluetoothUtil.isEnabled()) && ApiUrls.closeValue.equals(PrefUtil.getStringPref(ApiUrls.bleStateKey))) {
                    LogUtil.errorWithTag("Act_Main", "Is Bluetooth turnOff successful ：" + BluetoothUtil.disable());
                }
                // Stores false under is_autologin before the screen is left.
                PrefUtil.savePref("is_autologin",false,getActivity());
                // finish() does not detach the fragment at once, so navigateTo on the next
                // line still has a host activity.
                getActivity().finish();
                IntelligentFragment.this.navigateTo(Act_Login.class);
            }

        });

        houseView = (TextView) rootView.findViewById(R.id.tv_house);
        houseView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                IntelligentFragment.this.navigateTo(CommunityListActivity.class);
            }

        });

        manageView = (TextView) rootView.findViewById(R.id.tv_manage_community);
        manageView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                IntelligentFragment.this.navigateTo(ManageCommunityActivity.class);
            }

        });

        return rootView;
    }


}
