/*
 * Sets a new password for the stored account. The confirm button runs changePassword, which checks
 * the two fields locally, then posts the account and new password as a reset-password request to
 * the user-manager URL. On state 1 it stores the password and two flags in AppPreferences, then
 * opens Main as a fresh task. Any other state, or a network failure, goes to ErrorReporter and the
 * screen stays open for another try.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.GeneralResponse;
import com.quamevia.galbs2.message.EncodedNameMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Changes the password of an account whose password was never changed (the log-in's isEdit == 0):
 * the new password goes to the server under the old one, then the user is logged in to Main.
 */
public class activity_mod_pwd extends BaseSwipeBackActivity {
    /**
     * Tag that ErrorReporter receives, so reports name this screen.
     */
    private static final String TAG = activity_mod_pwd.class.getSimpleName();

    /**
     * Preferences singleton; it supplies the account name, and is written only after the server
     * accepts the change.
     */
    private AppPreferences prefs = AppPreferences.getInstance();
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    private void changePassword() {
        // Final so the response callback can store exactly the password that was sent.
        final String password = newPasswordInput.getText().toString();
        // The empty check comes first, so an empty pair never reaches the comparison or the
        // server.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, R.string.input_password_not_empty);
            return;
        }
        // Exact comparison, case and spaces included; nothing is trimmed.
        if (!password.equals(confirmPasswordInput.getText().toString())) {
            ToastUtils.show(this, R.string.mod_pwd_not_same);
            return;
        }
        ServiceRequest request = new ServiceRequest(this, RequestCode.ModuleType.USER_MANAGER, RequestCode.CommandType.RESET_PASSWORD);
        // The account comes from stored preferences, not from any field on this screen.
        EncodedNameMessage message = new EncodedNameMessage(prefs.getAccount(), password, request);
        ByteArrayEntity entity = new ByteArrayEntity(message.getWriter().toByteArray());
        HttpHelper.post(this, getString(R.string.url_user_manager), entity, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GeneralResponse response = JsonParser.fromJson(responseString, GeneralResponse.class);
                if (response.getState() == 1) {
                    // Password, reset flag and logged-in flag are written in one commit, so the
                    // next start sees all three together.
                    prefs.setPassword(password).setHasResetPwd(true).setLoggedIn(true).commit();
                    Intent intent = new Intent(activity_mod_pwd.this, Main.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from Main cannot
                    // return to this screen or the ones before it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    ErrorReporter.report(activity_mod_pwd.this, TAG, response.getState());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ErrorReporter.report(activity_mod_pwd.this, TAG, ErrorReporter.NETWORK_FAILURE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pwd);
        newPasswordInput = (EditText) findViewById(R.id.mod_pwd_new_edittext);
        confirmPasswordInput = (EditText) findViewById(R.id.mod_pwd_confirm_edittext);
        Button confirmButton = (Button) findViewById(R.id.mod_pwd_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }
}
