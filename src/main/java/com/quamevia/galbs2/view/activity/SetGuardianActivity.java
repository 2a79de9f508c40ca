/*
 * Validates a new guardian and posts it. addGuardian trims both fields and stops with a toast on
 * an empty phone, on a phone already in guardian_list, or when there is no network. Otherwise it
 * posts a ContactMessage with GUARDIAN_ADD to the user manager URL, and state 1 shows success and
 * finishes. The nickname may be empty; only the phone is required.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.message.ContactMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.ToastUtils;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 添加监护人: the main guardian adds a guardian by phone number and nickname. Started by
 * GuardianListActivity with the current guardians under "guardian_list" (null before its first
 * refresh).
 */
public class SetGuardianActivity extends BaseSwipeBackActivity {

	private static final String TAG = "SetGuardianActivity";

	private EditText nickNameEdit;
	private EditText phoneEdit;

	private List<GuardianEntity> guardians;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_guardian);

		// The list is kept as given; when it is null, isGuardian returns false for every phone, so
		// no duplicate check happens on the device.
		guardians = (List<GuardianEntity>) getIntent().getSerializableExtra("guardian_list");

		nickNameEdit = (EditText) findViewById(R.id.guardian_nick_name_input);
		phoneEdit = (EditText) findViewById(R.id.guardian_phone_input);
		findViewById(R.id.add_guardian_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGuardian();
			}
		});
	}

	/**
	 * Uses an exact string match against each guardian's phone, so differently formatted numbers
	 * such as '12 34' and '1234' count as different, and a guardian with a null phone never
	 * matches.
	 */
	private boolean isGuardian(String phone) {
		if (guardians != null) {
			for (GuardianEntity guardian : guardians) {
				if (phone.equals(guardian.getPhone())) {
					return true;
				}
			}
		}
		return false;
	}

	private void addGuardian() {
		String nickName = nickNameEdit.getText().toString().trim();
		// Input is trimmed so that surrounding spaces neither count as input nor defeat the
		// duplicate check.
		String phone = phoneEdit.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, R.string.guardian_phone_is_null);
			return;
		}
		if (isGuardian(phone)) {
			ToastUtils.show(this, R.string.guardian_already_added);
			return;
		}

		// Connectivity is checked after local validation, so input errors still show while
		// offline.
		NetworkChecker networkChecker = new NetworkChecker(this);
		if (!networkChecker.isWifiConnected() && !networkChecker.isMobileConnected()) {
			ToastUtils.show(this, getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}

		ServiceRequest request = new ServiceRequest(this, RequestCode.ModuleType.USER_MANAGER,
				RequestCode.CommandType.GUARDIAN_ADD);
		// type 0: the guardian added is never the main one
		byte[] bytes = new ContactMessage(0, nickName, phone, request).getWriter().toByteArray();

		HttpHelper.post(this, getString(R.string.url_user_manager), new ByteArrayEntity(bytes), null,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							CommonResponse response = JsonParser.fromJson(responseString, CommonResponse.class);
							// Only state 1 finishes the screen; on any other state the fields keep
							// their text for a retry.
							if (response.getState() == 1) {
								ToastUtils.show(SetGuardianActivity.this, R.string.add_guardian_success);
								finish();
							} else {
								ErrorReporter.report(SetGuardianActivity.this, TAG, response.getState());
							}
						} catch (Exception e) {
							// An unparsable reply is only printed, and the screen stays open with
							// no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Any HTTP or connection failure is reported as NETWORK_FAILURE, whatever
						// the status code.
						ErrorReporter.report(SetGuardianActivity.this, TAG, ErrorReporter.NETWORK_FAILURE);
					}
				});
	}
}
