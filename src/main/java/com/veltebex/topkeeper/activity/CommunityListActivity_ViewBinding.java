/*
 * Butter Knife-style binder that looks up the list view and title bar by id inside the given view
 * and assigns them to the activity's fields. unbind nulls both fields and the stored target, so a
 * second call throws IllegalStateException.
 */
package com.veltebex.topkeeper.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class CommunityListActivity_ViewBinding<T extends CommunityListActivity> implements Unbinder {
    protected T target;

    public CommunityListActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The required lookup fails with an exception instead of assigning null when the id is
        // missing or the view has another type.
        target.mLvCommunity = Utils.findRequiredViewAsType(source, R.id.lv_community, "field 'mLvCommunity'", ListView.class);
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", TitleBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mLvCommunity = null;
        target.mTitleBar = null;
        this.target = null;
    }
}
