/*
 * Collects a network name and an optional password, then hands them back to the calling screen as
 * an activity result. The header operation button confirms, and the check box switches the
 * password field between plain and masked text. Confirming checks the input first. If the name is
 * empty, or the password is non-empty but shorter than 8 characters once trimmed, a toast is shown
 * and the screen stays open.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.ToastUtils;

/**
 * 手动添加WiFi Activity
 */
public class ActivityManuallyAddWifi extends BaseSwipeBackActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	EditText wifiNameInput, passwordInput;
	CheckBox visiblePasswordCheck;

	private void initViews() {
		wifiNameInput = (EditText) findViewById(R.id.input_wifi_name);
		passwordInput = (EditText) findViewById(R.id.input_wifi_password);
		visiblePasswordCheck = (CheckBox) findViewById(R.id.visible_add_wifi_password);
		// The inherited header operation view is relabelled as the confirm button, and this
		// activity handles its clicks.
		operationView.setText(R.string.sure);

		visiblePasswordCheck.setOnCheckedChangeListener(this);
		operationView.setOnClickListener(this);
	}

	/**
	 * 监听checkBox选择事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {// 选中
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			passwordInput.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		// Changing the transformation method moves the cursor back to the start, so it is put at
		// the end of any existing text.
		String password = passwordInput.getText().toString();
		if (TextUtils.isEmpty(password)) {
			passwordInput.setSelection(0);
		} else {
			passwordInput.setSelection(password.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBar_operation:
			String wifiName = wifiNameInput.getText().toString();
			String password = passwordInput.getText().toString();
			if (TextUtils.isEmpty(wifiName)) {
				ToastUtils.show(ActivityManuallyAddWifi.this, getResources()
						.getString(R.string.wifi_name_is_null),
						2000);
				return;
			}
			// An empty password is allowed and skips this check. For example, "1234567" has length
			// 7 and is rejected, and "   " trims to length 0 and is also rejected.
			if (!TextUtils.isEmpty(password) && password.trim().length() < 8) {
				ToastUtils.show(ActivityManuallyAddWifi.this, getResources()
						.getString(R.string.wifi_password_unlawful),
						2000);
				return;
			}
			// The result is built on the launching intent, so any extras the caller put in come
			// back with the result.
			Intent intent = getIntent();
			intent.putExtra("wifi_name", wifiName.trim());
			// When no password is given, the "wifi_password" extra is left out entirely, so the
			// caller must treat its absence as an open network.
			if (!TextUtils.isEmpty(password)) {
				/* wifi有密码 */
				intent.putExtra("wifi_password", password);
			}
			// The result code is 2, not RESULT_OK, so the caller has to test for 2.
			setResult(2, intent);
			finish();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manually_add_wifi_layout);
		initViews();
	}

}
