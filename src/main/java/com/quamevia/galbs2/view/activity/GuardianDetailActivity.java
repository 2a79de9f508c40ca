/*
 * Shows one guardian's details from the intent and, when the checks in onCreate pass, offers to
 * delete that guardian. deleteGuardian first checks connectivity, then posts GUARDIAN_DELETE with
 * the guardian's phone as the key. On state 1 it shows a toast and closes the screen.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.message.FixedStringPacket;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 监护人详情: one guardian of the list (extra guardianDetail; guardianNum is the size of the
 * list). The main guardian may delete any other guardian here.
 */
public class GuardianDetailActivity extends BaseSwipeBackActivity {

	private static final String TAG = "GuardianDetailActivity";

	private GuardianEntity guardian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guardian_detail);

		guardian = (GuardianEntity) getIntent().getSerializableExtra(GuardianListActivity.guardianDetailKey);
		// Defaults to 0 when the extra is missing, and 0 fails the size check that shows the
		// delete button.
		int guardianNum = getIntent().getIntExtra(GuardianListActivity.guardianNumKey, 0);

		((TextView) findViewById(R.id.guardian_detail_nick_name)).setText(guardian.getNickName());
		((TextView) findViewById(R.id.guardian_detail_phone)).setText(guardian.getPhone());
		((TextView) findViewById(R.id.guardian_detail_cornet)).setText(guardian.getCornet());
		((TextView) findViewById(R.id.guardian_detail_time)).setText(guardian.getServerTime());
		// The main-guardian marker is visible only when isMain is 1.
		findViewById(R.id.guardian_detail_main).setVisibility(guardian.getIsMain() == 1 ? View.VISIBLE : View.GONE);

		View deleteButton = findViewById(R.id.delete_guardian_btn);
		// Only the main guardian deletes, never itself, and never the last guardian
		if (AppPreferences.getInstance().isMainGuardian() && guardian.getIsMain() != 1 && guardianNum > 1) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteGuardian();
				}
			});
		} else {
			deleteButton.setVisibility(View.GONE);
		}
	}

	private void deleteGuardian() {
		NetworkChecker networkChecker = new NetworkChecker(this);
		// Wi-Fi or mobile data must be connected; with neither, a toast is shown and no request is
		// made.
		if (!networkChecker.isWifiConnected() && !networkChecker.isMobileConnected()) {
			ToastUtils.show(this, getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}

		ServiceRequest request = new ServiceRequest(this, RequestCode.ModuleType.USER_MANAGER,
				RequestCode.CommandType.GUARDIAN_DELETE);
		// The server is told which guardian to delete by phone number, in a fixed string packet.
		byte[] bytes = new FixedStringPacket(guardian.getPhone(), request).getWriter().toByteArray();

		HttpHelper.post(this, getString(R.string.url_user_manager), new ByteArrayEntity(bytes), null,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Any exception while parsing or handling the reply is printed and
						// otherwise dropped, leaving the screen open with no message.
						try {
							CommonResponse response = JsonParser.fromJson(responseString, CommonResponse.class);
							if (response.getState() == 1) {
								ToastUtils.show(GuardianDetailActivity.this, R.string.delete_guardian_success);
								// The screen closes only after the server confirms the deletion.
								finish();
							} else {
								ErrorReporter.report(GuardianDetailActivity.this, TAG, response.getState());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Transport failures report NETWORK_FAILURE and keep the screen open.
						ErrorReporter.report(GuardianDetailActivity.this, TAG, ErrorReporter.NETWORK_FAILURE);
					}
				});
	}
}
