/*
 * Lets the signed-in user change a password. The save handler checks three text fields and, if
 * they pass, sends the old and new password to one of two web-service methods, picked by the
 * stored login type. The activity registers itself as the listener, so onWebServiceReceive handles
 * the reply: on success it updates the saved password when login is remembered and closes the
 * screen.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.nht.R;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;

import java.util.HashMap;

public class Password extends Activity implements WebServiceListener {
	
	/**
	 * Holds the old password, the new password and its confirmation; all three are read trimmed,
	 * so leading and trailing spaces never count.
	 */
	private EditText editText_password, editText_newpassword, editText_newpassword2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);
		
		editText_password = (EditText) findViewById(R.id.editText_password);
		editText_newpassword = (EditText) findViewById(R.id.editText_newpassword);
		editText_newpassword2 = (EditText) findViewById(R.id.editText_newpassword2);
		
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editText_password.getText().toString().trim().length() == 0) {
					Toast.makeText(Password.this, R.string.old_password_cannot_be_empty, 3000).show();
					return;
				}
				if (editText_newpassword.getText().toString().trim().length() == 0) {
					Toast.makeText(Password.this, R.string.new_password_cannot_be_empty, 3000).show();
					return;
				}
				// Length is measured after trimming: "abc12" (5) is refused, while " abcdef "
				// trims to 6 and passes.
				if (editText_newpassword.getText().toString().trim().length() < 6) {
					Toast.makeText(Password.this, R.string.new_password_length_error, 3000).show();
					return;
				}
				// The confirmation must equal the trimmed new password exactly, case included.
				if (!editText_newpassword2.getText().toString().trim().equals(editText_newpassword.getText().toString().trim())) {
					Toast.makeText(Password.this, R.string.confirm_password_error, 3000).show();
					return;
				}
				
				// 提交
				if (AppData.GetInstance(Password.this).getLoginType() == 0) {
					// Login type 0 updates the user account by UserID; any other type updates the
					// selected device's password by DeviceID, using the same OldPass and NewPass
					// keys.
					WebService ws = new WebService(Password.this, 0, true, "UpdateUserPass");
					HashMap<String, Object> property = new HashMap<String, Object>();
					property.put("UserID", AppData.GetInstance(Password.this).getUserId());
					property.put("OldPass", editText_password.getText().toString().trim());
					property.put("NewPass", editText_newpassword.getText().toString().trim());
					// The listener is added before SyncGet so the reply reaches
					// onWebServiceReceive.
					ws.addWebServiceListener(Password.this);
					ws.SyncGet(property);
				} else {
					WebService ws = new WebService(Password.this, 0, true, "UpdateDevicePass");
					HashMap<String, Object> property = new HashMap<String, Object>();
					property.put("DeviceID", AppData.GetInstance(Password.this).getSelectedDevice());
					property.put("OldPass", editText_password.getText().toString().trim());
					property.put("NewPass", editText_newpassword.getText().toString().trim());
					ws.addWebServiceListener(Password.this);
					ws.SyncGet(property);
				}
			}
		});
	}

	@Override
	public void onWebServiceReceive(String methodName, int id, String str) {
		// The reply body is read as an integer, and only 1 counts as success; any other number
		// shows the failure toast and leaves the screen open for another try.
		if (Integer.parseInt(str) == 1) {
			// 修改成功
			if (AppData.GetInstance(this).getLoginRemember()) {
				// Stores the new password only when login was remembered, keeping the saved
				// credentials in step with the server.
				AppData.GetInstance(this).setUserPass(editText_newpassword.getText().toString().trim());
			}
			Toast.makeText(this, R.string.change_password_success, 3000).show();
			finish();
		} else {
			Toast.makeText(this, R.string.change_password_fail, 3000).show();
		}
	}

}
