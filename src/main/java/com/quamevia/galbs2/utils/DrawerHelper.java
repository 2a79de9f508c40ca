/*
 * Fills the navigation drawer's header from the current watch and starts a screen for each menu
 * item. The constructor inflates the header and keeps its three views, then refreshHeader fills
 * them. refreshHeader reads the current watch and the saved battery level on every call, so
 * callers call it again after either changes. headLogo is the picture shown whenever the watch has
 * no usable photo address; setHeadLogo swaps it and redraws at once.
 */
package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.view.RoundedImageView;
import com.quamevia.galbs2.view.activity.GuardianListActivity;
import com.quamevia.galbs2.view.activity.MyGalbsActivity;
import com.quamevia.galbs2.view.activity.MyQRCodeActivity;
import com.quamevia.galbs2.view.activity.UserGuideActivity;

/**
 * 侧边栏: its header shows the current watch's photo, name and battery level.
 */
public class DrawerHelper {
    private Activity activity;
    private DrawerLayout drawerLayout;
    private RoundedImageView headImage;
    private TextView nameText;
    private TextView batteryText;
    private int headLogo = R.drawable.ic_launcher;

    public DrawerHelper(Activity activity, DrawerLayout drawerLayout, NavigationView navigationView) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        View header = navigationView.inflateHeaderView(R.layout.drawer_header);
        headImage = (RoundedImageView) header.findViewById(R.id.drawer_head_img);
        nameText = (TextView) header.findViewById(R.id.drawer_name_text);
        batteryText = (TextView) header.findViewById(R.id.drawer_battery_text);
        // The three header views must be found before this first fill, since refreshHeader writes
        // to all of them.
        refreshHeader();
    }

    public NavigationView.OnNavigationItemSelectedListener getNavigationListener() {
        return new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawerLayout.closeDrawer(Gravity.START);
                // Any id other than the first three opens the user guide.
                Class<?> screen = item.getItemId() == R.id.drawer_guardians ? GuardianListActivity.class
                        : item.getItemId() == R.id.drawer_my_galbs ? MyGalbsActivity.class
                        : item.getItemId() == R.id.drawer_my_qrcode ? MyQRCodeActivity.class : UserGuideActivity.class;
                activity.startActivity(new Intent(activity, screen));
                // Returning false leaves the tapped item unmarked as selected in the drawer.
                return false;
            }
        };
    }

    /**
     * 电量
     */
    public void setAlarmLevel(int level) {
        batteryText.setText(activity.getString(R.string.drawer_battery, level));
    }

    public void refreshHeader() {
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        String hdUrl = pupil == null ? null : pupil.getHdUrl();
        if (!TextUtils.isEmpty(hdUrl) && (hdUrl.startsWith("http://") || hdUrl.startsWith("https://"))) {
            ImageLoader.getInstance().displayImage(hdUrl, headImage);
        } else {
            headImage.setImageResource(headLogo);
        }
        // With no current watch the name text keeps whatever it showed before, while the photo
        // falls back to headLogo because hdUrl is null.
        if (pupil != null) {
            nameText.setText(TextUtils.isEmpty(pupil.getNickName()) ? pupil.getPhone() : pupil.getNickName());
        }
        setAlarmLevel(AppPreferences.getInstance().getBatteryVolume());
    }

    public void setHeadLogo(int logoRes) {
        headLogo = logoRes;
        refreshHeader();
    }

    /**
     * 是否允许滑动打开侧边栏
     */
    public void setSwipeEnabled(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer closed and stops a swipe from opening it.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
