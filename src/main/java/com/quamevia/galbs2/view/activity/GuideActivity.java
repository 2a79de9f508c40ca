/*
 * Shows a five-page first-run guide in a ViewPager, then opens Activity_login and finishes itself.
 * The guide flag in AppPreferences is set as soon as the pages are built, so every later start
 * skips straight to login, even if the guide was left early. The user leaves by starting a drag on
 * the last page or by pressing back; onPageSelected keeps currentPage up to date for that check.
 * onCreate also asks for the battery-optimization exemption through EasyPermissions, and request
 * code 123 serves both the request and the @AfterPermissionGranted rerun.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.view.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements EasyPermissions.PermissionCallbacks {

  private static final String TAG = GuideActivity.class.getSimpleName();

  private List<View> pages = new ArrayList<View>();

  private LayoutInflater inflater;

  private ViewPager viewPager;

  // 当前页
  private int currentPage = 0;
  // 初始值
  private final int initialValue = 1;

  // 初始化各个页面
  private void initPages() {

    // The guide is marked as seen before the pages even appear, and commit() stores the flag.
    AppPreferences.getInstance().setGuide(true).commit();

    inflater = LayoutInflater.from(this);
    pages.add(inflater.inflate(R.layout.pager01, null));
    pages.add(inflater.inflate(R.layout.pager02, null));
    pages.add(inflater.inflate(R.layout.pager03, null));
    pages.add(inflater.inflate(R.layout.pager04, null));
    pages.add(inflater.inflate(R.layout.pager05, null));

  }

  private void findViews() {

    viewPager = (ViewPager) findViewById(R.id.view_pager);
  }

  private void setupPager() {

    GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(pages);
    viewPager.setAdapter(pagerAdapter);

    viewPager.setCurrentItem(0);

    viewPager.setVisibility(View.VISIBLE);
  }

  private void setupWindow() {

    GalbsApplication myApp = (GalbsApplication) this.getApplication();
    myApp.applyTheme(AppEnums.TitleMode.NoTitle, this);
  }

  private void setupPageListener() {
    // 滑动监听器设置
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      // 滚动状态改变时触发的方法
      @Override
      public void onPageScrollStateChanged(int state) {

        // 最后一页(最后一个页面开始拖动时)
        if (state == 1 && currentPage == (pages.size() - 1)) {

          goToLogin();
        }
      }

      // 滚动过程中的监听
      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {

      }

      @Override
      public void onPageSelected(int arg0) {

        currentPage = arg0;
      }
    });
  }

  private void goToLogin() {
    Intent intent = new Intent();
    intent.setClass(GuideActivity.this, Activity_login.class);
    startActivity(intent);
    // finish() takes the guide off the back stack, so pressing back from login does not return
    // here.
    finish();
  }

  /**
   * Once the permission is granted, EasyPermissions calls this method again for code 123, and the
   * hasPermissions branch then only logs.
   */
  @AfterPermissionGranted(123)
  public void requestBatteryPermission() {
    if (EasyPermissions.hasPermissions(this, "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
      Log.d(TAG, "batteryRequest:REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
    } else {
      EasyPermissions.requestPermissions(this, getString(R.string.rationale_battery), 123,
          new String[] {"android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"});
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The guide shows once: later starts go straight to login
    if (AppPreferences.getInstance().isGuide()) {
      // goToLogin already finishes the activity; the return skips the window, layout, pager and
      // permission setup.
      goToLogin();
      return;
    }
    // 设置窗口
    setupWindow();
    setContentView(R.layout.activity_guide);

    initPages();

    findViews();

    setupPager();

    setupPageListener();

    requestBatteryPermission();

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean doNext = false;

    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:

        // Only the ACTION_DOWN of back is consumed; the matching up event and all other keys
        // return false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          goToLogin();
          doNext = true;
        }

        break;
    }

    return doNext;
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // forward results to the permission helper
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
    Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
  }

  @Override public void onPermissionsDenied(int requestCode, List<String> perms) {
    Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

    // If the user has refused for good, EasyPermissions shows a dialog pointing to settings with
    // these button labels; otherwise it does nothing.
    EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.rationale_ask_again),
        R.string.setting, R.string.cancel, perms);
  }
}
