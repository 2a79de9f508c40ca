/*
 * Edits one phone entry of an anti-harassment whitelist group. The group and the entry arrive as
 * serializable intent extras and are used to pre-fill the name and phone fields. When the button
 * is pressed, the input is validated and a change request goes through
 * GroupsPhonesActivity.requestModifyPhone. If its handler reports success (what == 1), a what == 2
 * message with the new phone, old phone and name is posted to GroupsPhonesActivity.phonesHandler
 * and the screen closes. The order in onCreate matters: views must exist before the button
 * listener is set, and the extras must be read before the fields are filled.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.utils.IntervalTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;

public class ActivityModifyAntiHarassmentGroupPhone extends BaseSwipeBackActivity {
	private EditText phoneEdit;
	private EditText nameEdit;
	private Button modifyButton;

	private AppConfigration.JsonWhiteList jsonWhiteList;
	private AppConfigration.WhiteListPhones whiteListPhone;

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.ET_name);
		// The phone watcher gets 15, the same figure above which the click handler rejects a phone
		// number.
		nameEdit.addTextChangedListener(new IntervalTextWatcher(10, nameEdit, ActivityModifyAntiHarassmentGroupPhone.this));
		phoneEdit = (EditText) findViewById(R.id.ET_phone);
		phoneEdit.addTextChangedListener(new IntervalTextWatcher(15, phoneEdit,  ActivityModifyAntiHarassmentGroupPhone.this));
		modifyButton = (Button) findViewById(R.id.phone_modify_btn);
	}

	private void initModifyButton() {
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nameIsChange=0;
				int phoneIsChange=0;
				final String phone = phoneEdit.getText().toString();
				final String name = nameEdit.getText().toString();
				// The empty check does not trim, so a field holding only spaces passes.
				if (phone.equals("")||name.equals("")) {
					ToastUtils.show(context, context.getString(R.string.input_text_not_empty), 0);
					return;
				}
				if (!phone.equals(whiteListPhone.phone)) {
					phoneIsChange=1;
				} 
				if (!name.equals(whiteListPhone.name)) {
					nameIsChange=1;
				} 
				// The stored name and phone are compared as exact strings. Unchanged input is
				// refused before the length check runs, so that check only applies to an actual
				// edit.
				if ((phoneIsChange==0)&&(nameIsChange==0)) {
					ToastUtils.show(context, context.getString(R.string.input_content_no_modify), 0);
					return;
				} else {
                    // A 16-character number is rejected here; a 15-character one is accepted.
                    if(phone.length()>15)
                    {
					   ToastUtils.show(context, context.getString(R.string.input_phone_numberlenth_error), 0);
					   return;
                    }
					if ((phoneIsChange==1)||(nameIsChange==1)) {
						int modifyPhone;
	                     // The mode is 2 when only the name changed, and 1 whenever the phone
	                     // changed, whether or not the name changed too. For example, the same
	                     // phone with a new name gives 2.
	                     if(phoneIsChange==0)
	                     {
	                    	modifyPhone=2;
	                     }
	                     else
	                     {
	                    	 modifyPhone=1;
	                     }
	                     
	                     // Both the stored phone and the edited phone are passed, together with
	                     // the group title taken from the extras.
	                     GroupsPhonesActivity.requestModifyPhone(context,modifyPhone, 2, jsonWhiteList.title
								, whiteListPhone.phone, phone, name, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// Only what == 1 is treated as success; any other reply leaves
								// this screen open with the edits in place.
								if (msg.what == 1) {
									Message m = new Message();
									m.what = 2;
									Bundle bundle = new Bundle();
									bundle.putString("phone", phone);
									// whiteListPhone is never changed on this screen, so it still
									// holds the number from before the edit.
									bundle.putString("oldPhone", whiteListPhone.phone);
									bundle.putString("phoneName", name);
									m.setData(bundle);
									GroupsPhonesActivity.phonesHandler.sendMessage(m);
									finish();
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * The extra keys are defined on GroupsSetActivity, and whoever starts this screen must supply
	 * both objects.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		jsonWhiteList = (AppConfigration.JsonWhiteList) intent
				.getSerializableExtra(GroupsSetActivity.whiteListKey);
		whiteListPhone = (AppConfigration.WhiteListPhones) intent
				.getSerializableExtra(GroupsSetActivity.whiteListPhoneKey);
	}

	private void fillFields() {
		nameEdit.setText(whiteListPhone.name);
		phoneEdit.setText(whiteListPhone.phone);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_modify_antiharassment_groupphone);
		initViews();
		initModifyButton();
		readIntentExtras();
		fillFields();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
