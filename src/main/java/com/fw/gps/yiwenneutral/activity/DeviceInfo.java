/*
 * Shows the selected device's name, serial number, expiry time and type, read from Application's
 * device model, and lets the user rename it. The first press of the save button switches the name
 * into an edit field and swaps the button image. A second press sends UpdateDevice with the new
 * name, and a reply with state 0 closes the screen with RESULT_OK.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.nht.R;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends Activity implements WebService.WebServiceListener{

	private TextView textView_devicename,textView_devicesn,textView_deviceexpreid,textView_devicemodel;
	private EditText editText_devicename;

	/**
	 * False until the first save press; it decides whether that button enters edit mode or sends
	 * the update.
	 */
	private boolean isEdit;

	/**
	 * Request id passed to WebService and matched again in onWebServiceReceive.
	 */
	private final int _UpdateDevice=0;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deviceinfo);

		textView_devicename = (TextView) findViewById(R.id.textView_devicename);
		textView_devicesn = (TextView) findViewById(R.id.textView_devicesn);
		textView_deviceexpreid = (TextView) findViewById(R.id.textView_deviceexpreid);
		textView_devicemodel= (TextView) findViewById(R.id.textView_devicemodel);

		editText_devicename = (EditText) findViewById(R.id.editText_devicename);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceInfo.this.finish();
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isEdit) {
					editInit(textView_devicename, editText_devicename, Application.getmDeviceModel().name);
					textView_devicename.setVisibility(View.GONE);
					editText_devicename.setVisibility(View.VISIBLE);
					isEdit = true;
					findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
				}else{
					UpdateDevice();
				}

			}
		});
		editText_devicename.setVisibility(View.GONE);
		initData();
	}
	/**
	 * Swaps the text view for the edit field only when str is empty; with a non-empty name both
	 * views are left as they are.
	 */
	void editInit(TextView tv, EditText et, String str) {
		if (TextUtils.isEmpty(str)) {
			tv.setVisibility(View.GONE);
			et.setVisibility(View.VISIBLE);

		}
	}
	private void initData() {
		textView_devicename.setText(Application.getmDeviceModel().name);
		textView_devicesn.setText(Application.getmDeviceModel().sn);
		textView_deviceexpreid.setText(Application.getmDeviceModel().hireExpireTime);
		textView_devicemodel.setText(Application.getmDeviceModel().type);
		// The edit field starts with the current name, so the user edits it instead of retyping.
		editText_devicename.setText(Application.getmDeviceModel().name);
	}
    private void UpdateDevice() {
        // The name is trimmed, so a blank or spaces-only name gets a message and no request is
        // sent.
        String DeviceName = editText_devicename.getText().toString().trim();
        if (TextUtils.isEmpty(DeviceName)) {
            Toast.makeText(this, getString(R.string.devicename) + getString(R.string.no_null),3000).show();
        } else {
            WebService ws = new WebService(DeviceInfo.this, _UpdateDevice, (String) getResources().getText(R.string.loading), "UpdateDevice");
            HashMap<String, Object> property = new HashMap<String, Object>();
            property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
            property.put("DeviceName", DeviceName);
            // Only the name comes from the user; the other fields go out as empty strings.
            property.put("CarNum", "");
            property.put("PhoneNumbe", "");
            property.put("CarUserName", "");
            property.put("CellPhone", "");
            ws.addWebServiceListener(DeviceInfo.this);
            ws.SyncGet(property);
        }
    }

	@Override
	public void onWebServiceReceive(String WebServiceName, int WebServiceId,
			String WebData) {
		try {
			JSONObject json = new JSONObject(WebData);
			// State 0 closes the screen with RESULT_OK; any other state, or a reply without one,
			// keeps it open with a message.
			int state = json.getInt("state");
			if (WebServiceId == _UpdateDevice) {
				if (state == 0) {
					setResult(RESULT_OK);
					this.finish();
				} else {
					Toast.makeText(this, R.string.savefailed, 3000).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.savefailed, 3000).show();
		}

	}

}
