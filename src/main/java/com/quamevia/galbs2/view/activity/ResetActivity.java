/*
 * Confirms and sends a reset request. onCreate switches the title to the guardian-clearing text
 * when the title_string extra is 2. The confirm button runs clearGuardians, which checks
 * connectivity and posts an EmptyMessage carrying the USER_MANAGER GUARDIAN_CLEAR request. A reply
 * with state 1 shows a toast and closes the screen.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 重置: asks before a reset and sends it. "title_string" names the reset; 2, from
 * GuardianListActivity, clears the watch's guardians.
 */
public class ResetActivity extends BaseSwipeBackActivity {

	private static final String TAG = "ResetActivity";

	private static final int CLEAR_GUARDIANS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);

		// A missing extra gives 0, which keeps the layout's default title.
		if (getIntent().getIntExtra("title_string", 0) == CLEAR_GUARDIANS) {
			setTitleRes(R.string.clear_guardians);
		}

		findViewById(R.id.reset_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearGuardians();
			}
		});
	}

	private void clearGuardians() {
		NetworkChecker networkChecker = new NetworkChecker(this);
		// With neither Wi-Fi nor mobile data, a toast is shown and nothing is sent.
		if (!networkChecker.isWifiConnected() && !networkChecker.isMobileConnected()) {
			ToastUtils.show(this, getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}

		ServiceRequest request = new ServiceRequest(this, RequestCode.ModuleType.USER_MANAGER,
				RequestCode.CommandType.GUARDIAN_CLEAR);
		// The serialized EmptyMessage bytes form the whole HTTP body posted to the user manager
		// URL.
		byte[] bytes = new EmptyMessage(request).getWriter().toByteArray();

		HttpHelper.post(this, getString(R.string.url_user_manager), new ByteArrayEntity(bytes), null,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							CommonResponse response = JsonParser.fromJson(responseString, CommonResponse.class);
							// Only state 1 counts as done and finishes the screen; any other state
							// goes to ErrorReporter, and the screen stays open for another try.
							if (response.getState() == 1) {
								ToastUtils.show(ResetActivity.this, R.string.clear_guardians_success);
								finish();
							} else {
								ErrorReporter.report(ResetActivity.this, TAG, response.getState());
							}
						} catch (Exception e) {
							// A reply that does not parse as a CommonResponse is only printed, and
							// the user sees nothing.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						ErrorReporter.report(ResetActivity.this, TAG, ErrorReporter.NETWORK_FAILURE);
					}
				});
	}
}
