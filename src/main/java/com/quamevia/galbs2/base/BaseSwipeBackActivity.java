/*
 * Adds a custom action bar and swipe-to-go-back to the base activity. onCreate runs the base
 * setup, switches to the titled theme, puts the top bar layout into the ActionBar, and then
 * creates the SwipeBackHelper, whose onPostCreate step runs once the content view exists.
 * findViewById falls back to the helper's views. The title setters do nothing when no action bar
 * was found.
 */
package com.quamevia.galbs2.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.swipeback.SwipeBackHelper;
import com.quamevia.galbs2.swipeback.SwipeBackLayout;
import com.quamevia.galbs2.utils.AppEnums;

public abstract class BaseSwipeBackActivity extends BaseActivity {

    private SwipeBackHelper swipeBackHelper;

    protected ActionBar actionBar;
    protected TextView operationView;
    protected TextView titleView;

    /**
     * Runs after BaseActivity has set the no-title theme, so this titled theme replaces it before
     * any layout is inflated.
     */
    private void applyExistTitleTheme() {
        GalbsApplication application = (GalbsApplication) getApplication();
        application.applyTheme(AppEnums.TitleMode.ExistTitle, this);
    }

    /**
     * 设置标题
     */
    protected void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Enable/disable swipe back
     */
    public void setSwipeEnabled(boolean enable) {
        // Needs swipeBackHelper, which is built in onCreate; it switches the gesture on the
        // helper's layout.
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * 设置标题
     */
    protected void setTitleRes(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // swipeBackHelper is still null while initActionBar runs inside onCreate, so lookups at
        // that point use only the activity's own views.
        if (v != null || swipeBackHelper == null) return v;
        return swipeBackHelper.findViewById(id);
    }

    protected boolean initActionBar() {
        // getActionBar returns null when the theme has no action bar. Returning false then leaves
        // titleView and operationView null.
        actionBar = getActionBar();

        if (actionBar == null) {
            return false;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Shows only the custom top_action_bar layout, whose title, operation and back views are
        // looked up below.
        actionBar.setCustomView(R.layout.top_action_bar);

        View view = actionBar.getCustomView();

        operationView = (TextView) view.findViewById(R.id.headBar_operation);
        titleView = (TextView) view.findViewById(R.id.headBar_title);
        // Starts with the activity's own title; setTitleText or setTitleRes can replace it later.
        titleView.setText(getTitle());

        View back = view.findViewById(R.id.headBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hook runs before finish, so subclasses act while the activity is still open;
                // finish then removes it from ActivityStack.
                onBackClicked();
                BaseSwipeBackActivity.this.finish();
            }
        });
        return true;
    }

    /**
     * Back button listener
     */
    protected void onBackClicked() {
    }

    /*
     * Enter 'main' function
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
        applyExistTitleTheme();
        initActionBar();
        // The helper is created here so that it exists by onPostCreate, which calls into it.
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.init();
        GalbsApplication.initDeviceSettings(this.getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack instance = ActivityStack.getInstance();
        instance.remove(this);
    }

    /*
     * Post create event
     *
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        swipeBackHelper.onPostCreate();
    }
}
