/*
 * Base class for a screen that switches one health measurement of the watch on or off. A subclass
 * passes its extra key, command type and default interval to the constructor. It also supplies the
 * setting's state and interval, the SMS command and the packet. onCreate reads the setting from
 * the intent and shows it, and each tap on the switch calls setState with the opposite state.
 * setState sends through GAlHttp and calls saved and updates the icon only when the server answers
 * state 1.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.message.BasePacket;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

import java.io.Serializable;

/**
 * One health watch's settings, handed in an extra; the switch turns the watching on (with the
 * interval shown, in minutes, or the default when it is empty) or off. Each watch names its
 * extra, command type, command, packet and the setting's fields.
 */
public abstract class HealthSetActivity<T extends Serializable> extends BaseSwipeBackActivity {
    /**
     * Read from the intent in onCreate; subclasses read and write it in getState, getInterval and
     * saved, so none of these may run before onCreate.
     */
    protected T setting;
    private final String extraName;
    private final RequestCode.CommandType commandType;
    private final int defaultInterval;
    private ImageView switchIcon;
    private EditText intervalText;

    protected HealthSetActivity(String extraName, RequestCode.CommandType commandType, int defaultInterval) {
        this.extraName = extraName;
        this.commandType = commandType;
        this.defaultInterval = defaultInterval;
    }

    /** The setting's state, 1 on. */
    protected abstract int getState();

    /**
     * The interval, in minutes, put into the field when the screen opens.
     */
    protected abstract int getInterval();

    /** Keeps the state and interval the watch took. */
    protected abstract void saved(int state, int interval);

    /**
     * The SMS text for the switch; it gets the same state and interval as packet.
     */
    protected abstract String command(int state, int interval);

    protected abstract BasePacket packet(int state, int interval, ServiceRequest request);

    private void setState(final int state) {
        ServiceRequest request = new ServiceRequest(context, RequestCode.ModuleType.HEALTH, commandType);
        String text = intervalText.getText().toString();
        // An empty field falls back to defaultInterval; for the temperature screen, an empty field
        // sends 10 in both the command and the packet.
        final int interval = TextUtils.isEmpty(text) ? defaultInterval : Integer.parseInt(text);
        String command = command(state, interval);
        GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), packet(state, interval, request));
        // GAlHttp gets both the packet and the SMS command for the same state and interval.
        http.post(context, command, new GAlHttp.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // Any failure only shows a toast; the setting and the icon stay as they were.
                ToastUtils.show(context, getString(R.string.switch_failure));
            }

            @Override
            public void onSuccess(String content) {
                try {
                    if (1 == JsonParser.fromJson(content, CommonResponse.class).getState()) {
                        // saved runs before the icon changes, so the next tap reads the confirmed
                        // state through getState; after state 0 is confirmed, the next tap sends
                        // 1.
                        saved(state, interval);
                        switchIcon.setImageResource(1 == state ? R.drawable.switch_on : R.drawable.switch_off);
                    } else {
                        ToastUtils.show(context, getString(R.string.switch_failure));
                    }
                } catch (Exception e) {
                    ToastUtils.show(context, getString(R.string.switch_failure));
                }
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_set);
        // Unchecked cast: the extra must be of the type the subclass names as T.
        setting = (T) getIntent().getSerializableExtra(extraName);
        switchIcon = (ImageView) findViewById(R.id.health_set_switch);
        intervalText = (EditText) findViewById(R.id.health_set_interval);
        switchIcon.setImageResource(1 == getState() ? R.drawable.switch_on : R.drawable.switch_off);
        intervalText.setText(String.valueOf(getInterval()));
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored state, not from the icon; 1 becomes 0 and any other
                // value becomes 1.
                setState(1 == getState() ? 0 : 1);
            }
        });
    }
}
