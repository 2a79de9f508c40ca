/*
 * Shows a row of menu cells in a grid and swaps three child fragments (weather, time sync,
 * schedule) inside R.id.care, creating each on first use and afterwards only hiding or showing it.
 * The menu has three names when the hardware config flag wztq equals 1 and two otherwise.
 * hasWeatherMenu makes that choice, and when no config is cached it starts a fetch whose callback
 * rebuilds the names and the grid on the UI thread. showMenuFragment and onHiddenChanged both
 * rebuild the grid when the name count no longer matches, and onItemClick repaints every cell's
 * highlight before switching fragments. Hiding this fragment stops the time sync child, and
 * showing it again restarts it.
 */
package com.quamevia.galbs2.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.HardwardConfig;
import com.quamevia.galbs2.utils.AppState;

/**
 * 关怀功能实现对象
 * 1、时间同步
 * 2、课程提醒
 * 3、天气信息
 */
public class CareFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Host activity, set in onCreateView before loadStyleAttributes and setupMenuGrid, which both
	 * read it.
	 */
	private Activity activity;

	private GridView menuGrid = null;
	private ScheduleFragment scheduleFragment = null;// 日程表
	private TimeSyncFragment syncTimeFragment = null;// 时间同步
	private WeatherFragment weatherFragment = null; // 天气信息

	private FragmentManager fragmentManager = null;

	// 记录默认位置
	private int selectedIndex = 0;
	private int openSwitchIconResId;
	private int closeSwitchIconResId;
	private int refreshIconResId;
	private int titleBackgroundResId;
	/**
	 * Set from the theme in loadStyleAttributes: the fillet ids give a selected end cell its
	 * rounded background, and titleBackgroundResId is used for a selected middle cell.
	 */
	private int leftFilletResId;
	private int rightFilletResId;

	// 功能按钮名称
	private String[] menuNames;

	/**
	 * 显示关怀服务对应的功能菜单
	 */
	private void showMenuFragment(int index) {
		// 获取FragmentTransaction
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 判断是否有天气服务
		boolean hasWeather = hasWeatherMenu();
		// 根据是否有天气服务功能，判断
		if (!hasWeather) {
			// Without weather the menu is [sync time, schedule], so position 0 becomes case 1 and
			// position 1 becomes case 2; with weather the three positions map straight onto cases
			// 0 to 2.
			index = index + 1;
			// 菜单数目不一致时，重新进行配置
			if (2 != menuNames.length) {
				// Rebuilding calls setupMenuGrid, which calls back into this method with index 0;
				// after loadMenuNames the count matches, so that nested call does not rebuild
				// again.
				this.loadMenuNames();
				this.setupMenuGrid();
			}
		} else {
			// 菜单数目不一致时，重新进行配置
			if (hasWeather && 3 != menuNames.length) {
				// Same rebuild for the three-name menu, for example when the config arrived after
				// a two-name grid had been built.
				this.loadMenuNames();
				this.setupMenuGrid();
			}
		}

		// 隐藏当前界面的所有界面
		hideFragments(transaction);

		// Every existing child was hidden in this same transaction, so after the commit only the
		// chosen one is visible; an index outside 0 to 2 commits nothing.
		switch (index) {
		case 0: // 天气预报
			// Added to R.id.care on first use and kept in the field; later calls only show it, so
			// its state survives switching between menu entries.
			if (weatherFragment == null) {
				weatherFragment = new WeatherFragment();
				transaction.add(R.id.care, weatherFragment);
			} else {
				transaction.show(weatherFragment);
			}
			transaction.commit();
			break;
		case 1: // 时间同步
			if (syncTimeFragment == null) {
				syncTimeFragment = new TimeSyncFragment();
				transaction.add(R.id.care, syncTimeFragment);
			} else {
				transaction.show(syncTimeFragment);
			}
			transaction.commit();
			break;
		case 2: // 课程提醒
			if (scheduleFragment == null) {
				scheduleFragment = new ScheduleFragment();
				transaction.add(R.id.care, scheduleFragment);
			} else {
				transaction.show(scheduleFragment);
			}
			transaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Only children that were already created are hidden; the null checks skip any that were never
	 * opened.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (scheduleFragment != null) {
			transaction.hide(scheduleFragment);
		}
		if (syncTimeFragment != null) {
			transaction.hide(syncTimeFragment);
		}
		if (weatherFragment != null) {
			transaction.hide(weatherFragment);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {

	}

	private void initRefresh() {

	}

	private void loadStyleAttributes() {
		// The attributes are read by position, so indexes 0 to 5 in the getResourceId calls below
		// must follow this array's order; each call falls back to a built-in resource when the
		// theme leaves that attribute unset.
		TypedArray typedArray = activity.obtainStyledAttributes(new int[] {
				R.attr.common_open_switch_icon,
				R.attr.common_close_switch_icon,
				R.attr.trace_history_fresh_picture,
				R.attr.activity_title_background_color,
				R.attr.track_left_transparent_fillet_color,
				R.attr.track_right_transparent_fillet_color });

		openSwitchIconResId = typedArray.getResourceId(0,
				R.drawable.switch_on);
		closeSwitchIconResId = typedArray.getResourceId(1,
				R.drawable.switch_off);
		refreshIconResId = typedArray.getResourceId(2,
				R.drawable.theme2_refresh_history_trace_selector);

		titleBackgroundResId = typedArray.getResourceId(3,
				R.color.app_main_color);
		leftFilletResId = typedArray.getResourceId(4,
				R.drawable.track_left_main_color_fillet);
		rightFilletResId = typedArray.getResourceId(5,
				R.drawable.track_right_main_color_fillet);

		// Returns the TypedArray to the framework; it must not be read after this point.
		typedArray.recycle();
	}

	/**
	 * 根据是否有天气服务功能，判断加载服务器功能菜单
	 */
	private void loadMenuNames() {
		// Three names come from the string array when weather is available; otherwise two are
		// built, sync time first and schedule second, which the +1 shift in showMenuFragment
		// relies on.
		if (hasWeatherMenu()) {
			menuNames = getResources().getStringArray(R.array.care_menu_names);
		} else {
			menuNames = new String[] {
					getResources().getString(R.string.care_menu_names_sync_time),
					getResources().getString(R.string.care_menu_names_schedule) };
		}
	}

	public void setupMenuGrid() {
		// A new adapter is created on each call, so getView repaints every cell with the first one
		// highlighted; the column count equals the name count, so all names fit in one row.
		menuGrid.setAdapter(new CareMenuAdapter(activity));
		menuGrid.setNumColumns(menuNames.length);
		// 设置选中时为透明颜色
		menuGrid.setSelector(new ColorDrawable(0x00000000));
		menuGrid.setGravity(Gravity.TOP);
		menuGrid.setOnItemClickListener(this);
		// 显示第一个菜单的Fragmenet
		showMenuFragment(0);
	}

	/**
	 * 判断是否有天气服务
	 */
	public boolean hasWeatherMenu() {
		boolean hasWeather = false; // 默认设置为无
		// Returns true only when a cached config has wztq equal to 1. While no config is cached,
		// every call returns false at once and starts another fetch; the real answer arrives later
		// through the callback below.
		HardwardConfig config = GalbsAllData.getHdConfig();
		if (config == null) {
			GalbsAllData.getHardwardConfig(getContext(), new GalbsAllData.GetGalbsAllDataCallBack() {

				@Override
				public void onFailue(int statusCode, Throwable throwable) {
				}

				@Override
				public void onSuccess(boolean isLogin) {
					// A fragment left before the answer has no screen to set up.
					if (!isAdded()) {
						return;
					}
					// The rebuild touches views, so it is posted to the UI thread. It repeats
					// loadMenuNames' choice using the fresh config and then calls setupMenuGrid,
					// which also shows the first child.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (1 == GalbsAllData.getHdConfig().wztq) {
								menuNames = getResources().getStringArray(
										R.array.care_menu_names);
							} else {
								menuNames = new String[] {
										getResources().getString(
												R.string.care_menu_names_sync_time),
										getResources().getString(
												R.string.care_menu_names_schedule) };
							}
							setupMenuGrid();
						}
					});

				}
			});
		} else {
			if (1 == config.wztq) {
				hasWeather = true;
			}
		}
		return hasWeather;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置通知Handler
		initHandler();
		// 初始化自动刷新Runnable
		initRefresh();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取FragmentManager
		fragmentManager = getFragmentManager();
		// 根据是否有天气服务功能，判断加载服务器功能菜单
		loadMenuNames();
		// 加载定义布局
		View root = inflater.inflate(R.layout.fragment_care, container, false);
		// 获取功能Grid
		menuGrid = (GridView) root.findViewById(R.id.care_menu_grid);
		// Must be set before loadStyleAttributes and setupMenuGrid run; fragmentManager and
		// menuNames are set above for the same reason, since setupMenuGrid and showMenuFragment
		// use both.
		activity = getActivity();
		loadStyleAttributes();
		// 配置GridView
		setupMenuGrid();
		// 显示第一个菜单的Fragmenet
		showMenuFragment(0);
		return root;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) { // 处理当前界面的显示
			// Time sync restarts on show and stops on hide. On show, the menu size is also checked
			// against the current config, because the config may have arrived while the fragment
			// was hidden.
			if (syncTimeFragment != null) {
				syncTimeFragment.start();
			}

			boolean hasWeather = hasWeatherMenu();
			// 根据是否有天气服务功能，判断
			if (!hasWeather) {
				// 菜单数目不一致时，重新进行配置
				if (2 != menuNames.length) {
					this.loadMenuNames();
					this.setupMenuGrid();
				}
			} else {
				// 菜单数目不一致时，重新进行配置
				if (hasWeather && 3 != menuNames.length) {
					this.loadMenuNames();
					this.setupMenuGrid();
				}
			}
		} else {// 处理到达后台运行的情况
			// 停止时间同步的Runnable
			if (syncTimeFragment != null) {
				syncTimeFragment.stop();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (selectedIndex == position) {
			// 两次选中同一按钮时不做特殊处理
		}
		// 结果未使用
		getResources();
		// 遍历所有菜单项
		for (int i = 0; i < menuNames.length; i++) {
			if (i == position) {
				// Cells are looked up by child index, and child 1 of each cell layout is taken to
				// be the label TextView.
				RelativeLayout layout = (RelativeLayout) menuGrid
						.getChildAt(position);
				// 更新颜色
				((TextView) layout.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
				// 区分应用主题加载不同资源
				if (AppState.isLayoutRtl(activity)) {
					// In right-to-left layouts the ends swap: the last position sits at the left
					// edge and gets the left fillet, while position 0 gets the right fillet.
					if (i == menuNames.length - 1) {
						layout.setBackgroundResource(leftFilletResId);
					} else if (i == 0) {
						layout.setBackgroundResource(rightFilletResId);
					} else {
						layout.setBackgroundResource(titleBackgroundResId);
					}

				} else {
					// Example with three names: clicking position 2 gives it the right fillet and
					// white text, while positions 0 and 1 turn transparent with the theme text
					// color.
					if (i == 0) {
						layout.setBackgroundResource(leftFilletResId);
					} else if (i == menuNames.length - 1) {
						layout.setBackgroundResource(rightFilletResId);
					} else {
						// 更改背景颜色
						layout.setBackgroundResource(titleBackgroundResId);
					}
				}

			} else {
				// 获取底层布局内容
				RelativeLayout layout = (RelativeLayout) menuGrid
						.getChildAt(i);
				TextView textView = (TextView) layout.getChildAt(1);
				// 更新为默认字体颜色
				TypedArray typedArray = activity.obtainStyledAttributes(new int[] {
						R.attr.setting_item_left_text_color});
				textView.setTextColor(typedArray.getColor(0, getResources().getColor(R.color.app_main_color)));
				typedArray.recycle();
				
				// 设置默认背景
				layout.setBackgroundResource(R.color.transparent);
			}
		}
		// 显示选中菜单对应的Fragment
		showMenuFragment(position);
		// 记录位置
		selectedIndex = position;

	}

	/**
	 * Holds the label and divider of one grid cell and is stored as the cell's tag, so a reused
	 * view skips findViewById.
	 */
	private final class ViewHolder {
		public TextView label; // 标签
		public ImageView divider; // 分割线
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Grid adapter whose count follows menuNames; getItem returns null and item ids are the
	 * positions, so clicks are handled by position alone.
	 */
	private class CareMenuAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context = null;

		public CareMenuAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return menuNames.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			CareFragment.ViewHolder holder = null;
			// A cell is inflated and its holder tagged only when no view is offered for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.track_grid_menu, parent,
						false);
				holder = new CareFragment.ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.track_menu_text);
				holder.divider = (ImageView) convertView
						.findViewById(R.id.track_grid_div_line);
				convertView.setTag(holder);
			} else {
				holder = (CareFragment.ViewHolder) convertView.getTag();
			}

			// 默认第一个为选中状态
			if (AppState.isLayoutRtl(getActivity())) {
				// In right-to-left layouts the last position has no divider and a transparent
				// background, and position 0 gets the right fillet and white text as the initial
				// selection.
				if (index == menuNames.length - 1) {
					convertView.setBackgroundResource(R.color.transparent);
					holder.divider.setVisibility(View.INVISIBLE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}

				if (index == 0) {
					convertView.setBackgroundResource(rightFilletResId);
					holder.label.setTextColor(getResources()
							.getColor(R.color.white));
				}

				holder.label.setText(menuNames[index]);

			} else {
				// In left-to-right layouts position 0 is the initial selection, with the left
				// fillet, white text and no divider; the last position gets the transparent right
				// fillet.
				if (index == 0) {
					convertView.setBackgroundResource(leftFilletResId);
					holder.label.setTextColor(getResources()
							.getColor(R.color.white));
					holder.divider.setVisibility(View.INVISIBLE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}

				if (index == menuNames.length - 1) {
					convertView
							.setBackgroundResource(R.drawable.track_right_transparent_fillet);
				}

				holder.label.setText(menuNames[index]);
			}

			return convertView;
		}
	}

}
