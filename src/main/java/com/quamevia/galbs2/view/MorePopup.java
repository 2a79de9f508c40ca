/*
 * Builds a focusable, wrap-content popup from the more_popup layout and exposes its three text
 * views as public final fields. The code that shows the popup uses those fields to attach the
 * click handlers and to set the unread count on the badge, since the popup itself sets neither.
 */
package com.quamevia.galbs2.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevia.galbs2.R;

/**
 * 更多功能弹出菜单: the message centre entry with its unread badge, and the accounts entry.
 */
public class MorePopup extends PopupWindow {
    public final TextView messageItem;
    public final TextView badgeText;
    public final TextView accountsItem;

    public MorePopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.more_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable goes with setOutsideTouchable so that a tap outside the popup
        // dismisses it; the white colour also fills the popup's own area.
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.white)));
        setOutsideTouchable(true);
        messageItem = (TextView) getContentView().findViewById(R.id.more_message_item);
        badgeText = (TextView) getContentView().findViewById(R.id.more_message_badge);
        accountsItem = (TextView) getContentView().findViewById(R.id.more_accounts_item);
    }
}
