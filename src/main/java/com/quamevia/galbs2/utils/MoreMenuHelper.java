/*
 * Wires the two entries of the more-menu popup and keeps the unread alarm count on its badge. The
 * constructor sets both click listeners, then refresh fills the badge, and the popup is dismissed
 * before each screen starts. Because the accounts screen is started for a result, the owning
 * activity must pass that result on to handleResult for the badge and main screen to follow the
 * new watch.
 */
package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.view.MorePopup;
import com.quamevia.galbs2.view.activity.Accounts;
import com.quamevia.galbs2.view.activity.ActivityMsg;
import com.quamevia.galbs2.view.activity.Main;

import java.util.List;

/**
 * 更多功能菜单: opens the message centre and the accounts screen (request 1000) from the
 * popup, and shows the current watch's unread alarms on the message entry.
 */
public class MoreMenuHelper {
    public static final int REQUEST_ACCOUNTS = 1000;
    private Activity activity;
    private MorePopup morePopup;

    public MoreMenuHelper(final Activity activity, final MorePopup morePopup) {
        this.activity = activity;
        this.morePopup = morePopup;
        morePopup.messageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                activity.startActivity(new Intent(activity, ActivityMsg.class));
            }
        });
        morePopup.accountsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopup.dismiss();
                activity.startActivityForResult(new Intent(activity, Accounts.class), REQUEST_ACCOUNTS);
            }
        });
        refresh();
    }

    public void showMenu(View anchor) {
        morePopup.showAsDropDown(anchor);
    }

    /**
     * 重新统计当前被监护人的未读报警
     */
    public void refresh() {
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        // Unread alarms are matched by the current watch's phone number; no current watch, or a
        // null list, counts as 0.
        List<AlarmMsg> unread = pupil == null ? null : AlarmMsgDaoImpl.getInstance().findUnReadMsgBySender(pupil.getPhone());
        updateBadge(unread == null ? 0 : unread.size());
    }

    public void updateBadge(int count) {
        morePopup.badgeText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden, so at 0 it holds "0" but is gone.
        morePopup.badgeText.setText(String.valueOf(count));
    }

    /**
     * 切换账号后: the badge and the main screen load the new current watch's data
     */
    public void handleResult(Intent data) {
        // The intent is not read; only the current watch decides what is reloaded, and message 5
        // is skipped while Main's static handler is null.
        refresh();
        if (Main.mainHandler != null) {
            Main.mainHandler.sendEmptyMessage(5);
        }
    }
}
