/*
 * Lists every PupilInfo row stored on the phone, with its avatar, nick name, phone and a mark on
 * the current one. A tap on another watch makes it current, stores its phone and password as the
 * request credentials, and drops the cached settings. It then finishes with result 1. While the
 * screen is open, the static handler reloads the list on message 4, so an avatar change shows at
 * once.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.utils.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 账号: the watches stored on this phone; a tap makes one the current watch. PushReceiver sends
 * what=4 to handler when the current watch's avatar changed.
 */
public class Accounts extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {

	/**
	 * Assigned in onCreate and set to null in onDestroy, so it is null whenever the screen is not
	 * open.
	 */
	public static Handler handler;

	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();

	private List<PupilInfo> pupils;
	private AccountAdapter adapter;
	/**
	 * Shows ic_launcher while loading and for an empty URL. Loaded avatars are cached in memory
	 * and on disk, so the list does not fetch them again when it scrolls.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/**
	 * Static and holding only a weak reference, so a queued message does not keep a finished
	 * Accounts alive. A message after the activity is gone, or one with another what, is ignored.
	 */
	public static final class AccountsHandler extends Handler {
		WeakReference<Accounts> activityRef;

		public AccountsHandler(Accounts activity) {
			activityRef = new WeakReference<Accounts>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Accounts activity = activityRef.get();
			// 4: a watch's avatar changed
			if (activity != null && msg.what == 4) {
				activity.loadPupils();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounts);

		ListView listView = (ListView) findViewById(R.id.accounts_list);
		adapter = new AccountAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The list is filled before the handler is published, so a reload can never run with a
		// null adapter.
		loadPupils();

		handler = new AccountsHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
	}

	private void loadPupils() {
		// Replaces the whole list with every stored row and redraws it; the adapter reads the
		// pupils field directly.
		pupils = GalbsApplication.getDaoSession().getPupilInfoDao().loadAll();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes pupils directly, since the adapter shows that same list in order.
		PupilInfo pupil = pupils.get(position);
		// Tapping the watch that is already current leaves without a result or any change.
		if (pupil.getIsCurrent()) {
			return;
		}
		pupilDao.setCurrPupil(pupil);
		// Requests go out under the account and password of the current watch
		AppPreferences.getInstance().setAccount(pupil.getPhone()).setPassword(pupil.getPwd()).commit();
		// The cached settings were the other watch's
		GalbsAllData.setHdConfigNull();
		GalbsAllData.setAppConfigNull();
		GalbsAllData.setNoOperationCfgNull();
		// Result 1 tells the caller that the current watch changed, so it can reload what it shows
		// for the new watch.
		setResult(1);
		finish();
	}

	private final class ViewHolder {
		public ImageView avatar;
		public TextView nickName;
		public TextView phone;
		public TextView currentMark;
	}

	private class AccountAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AccountAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Before the first load pupils is null, and the list then shows no rows instead of
			// failing.
			return pupils == null ? 0 : pupils.size();
		}

		@Override
		public Object getItem(int position) {
			return pupils.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.account_list_item, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.account_avatar);
				holder.nickName = (TextView) convertView.findViewById(R.id.account_nick_name);
				holder.phone = (TextView) convertView.findViewById(R.id.account_phone);
				holder.currentMark = (TextView) convertView.findViewById(R.id.account_current_mark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PupilInfo pupil = pupils.get(position);
			ImageLoader.getInstance().displayImage(pupil.getHdUrl(), holder.avatar, displayOptions);
			holder.nickName.setText(pupil.getNickName());
			holder.phone.setText(pupil.getPhone());
			// GONE rather than INVISIBLE, so rows for the other watches leave no gap where the
			// mark would be.
			holder.currentMark.setVisibility(pupil.getIsCurrent() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
