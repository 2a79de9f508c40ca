/*
 * Lists scanned Wi-Fi access points followed by one extra row for adding a network by hand. The
 * list is sorted by WifiAccessPoint's natural order whenever it is set. The synthetic manualItem
 * sits at position items.size(), after every real entry, and getCount, getItem and getView all
 * rely on that. Connection state lives on the WifiAccessPoint objects themselves: the update and
 * reset methods change it and refresh the view, and getView turns it into the connected or saved
 * label.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.WifiAccessPoint;

import java.util.Collections;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    Context context;
    List<WifiAccessPoint> items;
    WifiAccessPoint manualItem;
    LayoutInflater inflater;


    /**
     * Collections.sort reorders the caller's own list in place, so that list must be mutable and
     * its new order is seen by anyone else holding it.
     */
    public WifiListAdapter(Context context, List<WifiAccessPoint> items) {
        this.context = context;
        this.items = items;
        manualItem = new WifiAccessPoint();
        manualItem.setSsid(context.getResources().getString(R.string.manually_add_wifi_item));
        Collections.sort(this.items);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Above -50 gives level 3, -50 down to just above -80 gives level 2, and -80 or lower gives
     * level 1; for example -65 gives level 2 and -80 gives level 1. Every int falls into one
     * branch.
     */
    public int getSignalIconRes(int strength) {
        int iconId = R.drawable.wifi_signal_level_2;

        if (strength > -50) {
            iconId = R.drawable.wifi_signal_level_3;
        } else if (-50 >= strength && -80 < strength) {
            iconId = R.drawable.wifi_signal_level_2;
        } else if (-80 >= strength) {
            iconId = R.drawable.wifi_signal_level_1;
        }
        return iconId;
    }

    /**
     * Matches by SSID only and returns the first hit; a null item or an empty list gives -1.
     */
    public int indexOfItem(WifiAccessPoint item) {
        if (item != null && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (item.getSsid().equals(items.get(i).getSsid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public WifiAccessPoint findItemBySsid(String ssid) {
        if (items != null && items.size() > 0) {
            for (WifiAccessPoint item : items) {
                if (ssid.equals(item.getSsid())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 重置连接状态为false
     */
    public void resetConnectionStates() {
        if (items != null || items.size() != 0) {
            for (WifiAccessPoint wifi : items) {
                wifi.setConnectState(0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 更新连接状态
     */
    public void updateConnectionState(String ssid, int state) {
        if (TextUtils.isEmpty(ssid) || items == null || items.size() == 0) {
            return;
        }
        // Only the first item with a matching SSID is updated, and the view is refreshed even when
        // none matched.
        for (int i = 0; i < items.size(); i++) {
            if (ssid.equals(items.get(i).getSsid())) {
                items.get(i).setConnectState(state);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(List<WifiAccessPoint> items) {
        this.items = items;
        Collections.sort(this.items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == items.size() ? manualItem : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiViewHolder holder = null;

        if (convertView == null) {
            holder = new WifiViewHolder();
            convertView = inflater.inflate(R.layout.wifi_setting_listview_item, parent, false);
            holder.ssidText = (TextView) convertView.findViewById(R.id.wifi_ssid); // 名字
            holder.stateText = (TextView) convertView.findViewById(R.id.connected_wifi_state); // 已经连接或已经保存
            holder.encryptIcon = (ImageView) convertView.findViewById(R.id.wifi_is_encrypt); // 是否为加密图标
            holder.signalIcon = (ImageView) convertView.findViewById(R.id.wifi_signal_value);// wifi信号强度图标
            holder.manualIcon = (ImageView) convertView.findViewById(R.id.go_to_manually_wifi);// 手动连接图标
            convertView.setTag(holder);
        } else {
            holder = (WifiViewHolder) convertView.getTag();
        }

        // The manual row hides the signal and lock icons with GONE and uses larger text, in sp;
        // real rows reset all of these because a recycled view may have been the manual row.
        if (position == items.size()) {
            holder.encryptIcon.setVisibility(View.GONE);
            holder.signalIcon.setVisibility(View.GONE);
            holder.manualIcon.setVisibility(View.VISIBLE);
            holder.stateText.setText("");
            holder.ssidText.setText(manualItem.getSsid());
            holder.ssidText.setTextSize(18);
        } else {

            if (items.get(position).getEncrypt() == 0) {
                // INVISIBLE rather than GONE keeps the lock icon's space in the row.
                holder.encryptIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.encryptIcon.setVisibility(View.VISIBLE);
            }

            // Connected wins over saved: an item with connect state 1 shows the connected label
            // even if it is also saved.
            if (1 == items.get(position).getConnectState()) {
                holder.stateText.setText(R.string.wifi_already_connected);
            } else if (1 == items.get(position).getConnectWifi()) {
                holder.stateText.setText(R.string.wifi_already_save);
            } else {
                holder.stateText.setText("");
            }
            holder.signalIcon.setVisibility(View.VISIBLE);
            holder.manualIcon.setVisibility(View.GONE);
            holder.encryptIcon.setImageResource(R.drawable.wifi_hava_password);

            int signalIcon = this.getSignalIconRes(items.get(position).getSignalIntensity());
            holder.signalIcon.setImageResource(signalIcon);
            holder.ssidText.setText(items.get(position).getSsid());
            holder.ssidText.setTextSize(14);
        }

        return convertView;
    }

    class WifiViewHolder {
        TextView ssidText;
        TextView stateText;
        ImageView encryptIcon;
        ImageView signalIcon;
        ImageView manualIcon;
    }
}
