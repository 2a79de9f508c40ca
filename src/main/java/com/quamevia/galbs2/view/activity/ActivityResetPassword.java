/*
 * Sends the device a password-reset command by SMS. On open, it fills the phone field with the
 * current pupil's stored number, prefixed with "+" and a country code when preferences hold one
 * for that number. On confirm, it checks that the field is not empty and validates the number with
 * any leading "+" removed. It then opens an SMS composer, through ACTION_SENDTO, addressed to the
 * number as typed with the command text prefilled, and closes itself.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.InputValidator;

public class ActivityResetPassword extends BaseSwipeBackActivity {
    /**
     * Country codes are looked up in these preferences using the pupil's phone number as the key.
     */
    AppPreferences countryCodeHelper = AppPreferences.getInstance();
    private EditText phoneEditText;
    private Button confirmButton;
    private PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();

    private String phone = null;
    private String smsBody = null;

    /**
     * 发送短信
     *
     * @param phoneNumber 接收短信的号码
     */
    private void sendResetSms(String phoneNumber) {
        // The command text is rebuilt on each call and kept in fields together with the target
        // number.
        String body = CommandBuilder.CZMM();

        this.phone = phoneNumber;
        this.smsBody = body;

        // If either value is empty, no composer opens, but the confirm handler still finishes the
        // activity.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(smsBody)) {
            // The smsto: scheme routes the intent to an SMS app, and the "sms_body" extra prefills
            // the message text.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                    + phone));
            intent.putExtra("sms_body", smsBody);
            startActivity(intent);
        }
    }

    private void initViews() {
        phoneEditText = (EditText) this.findViewById(R.id.device_number_edittext);
        confirmButton = (Button) this.findViewById(R.id.reset_pwd_confirm_btn);

        PupilInfo pupilInfo = pupilInfoDao.getCurrPupil();
        if (null != pupilInfo) {
            String phone = pupilInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                // The key is the raw stored number, read before any prefix is added.
                String code = countryCodeHelper.getSetting(pupilInfo.getPhone());

                if (!TextUtils.isEmpty(code)) {
                    phone = "+" + code + phone;
                }

                phoneEditText.setText(phone);
                // The cursor is placed after the last character so the user can edit from the end.
                phoneEditText.setSelection(phone.length());
            }
        }
    }

    private void setupConfirmClick() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(ActivityResetPassword.this, getString(R.string.input_account_name_not_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                String checkedPhone = phone;
                // Only one leading "+" is stripped, and only for validation. For example,
                // "+4412345" is checked as "4412345" but sent as "+4412345". A lone "+" is kept as
                // it is.
                if (checkedPhone.startsWith("+") && checkedPhone.length() > 1) {
                    checkedPhone = checkedPhone.substring(1);
                }

                if (!InputValidator.getInstance().isValidAccount(checkedPhone)) {
                    Toast.makeText(ActivityResetPassword.this, getString(R.string.input_account_format_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                sendResetSms(phone);
                // The activity closes right after handing off to the SMS app, so it does not see
                // whether the message was sent.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initViews();
        setupConfirmClick();
    }
}
