/*
 * Fills the activity's title bar and list view fields by finding their ids in a source view, and
 * fails with the field name when a view is missing or of the wrong type. unbind nulls both fields
 * and the target, so any later call returns at once.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class ManageCommunityActivity_ViewBinding<T extends ManageCommunityActivity> implements Unbinder {
    protected T target;

    public ManageCommunityActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
        target.mLvManageCommunity = Utils.findRequiredViewAsType(source, R.id.lv_manage_community, "field 'mLvManageCommunity'", ListView.class);
    }

    @Override
    public void unbind() {
        if (target == null) {
            return;
        }
        target.mTitleBar = null;
        target.mLvManageCommunity = null;
        target = null;
    }
}
