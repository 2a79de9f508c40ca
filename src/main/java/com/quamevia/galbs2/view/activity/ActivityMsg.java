/*
 * Hosts four tab fragments in one container and switches between them from a grid menu. The tabs
 * are alarm detail, chat list, friend list and health. Each fragment is created the first time its
 * tab is chosen and is afterwards hidden or shown, never replaced. On destroy, if a current pupil
 * with a phone exists, the alarm-message DAO is asked to remove voice-talk messages for that phone
 * and to mark unread ones as read, and Main.alarmHandler is notified.
 */
package com.quamevia.galbs2.view.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.utils.AppState;
import com.quamevia.galbs2.view.adapter.GridMenuAdapter;

public class ActivityMsg extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ActivityAlarmDetail firstFragment = null;
	private ActivityChatList secondFragment = null;
	private ActivityFriendList thirdFragment = null;
	private ActivityHealth fourthFragment = null;
	private FragmentManager fragmentManager = null;
	/**
	 * Index of the tab currently shown. It starts at 0, matching the tab that initMenuGrid shows
	 * first, and is reused by onStart.
	 */
	private int selectedIndex = 0;
	private String[] menuNames;
	private GridView menuGrid = null;
	private int switchOnIcon;
	private int switchOffIcon;
	private int refreshIcon;
	/**
	 * These hold resource ids read from the theme; mainColor is applied as a background resource,
	 * not as a colour value.
	 */
	private int mainColor;
	private int rightFilletBackground;
	private int leftFilletBackground;
	private AlarmMsgDaoImpl alarmMsgDao = AlarmMsgDaoImpl.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pedometer);
		loadStyleAttributes();
		initViews();
	}

	/**
	 * Every fragment that already exists is hidden in the same transaction, so only the one shown
	 * afterwards stays visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (firstFragment != null) transaction.hide(firstFragment);
		if (secondFragment != null) transaction.hide(secondFragment);
		if (thirdFragment != null) transaction.hide(thirdFragment);
		if (fourthFragment != null) transaction.hide(fourthFragment);
	}

	/**
	 * Indexes 0 to 3 map to the four tabs. Any other index only hides every fragment before
	 * committing.
	 */
	private void showFragment(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
			case 0:
				if (firstFragment == null) {
					firstFragment = new ActivityAlarmDetail();
					transaction.add(R.id.pedometer_fragment, firstFragment);
				} else {
					transaction.show(firstFragment);
				}
				break;
			case 1:
				if (secondFragment == null) {
					secondFragment = new ActivityChatList();
					transaction.add(R.id.pedometer_fragment, secondFragment);
				} else {
					transaction.show(secondFragment);
				}
				break;
			case 2:
				if (thirdFragment == null) {
					thirdFragment = new ActivityFriendList();
					transaction.add(R.id.pedometer_fragment, thirdFragment);
				} else {
					transaction.show(thirdFragment);
				}
				break;
			case 3:
				if (fourthFragment == null) {
					fourthFragment = new ActivityHealth();
					transaction.add(R.id.pedometer_fragment, fourthFragment);
				} else {
					transaction.show(fourthFragment);
				}
				break;
		}
		transaction.commit();
	}

	private void initViews() {
		fragmentManager = getSupportFragmentManager();
		// A recreated screen has its tabs' fragments back: they are taken up, not added again.
		for (Fragment fragment : fragmentManager.getFragments()) {
			if (fragment instanceof ActivityAlarmDetail) firstFragment = (ActivityAlarmDetail) fragment;
			else if (fragment instanceof ActivityChatList) secondFragment = (ActivityChatList) fragment;
			else if (fragment instanceof ActivityFriendList) thirdFragment = (ActivityFriendList) fragment;
			else if (fragment instanceof ActivityHealth) fourthFragment = (ActivityHealth) fragment;
		}
		operationView.setOnClickListener(this);
		// The length of this array sets the grid's column count and the loop bound in onItemClick,
		// so it should match the four tabs.
		menuNames = getResources().getStringArray(R.array.system_msg_menu_names);
		initMenuGrid();
	}
	
	/**
	 * 加载style资源
	 */
	private void loadStyleAttributes() {
		// Positions 0 to 5 of this array are the indexes read below. Each getResourceId falls back
		// to the given default when the theme does not define that attribute.
		TypedArray types = obtainStyledAttributes(new int[]{
			R.attr.common_open_switch_icon,
			R.attr.common_close_switch_icon,
			R.attr.trace_history_fresh_picture,
			R.attr.activity_title_background_color,
			R.attr.track_left_transparent_fillet_color,
			R.attr.track_right_transparent_fillet_color
		});
		switchOnIcon = types.getResourceId(0, R.drawable.switch_on);
		switchOffIcon = types.getResourceId(1, R.drawable.switch_off);
		refreshIcon = types.getResourceId(2, R.drawable.theme2_refresh_history_trace_selector);
		mainColor = types.getResourceId(3, R.color.app_main_color);
		leftFilletBackground = types.getResourceId(4, R.drawable.track_left_main_color_fillet);
		rightFilletBackground = types.getResourceId(5, R.drawable.track_right_main_color_fillet);
		// The TypedArray must be recycled once its values have been read.
		types.recycle();
	}
	
	private void initMenuGrid() {
		menuGrid = (GridView) findViewById(R.id.pedometer_menu_grid);
		menuGrid.setAdapter(new GridMenuAdapter(this, menuNames));
		menuGrid.setNumColumns(menuNames.length);
		menuGrid.setGravity(Gravity.TOP);
		menuGrid.setOnItemClickListener(this);
		// selectedIndex is already 0 here, so the grid selection, the shown fragment and the
		// stored index start out in agreement.
		menuGrid.setSelection(0);
		showFragment(0);
	}

	@Override
	public void onClick(View v) {}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Tapping the tab that is already selected does nothing.
		if (selectedIndex != position) {
			for (int i = 0; i < menuNames.length; i++) {
				if (i == position) {
					// Grid child views are looked up by position. This relies on every item being
					// laid out, which the one-row grid with a column per name provides.
					RelativeLayout relativeLayout = (RelativeLayout) menuGrid.getChildAt(position);
					// The item layout's second child is taken to be its label.
					TextView label = (TextView) relativeLayout.getChildAt(1);
					label.setTextColor(getResources().getColor(R.color.white));
					
					// 从右到左布局时首尾两端的圆角背景互换
					if(AppState.isLayoutRtl(ActivityMsg.this)) {
						// For example, with four tabs in a right-to-left layout, index 3 gets the
						// left fillet, index 0 the right fillet, and indexes 1 and 2 the plain
						// main colour.
						if(i == (menuNames.length - 1)) {
							relativeLayout.setBackgroundResource(leftFilletBackground);
						} else if(i == 0){
							relativeLayout.setBackgroundResource(rightFilletBackground);
						} else {
							relativeLayout.setBackgroundResource(mainColor);
						}
					} else {
						if(i == 0) {
							relativeLayout.setBackgroundResource(leftFilletBackground);
						} else if(i == (menuNames.length - 1)) {
							relativeLayout.setBackgroundResource(rightFilletBackground);
						} else {
							relativeLayout.setBackgroundResource(mainColor);
						}
					}
					
				} else {
					RelativeLayout relativeLayout = (RelativeLayout) menuGrid.getChildAt(i);
					TextView label = (TextView) relativeLayout.getChildAt(1);
					// Unselected labels take the theme's setting-item text colour, falling back to
					// app_main_color, and their background is cleared to transparent.
					TypedArray types = obtainStyledAttributes(new int[]{
						R.attr.setting_item_left_text_color
					});
					label.setTextColor(types.getColor(0, getResources().getColor(R.color.app_main_color)));
					types.recycle();
					relativeLayout.setBackgroundResource(R.color.transparent);
				}
			}
			// The fragment is switched before the index is stored, so onStart later shows this
			// same tab.
			showFragment(position);
			selectedIndex = position;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The selected tab is shown again on every start, not only on first creation.
		showFragment(selectedIndex);
	}

	@Override
	public void onDestroy() {
		// Nothing is deleted, marked or sent unless the DAO, a current pupil and that pupil's
		// non-empty phone are all present.
		if( null != alarmMsgDao && null != PupilInfoDaoImpl.getInstance().getCurrPupil() && !TextUtils.isEmpty(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone())){
		alarmMsgDao.delMsgBySenderAndType(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone(), RequestCode.CommandType.VOICE_TALK.getCode());
		alarmMsgDao.setAllUnreadToReaded(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone());
		// The refresh message is sent only when the Main handler has been set.
		if(Main.alarmHandler != null)   Main.alarmHandler.sendEmptyMessage(Main.alarmWhat);
		}
		super.onDestroy();
	}
	
	
	
}
