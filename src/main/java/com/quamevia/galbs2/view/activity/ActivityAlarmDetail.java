/*
 * Base class for the message centre tabs. On view creation it publishes a handler through
 * setHandler and fills the list. Any message to that handler refills it. refresh loads the current
 * watch's stored AlarmMsg rows, newest first, keeps those that accepts approves and shows each as
 * a "date  text" line. Subclasses override setHandler, so each tab has its own static handler, and
 * override accepts, so each tab picks its own kind of message.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.AlarmMsgDao;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 消息中心 - 报警: the stored alarms of the current watch, newest first. The other tabs of the
 * message centre list other kinds of stored message the same way. A push refreshes the list
 * through the static handler while the tab is open.
 */
public class ActivityAlarmDetail extends Fragment {
    public static Handler handler;
    private ListView msgList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_msg_list, container, false);
        msgList = (ListView) v.findViewById(R.id.msg_list);
        msgList.setEmptyView(v.findViewById(R.id.msg_empty_text));
        // Every message triggers a refresh, whatever its what, because the list is always rebuilt
        // from the database.
        setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                refresh();
            }
        });
        refresh();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes, so a later push cannot refresh a list that is gone.
        setHandler(null);
        super.onDestroyView();
    }

    protected void setHandler(Handler h) {
        handler = h;
    }

    /**
     * 是否属于本页: the watch's alarms (fence, SOS, fall, battery, reminder), health ones aside.
     */
    protected boolean accepts(AlarmMsg msg) {
        // Notify type 1 marks alarms. The health ones are left out here, since ActivityHealth
        // shows those.
        return msg.getNotifyType() == 1 && !isHealthAlarm(msg);
    }

    static boolean isHealthAlarm(AlarmMsg msg) {
        // A message is a health alarm only when its response type maps to one of the three health
        // alarm command types.
        CommandType type = CommandType.fromCode(msg.getRespType());
        return type == CommandType.HEALTH_BLOOD_ALARM || type == CommandType.HEALTH_THERMOMETER_ALARM
                || type == CommandType.HEALTH_SLEEP_ALARM;
    }

    void refresh() {
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        List<String> rows = new ArrayList<String>();
        // With no current watch the list stays empty and the empty view is shown.
        if (pupil != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            AlarmMsgDao dao = GalbsApplication.getDaoSession().getAlarmMsgDao();
            // Only rows whose sender is the current watch's phone are read, ordered by date,
            // newest first.
            for (AlarmMsg msg : dao.queryBuilder().where(AlarmMsgDao.Properties.Sender.eq(pupil.getPhone()))
                    .orderDesc(AlarmMsgDao.Properties.Date).list()) {
                if (accepts(msg)) {
                    // A dated row reads as the formatted date, two spaces, then the message. A row
                    // with a null date shows the message alone.
                    rows.add((msg.getDate() == null ? "" : format.format(msg.getDate()) + "  ") + msg.getRespMsg());
                }
            }
        }
        // Each refresh sets a new adapter rather than updating the old one.
        msgList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
