/*
 * Binds MainActivity's layout views to its fields and routes clicks and spinner selections to its
 * handler methods, then undoes that binding in unbind. The constructor looks up each view under
 * source, casts it to the field's type and attaches a listener where a handler is named. Each view
 * that gets a listener is also kept in a private field, so unbind can detach that listener after
 * the activity's own fields are cleared. unbind may run only once per instance: a second call
 * throws.
 */
package com.ralrirel.psl.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrirel.psl.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private MainActivity target;

  /**
   * These fields hold the views that received listeners here, so unbind can remove those
   * listeners. Several of them are never assigned to any activity field.
   */
  private View view2131624081;

  private View view2131624077;

  private View view2131624085;

  private View view2131624095;

  private View view2131624091;

  private View view2131624096;

  private View view2131624089;

  private View view2131624083;

  private View view2131624079;

  /**
   * Uses the window's decor view as the root for every lookup, so the activity's content must
   * already be set before this runs.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup goes through Utils.findRequiredView, which fails with an exception naming the
   * quoted field or method instead of returning null. Binding stops at the first view the layout
   * lacks.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_table, "field 'adLayout'", RelativeLayout.class);
    // One view serves both as the autostartCheckbox field and as the click source for
    // onAutostartCheckboxClicked, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.act_main_autostart_checkbox, "field 'autostartCheckbox' and method 'onAutostartCheckboxClicked'");
    target.autostartCheckbox = Utils.castView(view, R.id.act_main_autostart_checkbox, "field 'autostartCheckbox'", AppCompatCheckBox.class);
    view2131624081 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession before it
    // calls doClick, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAutostartCheckboxClicked();
      }
    });
    target.deviseSupportTitle = Utils.findRequiredViewAsType(source, R.id.act_main_device_support_title, "field 'deviseSupportTitle'", TextView.class);
    target.deviceSupportDescription = Utils.findRequiredViewAsType(source, R.id.act_main_device_support_description, "field 'deviceSupportDescription'", TextView.class);
    // Spinners get an item-selected listener instead of a click listener, and the handler receives
    // only the selected position.
    view = Utils.findRequiredView(source, R.id.act_main_battery_control_spinner, "field 'batteryControlSpinner' and method 'onControlTypeSelected'");
    target.batteryControlSpinner = Utils.castView(view, R.id.act_main_battery_control_spinner, "field 'batteryControlSpinner'", AppCompatSpinner.class);
    view2131624077 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // p2 is the position of the chosen item. The view p1 and row id p3 are ignored.
        target.onControlTypeSelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.act_main_show_icon_checkbox, "field 'showIconCheckbox' and method 'onShowIconClick'");
    target.showIconCheckbox = Utils.castView(view, R.id.act_main_show_icon_checkbox, "field 'showIconCheckbox'", AppCompatCheckBox.class);
    view2131624085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowIconClick();
      }
    });
    // The field names and resource names are used exactly as the activity and layout declare them.
    // Changing the spelling here alone would break the binding.
    target.deviseUseBatteryTitle = Utils.findRequiredViewAsType(source, R.id.act_main_use_battary_title, "field 'deviseUseBatteryTitle'", TextView.class);
    target.deviseUseBatteryDescription = Utils.findRequiredViewAsType(source, R.id.act_main_use_battary_description, "field 'deviseUseBatteryDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.act_main_battery_percentage_spinner, "field 'batteryPercentageSpinner' and method 'onBatteryPercentageSelected'");
    target.batteryPercentageSpinner = Utils.castView(view, R.id.act_main_battery_percentage_spinner, "field 'batteryPercentageSpinner'", AppCompatSpinner.class);
    view2131624095 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onBatteryPercentageSelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.act_main_use_battery_control_checkbox, "field 'useBatteryCheckbox' and method 'onClickUseBatteryCheckbox'");
    target.useBatteryCheckbox = Utils.castView(view, R.id.act_main_use_battery_control_checkbox, "field 'useBatteryCheckbox'", AppCompatCheckBox.class);
    view2131624091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUseBatteryCheckbox();
      }
    });
    target.serviceStatus = Utils.findRequiredViewAsType(source, R.id.act_main_service_status, "field 'serviceStatus'", TextView.class);
    target.mainPanel = Utils.findRequiredViewAsType(source, R.id.main_panel, "field 'mainPanel'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    // The floating action button binds both a field and the onClickFab handler, like the
    // checkboxes above.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClickFab'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    view2131624096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFab();
      }
    });
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // This layout row has a handler but no activity field, so the only reference to it is
    // view2131624089, which unbind needs.
    view = Utils.findRequiredView(source, R.id.act_main_use_battery_control_layout, "method 'onClickUseBattaryLayout'");
    view2131624089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUseBattaryLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_main_show_notifications_layout, "method 'onNotificationLayoutClick'");
    view2131624083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.act_main_autostart_layout, "method 'onAutostartLayoutClick'");
    view2131624079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAutostartLayoutClick();
      }
    });
  }

  /**
   * Clears every field assigned in the constructor and removes every listener added there. This
   * lets the activity's views be released once the activity is done with them.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target already null and throws, so callers must pair each binding with
    // exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the other fields, so a call that fails partway still counts as
    // unbound.
    this.target = null;

    // Only the activity fields are nulled here. The views themselves are left unchanged apart from
    // their listeners.
    target.adLayout = null;
    target.autostartCheckbox = null;
    target.deviseSupportTitle = null;
    target.deviceSupportDescription = null;
    target.batteryControlSpinner = null;
    target.showIconCheckbox = null;
    target.deviseUseBatteryTitle = null;
    target.deviseUseBatteryDescription = null;
    target.batteryPercentageSpinner = null;
    target.useBatteryCheckbox = null;
    target.serviceStatus = null;
    target.mainPanel = null;
    target.scrollView = null;
    target.fab = null;
    target.coordinatorLayout = null;

    // Each listener is detached before its reference is dropped. The spinner references are cast
    // back to AdapterView because they are stored as plain View. None of these can be null here,
    // because the constructor would have thrown if any lookup had failed.
    view2131624081.setOnClickListener(null);
    view2131624081 = null;
    ((AdapterView<?>) view2131624077).setOnItemSelectedListener(null);
    view2131624077 = null;
    view2131624085.setOnClickListener(null);
    view2131624085 = null;
    ((AdapterView<?>) view2131624095).setOnItemSelectedListener(null);
    view2131624095 = null;
    view2131624091.setOnClickListener(null);
    view2131624091 = null;
    view2131624096.setOnClickListener(null);
    view2131624096 = null;
    view2131624089.setOnClickListener(null);
    view2131624089 = null;
    view2131624083.setOnClickListener(null);
    view2131624083 = null;
    // The last stored view is cleared. After this the instance keeps no references to the activity
    // or its views.
    view2131624079.setOnClickListener(null);
    view2131624079 = null;
  }
}
