/*
 * Offers two activations, each by opening the phone's SMS app with a prefilled message. Activating
 * the watch sends a command built from the typed phone and this phone's device id to the watch's
 * number. Activating the app sends the bare device id to a server SMS number that the stored
 * last-used value and a callback select in turn. The screen starts prefilled with the saved
 * account and its country code.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quamevia.commons.util.DeviceInfo;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ToastUtils;

/**
 * Activates the watch (an SMS to the watch with this phone's id) or this app (an SMS with this
 * phone's id to the server's SMS numbers, in turn).
 */
public class ActivateDeviceOrApp extends BaseSwipeBackActivity {

    private AppPreferences prefs = AppPreferences.getInstance();
    private EditText countryCodeInput;
    private EditText phoneInput;

    private void activateDevice() {
        String phone = phoneInput.getText().toString().trim();
        // With no watch number typed, a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, R.string.input_account_name_not_empty);
            return;
        }
        String command = CommandBuilder.FSXL(phone, DeviceInfo.getDeviceId(this));
        // The recipient is "+" plus the country code plus the phone: code 44 and phone 7000 give
        // "+447000".
        sendSms(command, "+" + countryCodeInput.getText().toString().trim() + phone);
    }

    private void activateApp() {
        // The last stored server number is passed in, and the value the callback reports is saved
        // back, so the next activation can go on from it.
        String serverNumber = DeviceInfo.getDeviceIdWithCallback(prefs.getLastSeverSmsNumber(), new DeviceInfo.ResultListener() {
            @Override
            public void onResult(int value) {
                prefs.setLastSeverSmsNumber(value);
            }
        });
        sendSms(DeviceInfo.getDeviceId(this), serverNumber);
    }

    private void sendSms(String body, String phoneNum) {
        // ACTION_SENDTO with an smsto: URI only opens a messaging app with the body filled in, and
        // the user still has to send it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
        intent.putExtra("sms_body", body);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_device_or_app);
        countryCodeInput = (EditText) findViewById(R.id.activate_country_code);
        phoneInput = (EditText) findViewById(R.id.activate_device_number);
        String account = prefs.getAccount();
        if (!TextUtils.isEmpty(account)) {
            phoneInput.setText(account);
            // The country code is stored as a setting keyed by the account, so a different account
            // does not prefill another account's code.
            String code = prefs.getSetting(account);
            if (!TextUtils.isEmpty(code)) {
                countryCodeInput.setText(code);
            }
        }
        findViewById(R.id.activate_device_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateDevice();
            }
        });
        findViewById(R.id.activate_app_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateApp();
            }
        });
    }
}
