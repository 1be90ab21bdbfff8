/*
 * Butter Knife binding for the visitor pass screen: the constructor fills each view field of
 * Act_VisitorPass from the inflated layout, and unbind nulls them again. Every lookup is required,
 * so a layout missing any of these ids fails at binding time with the field name in the message.
 * Four fields are arrays built from several ids, and their element order is fixed by the argument
 * order here.
 */
package com.veltebex.topkeeper.activity;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.view.TitleBar;

public class Act_VisitorPass_ViewBinding<T extends Act_VisitorPass> implements Unbinder {
  protected T target;

  public Act_VisitorPass_ViewBinding(T target, View source) {
    // The target is kept so that unbind can later clear the fields of the same instance.
    this.target = target;

    target.tvExplain = Utils.findRequiredViewAsType(source, R.id.tv_explain, "field 'tvExplain'", TextView.class);
    // tv_end_date is also bound as tvList0[1], and tv_end_time on the next line as tvList0[3], so
    // each of these views is reachable through two fields.
    target.tvEndDate = Utils.findRequiredViewAsType(source, R.id.tv_end_date, "field 'tvEndDate'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.visitorpass_title_bar = Utils.findRequiredViewAsType(source, R.id.visitorpass_title_bar, "field 'visitorpass_title_bar'", TitleBar.class);
    target.tvStateLabel = Utils.findRequiredViewAsType(source, R.id.tv_state_label, "field 'tvStateLabel'", TextView.class);
    // view1, view2, view3 and view0 are bound as plain View, with no type check.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.rlState = Utils.findRequiredViewAsType(source, R.id.rl_state, "field 'rlState'", PercentRelativeLayout.class);
    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rv_content, "field 'rvContent'", PercentRelativeLayout.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.btn_establish = Utils.findRequiredViewAsType(source, R.id.btn_establish, "field 'btn_establish'", Button.class);
    target.tv_transit_times = Utils.findRequiredViewAsType(source, R.id.tv_transit_times, "field 'tv_transit_times'", TextView.class);
    target.qrcodeLayout = Utils.findRequiredViewAsType(source, R.id.qrcode_layout, "field 'qrcodeLayout'", LinearLayout.class);
    target.show_qrcode_image = Utils.findRequiredViewAsType(source, R.id.show_qrcode_image, "field 'show_qrcode_image'", ImageView.class);
    target.wechat_share = Utils.findRequiredViewAsType(source, R.id.wechat_share, "field 'wechat_share'", ImageButton.class);
    target.qq_share = Utils.findRequiredViewAsType(source, R.id.qq_share, "field 'qq_share'", ImageButton.class);
    target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
    target.view0 = Utils.findRequiredView(source, R.id.view0, "field 'view0'");
    target.tvVisitor = Utils.findRequiredViewAsType(source, R.id.tv_visitor, "field 'tvVisitor'", TextView.class);
    target.etCountryCode = Utils.findRequiredViewAsType(source, R.id.et_country_code, "field 'etCountryCode'", EditText.class);
    target.btnSelectContact = Utils.findRequiredViewAsType(source, R.id.btn_select_contact, "field 'btnSelectContact'", Button.class);
    target.mRvIdcard = Utils.findRequiredViewAsType(source, R.id.rv_idcard, "field 'mRvIdcard'", PercentRelativeLayout.class);
    target.etIdCard = Utils.findRequiredViewAsType(source, R.id.et_idcard, "field 'etIdCard'", EditText.class);
    // rvList index order is start date, end date, start time, end time.
    target.rvList = Utils.arrayOf(
      Utils.findRequiredViewAsType(source, R.id.rv_start_date, "field 'rvList'", PercentRelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rv_end_date, "field 'rvList'", PercentRelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rv_start_time, "field 'rvList'", PercentRelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rv_end_time, "field 'rvList'", PercentRelativeLayout.class));
    // tvList has five entries: the same four date and time inputs in that order, then the explain
    // field at index 4.
    target.tvList = Utils.arrayOf(
      Utils.findRequiredViewAsType(source, R.id.et_start_date, "field 'tvList'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.et_end_date, "field 'tvList'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.et_start_time, "field 'tvList'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.et_end_time, "field 'tvList'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.et_explain, "field 'tvList'", TextView.class));
    // tvList0 holds the four label views in the same date and time order as rvList, at indexes 0
    // to 3.
    target.tvList0 = Utils.arrayOf(
      Utils.findRequiredViewAsType(source, R.id.tv_start_date, "field 'tvList0'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.tv_end_date, "field 'tvList0'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvList0'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvList0'", TextView.class));
    // etList index 0 is the visitor field and index 1 the transit-times field.
    target.etList = Utils.arrayOf(
      Utils.findRequiredViewAsType(source, R.id.et_visitor, "field 'etList'", EditText.class), 
      Utils.findRequiredViewAsType(source, R.id.et_transit_times, "field 'etList'", EditText.class));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because target is set to null at the end of unbind, a second call reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvExplain = null;
    target.tvEndDate = null;
    target.tvEndTime = null;
    target.visitorpass_title_bar = null;
    target.tvStateLabel = null;
    target.view1 = null;
    target.rlState = null;
    target.rvContent = null;
    target.tvState = null;
    target.view2 = null;
    target.btn_establish = null;
    target.tv_transit_times = null;
    target.qrcodeLayout = null;
    target.show_qrcode_image = null;
    target.wechat_share = null;
    target.qq_share = null;
    target.view3 = null;
    target.view0 = null;
    target.tvVisitor = null;
    target.etCountryCode = null;
    target.btnSelectContact = null;
    target.mRvIdcard = null;
    target.etIdCard = null;
    // Array fields are nulled as whole references; their elements are not cleared one by one.
    target.rvList = null;
    target.tvList = null;
    target.tvList0 = null;
    target.etList = null;

    this.target = null;
  }
}
