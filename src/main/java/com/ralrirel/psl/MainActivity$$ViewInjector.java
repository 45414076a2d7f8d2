/*
 * Connects the main screen's views to a MainActivity's fields and routes their taps and spinner
 * selections to the activity's handler methods. inject looks up each view by id, casts it to the
 * field's type, stores it on the target and, where the activity has a handler, attaches a listener
 * that calls it. reset clears the stored views again. The target must already have its content
 * view, because every lookup here is required and fails if the id is absent.
 */
package com.ralrirel.psl;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melnykov.fab.FloatingActionButton;

/**
 * Holds no state of its own, so one instance can bind any number of targets, one inject call each.
 */
public class MainActivity$$ViewInjector<T extends com.ralrirel.psl.MainActivity> implements ButterKnife.Injector<T> {
  /**
   * Each description string names the field and method that needed the view, so a missing id or a
   * wrong view type produces a failure naming what was being bound.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The one local is reused for every id, so each view's cast and listener must be set up before
    // the next lookup overwrites it.
    View view;
    view = finder.findRequiredView(source, R.id.act_main_autostart_checkbox, "field 'autostartCheckbox' and method 'onAutostartCheckboxClicked'");
    target.autostartCheckbox = (CheckBox) finder.castView(view, R.id.act_main_autostart_checkbox, "field 'autostartCheckbox'");
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAutostartCheckboxClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.act_main_device_support_title, "field 'deviseSupportTitle'");
    target.deviseSupportTitle = (TextView) finder.castView(view, R.id.act_main_device_support_title, "field 'deviseSupportTitle'");
    view = finder.findRequiredView(source, R.id.act_main_device_support_description, "field 'deviceSupportDescription'");
    target.deviceSupportDescription = (TextView) finder.castView(view, R.id.act_main_device_support_description, "field 'deviceSupportDescription'");
    view = finder.findRequiredView(source, R.id.act_main_battery_control_spinner, "field 'batteryControlSpinner' and method 'onControlTypeSelected'");
    target.batteryControlSpinner = (Spinner) finder.castView(view, R.id.act_main_battery_control_spinner, "field 'batteryControlSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Only the position reaches the activity, so handlers that need the item's text read it back
      // from the spinner itself.
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        target.onControlTypeSelected(position);
      }
      // Clearing the selection changes nothing, so the last stored position stays in the settings.
      @Override public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = finder.findRequiredView(source, R.id.act_main_show_icon_checkbox, "field 'showIconCheckbox' and method 'onShowIconClick'");
    target.showIconCheckbox = (CheckBox) finder.castView(view, R.id.act_main_show_icon_checkbox, "field 'showIconCheckbox'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onShowIconClick();
      }
    });
    view = finder.findRequiredView(source, R.id.act_main_use_battary_title, "field 'deviseUseBatteryTitle'");
    target.deviseUseBatteryTitle = (TextView) finder.castView(view, R.id.act_main_use_battary_title, "field 'deviseUseBatteryTitle'");
    view = finder.findRequiredView(source, R.id.act_main_use_battary_description, "field 'deviseUseBatteryDescription'");
    target.deviseUseBatteryDescription = (TextView) finder.castView(view, R.id.act_main_use_battary_description, "field 'deviseUseBatteryDescription'");
    view = finder.findRequiredView(source, R.id.act_main_battery_percentage_spinner, "field 'batteryPercentageSpinner' and method 'onBatteryPercentageSelected'");
    target.batteryPercentageSpinner = (Spinner) finder.castView(view, R.id.act_main_battery_percentage_spinner, "field 'batteryPercentageSpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // The activity stores this position and parses the selected item's text as the new battery
      // threshold.
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        target.onBatteryPercentageSelected(position);
      }
      @Override public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = finder.findRequiredView(source, R.id.act_main_use_battery_control_checkbox, "field 'useBatteryCheckbox' and method 'onClickUseBatteryCheckbox'");
    target.useBatteryCheckbox = (CheckBox) finder.castView(view, R.id.act_main_use_battery_control_checkbox, "field 'useBatteryCheckbox'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickUseBatteryCheckbox();
      }
    });
    view = finder.findRequiredView(source, R.id.act_main_service_status, "field 'serviceStatus'");
    target.serviceStatus = (TextView) finder.castView(view, R.id.act_main_service_status, "field 'serviceStatus'");
    // The floating button's tap is the one handler that starts or stops the service directly.
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClickFab'");
    target.fab = (FloatingActionButton) finder.castView(view, R.id.fab, "field 'fab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickFab();
      }
    });
    // The remaining layouts are bound as fields only, with no listener, because the activity uses
    // them just for visibility and animation.
    view = finder.findRequiredView(source, R.id.ad_table, "field 'adLayout'");
    target.adLayout = (RelativeLayout) finder.castView(view, R.id.ad_table, "field 'adLayout'");
    view = finder.findRequiredView(source, R.id.main_panel, "field 'mainPanel'");
    target.mainPanel = (RelativeLayout) finder.castView(view, R.id.main_panel, "field 'mainPanel'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.mainLayout, "field 'scrollView'");
    // These rows are bound for clicks only and get no field; their handlers flip the row's
    // checkbox and then reuse that checkbox's own handler.
    view = finder.findRequiredView(source, R.id.act_main_use_battery_control_layout, "method 'onClickUseBattaryLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickUseBattaryLayout();
      }
    });
    view = finder.findRequiredView(source, R.id.act_main_show_notifications_layout, "method 'onNotificationLayoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onNotificationLayoutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.act_main_autostart_layout, "method 'onAutostartLayoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAutostartLayoutClick();
      }
    });
  }

  /**
   * Nulls each of the fourteen fields inject assigned, so the target no longer holds its views;
   * the listeners stay attached to the views.
   */
  @Override public void reset(T target) {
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
    target.fab = null;
    target.adLayout = null;
    target.mainPanel = null;
    target.scrollView = null;
  }
}
