/*
 * Binds a list of GuardianEntity objects to list rows. On first inflation a ViewHolder caches the
 * row's four child views and rides on the view's tag, so recycled rows skip the lookups. Each bind
 * loads the avatar through the shared ImageLoader with the caller's options, and sets nickname and
 * phone. The main-guardian mark is shown only when isMain is 1. The list is kept by reference, so
 * getCount and getView always read its current contents.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.utils.AdapterCallback;

import java.util.List;

/**
 * 监护人列表: one row a guardian, with avatar, nickname, phone and the main guardian's mark.
 */
public class GuardianAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held as given, not copied; getCount and getView read it on each call.
	 */
	private List<GuardianEntity> guardians;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AdapterCallback callback;

	public GuardianAdapter(Context context, List<GuardianEntity> guardians, ImageLoader imageLoader,
			DisplayImageOptions options, AdapterCallback callback) {
		this.inflater = LayoutInflater.from(context);
		this.guardians = guardians;
		this.imageLoader = imageLoader;
		this.options = options;
		this.callback = callback;
	}

	/**
	 * Caches the row's children so findViewById runs once per inflated row, not on every bind.
	 */
	private final class ViewHolder {
		public ImageView avatar;
		public TextView nickName;
		public TextView phone;
		public TextView mainMark;
	}

	@Override
	public int getCount() {
		return guardians.size();
	}

	@Override
	public Object getItem(int position) {
		return guardians.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guardian_list_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.guardian_avatar);
			holder.nickName = (TextView) convertView.findViewById(R.id.guardian_nick_name);
			holder.phone = (TextView) convertView.findViewById(R.id.guardian_phone);
			holder.mainMark = (TextView) convertView.findViewById(R.id.guardian_main_mark);
			// The else branch below casts the tag back, which holds because every view this
			// adapter receives back was inflated and tagged here.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GuardianEntity guardian = guardians.get(position);
		// Runs on every bind, so a recycled row is pointed at this guardian's image URL rather
		// than keeping the previous row's request.
		imageLoader.displayImage(guardian.getHeadUrl(), holder.avatar, options);
		holder.nickName.setText(guardian.getNickName());
		holder.phone.setText(guardian.getPhone());
		// Any isMain other than 1 hides the mark with GONE, so it also takes no space in the row.
		holder.mainMark.setVisibility(guardian.getIsMain() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
