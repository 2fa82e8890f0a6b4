/*
 * Shows the insurance details of the selected device, read from the shared device model, and lets
 * the user edit and submit them. The screen starts read-only: text views show each value and the
 * matching edit fields are hidden. The first press of the save button switches to edit mode,
 * reveals edit fields only for values that were empty, and enables the date-time pickers. The
 * second press checks all ten values and sends them as a SaveDeviceInsurance web request. A reply
 * with state 0 closes the screen with RESULT_OK, and any other reply keeps it open with a failure
 * message.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.nht.R;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity takes its own clicks and web replies, and isEdit splits every click into view mode
 * and edit mode.
 */
public class InsuranceInfo extends Activity implements View.OnClickListener,WebService.WebServiceListener {

	private TextView tv_bodily_injury_liability_casualties, tv_bodily_injury_liability_medical_care, 
					 tv_bodily_injury_liability_property, tv_driving_risk_casualties, 
					 tv_driving_risk_medical_care, tv_passenger_risk_casualties, 
					 tv_passenger_risk_medical_care, tv_steal_insurance, tv_activation_time, tv_deadline;
	private EditText et_bodily_injury_liability_casualties, et_bodily_injury_liability_medical_care, 
	 				 et_bodily_injury_liability_property, et_driving_risk_casualties, 
	 				 et_driving_risk_medical_care, et_passenger_risk_casualties, 
	 				 et_passenger_risk_medical_care, et_steal_insurance;
	/**
	 * False until the first save press; while false, the save button enters edit mode and taps on
	 * the two date rows are ignored.
	 */
	private boolean isEdit;
	/**
	 * Seeded with the current time; holds the last activation time parsed from the text view or
	 * picked in the dialogs, and gives the pickers their starting values.
	 */
	private Calendar activationCalendar = Calendar.getInstance(); 
	/**
	 * Same role as activationCalendar, for the deadline row.
	 */
	private Calendar deadlineCalendar = Calendar.getInstance(); 
	/**
	 * One pattern both parses the time text views and formats picked times back into them, so a
	 * picked time can be parsed again on the next tap.
	 */
	SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Passed to WebService as the request index and checked in onWebServiceReceive.
	 */
	private final int _SaveDeviceInsurance = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);  
	    // Must come before setContentView, because window features can't be requested once content
	    // is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.insurance_info);  
	    findViewById(R.id.button_back).setOnClickListener(this); 
	    findViewById(R.id.button_save).setOnClickListener(this); 
	    findViewById(R.id.rl_activation_time).setOnClickListener(this); 
	    findViewById(R.id.rl_deadline).setOnClickListener(this); 
	    
	    tv_bodily_injury_liability_casualties = (TextView)findViewById(R.id.tv_bodily_injury_liability_casualties);
	    tv_bodily_injury_liability_medical_care = (TextView)findViewById(R.id.tv_bodily_injury_liability_medical_care);
	    tv_bodily_injury_liability_property = (TextView)findViewById(R.id.tv_bodily_injury_liability_property);
	    tv_driving_risk_casualties = (TextView)findViewById(R.id.tv_driving_risk_casualties);
	    tv_driving_risk_medical_care = (TextView)findViewById(R.id.tv_driving_risk_medical_care);
	    tv_passenger_risk_casualties = (TextView)findViewById(R.id.tv_passenger_risk_casualties);
	    tv_passenger_risk_medical_care = (TextView)findViewById(R.id.tv_passenger_risk_medical_care);
	    tv_steal_insurance = (TextView)findViewById(R.id.tv_steal_insurance);
	    tv_activation_time = (TextView) findViewById(R.id.tv_activation_time);
	    tv_deadline = (TextView) findViewById(R.id.tv_deadline);
	    
	    et_bodily_injury_liability_casualties = (EditText)findViewById(R.id.et_bodily_injury_liability_casualties);
	    et_bodily_injury_liability_medical_care = (EditText)findViewById(R.id.et_bodily_injury_liability_medical_care);
	    et_bodily_injury_liability_property = (EditText)findViewById(R.id.et_bodily_injury_liability_property);
	    et_driving_risk_casualties = (EditText)findViewById(R.id.et_driving_risk_casualties);
	    et_driving_risk_medical_care = (EditText)findViewById(R.id.et_driving_risk_medical_care);
	    et_passenger_risk_casualties = (EditText)findViewById(R.id.et_passenger_risk_casualties);
	    et_passenger_risk_medical_care = (EditText)findViewById(R.id.et_passenger_risk_medical_care);
	    et_steal_insurance = (EditText)findViewById(R.id.et_steal_insurance);
	    // Edit fields start hidden; only editInit reveals them, and only for values that were
	    // empty.
	    et_bodily_injury_liability_casualties.setVisibility(View.GONE);
	    et_bodily_injury_liability_medical_care.setVisibility(View.GONE);
	    et_bodily_injury_liability_property.setVisibility(View.GONE);
	    et_driving_risk_casualties.setVisibility(View.GONE);
	    et_driving_risk_medical_care.setVisibility(View.GONE);
	    et_passenger_risk_casualties.setVisibility(View.GONE);
	    et_passenger_risk_medical_care.setVisibility(View.GONE);
	    et_steal_insurance.setVisibility(View.GONE);
	    
	    // Runs before initData fills the text views, so it parses whatever text the layout gives
	    // them; when that is empty, both calendars keep the current time.
	    try {
			if (!TextUtils.isEmpty(tv_activation_time.getText().toString())) {
				String time = tv_activation_time.getText().toString();
				Date date = sdfdate.parse(time);
				activationCalendar.setTime(date);
			}
			if (!TextUtils.isEmpty(tv_deadline.getText().toString())) {
				String time = tv_deadline.getText().toString();
				Date date = sdfdate.parse(time);
				deadlineCalendar.setTime(date);
			}
		} catch (ParseException e) {
			// A parse failure leaves the calendar at its previous value; the date rows parse the
			// text again when tapped.
			e.printStackTrace();
		}
	    initData();
	}
	
	/**
	 * Copies each device-model value into both its text view and its edit field, so a hidden edit
	 * field still holds the stored value, and SaveDeviceInsurance sends that value unchanged if
	 * the field is never shown.
	 */
	private void initData() {
		tv_bodily_injury_liability_casualties.setText(Application.getmDeviceModel().InsuranceDrive);
		tv_bodily_injury_liability_medical_care.setText(Application.getmDeviceModel().InsuranceDrive1);
		tv_bodily_injury_liability_property.setText(Application.getmDeviceModel().InsuranceDrive2);
		tv_driving_risk_casualties.setText(Application.getmDeviceModel().InsuranceHome);
		tv_driving_risk_medical_care.setText(Application.getmDeviceModel().InsuranceHome1);
		tv_passenger_risk_casualties.setText(Application.getmDeviceModel().InsuranceFamily);
		tv_passenger_risk_medical_care.setText(Application.getmDeviceModel().InsuranceFamily1);
		tv_steal_insurance.setText(Application.getmDeviceModel().InsuranceMoney);
		tv_activation_time.setText(Application.getmDeviceModel().InsuranceDate1);
		tv_deadline.setText(Application.getmDeviceModel().InsuranceDate2);
		
		et_bodily_injury_liability_casualties.setText(Application.getmDeviceModel().InsuranceDrive);
		et_bodily_injury_liability_medical_care.setText(Application.getmDeviceModel().InsuranceDrive1);
		et_bodily_injury_liability_property.setText(Application.getmDeviceModel().InsuranceDrive2);
		et_driving_risk_casualties.setText(Application.getmDeviceModel().InsuranceHome);
		et_driving_risk_medical_care.setText(Application.getmDeviceModel().InsuranceHome1);
		et_passenger_risk_casualties.setText(Application.getmDeviceModel().InsuranceFamily);
		et_passenger_risk_medical_care.setText(Application.getmDeviceModel().InsuranceFamily1);
		et_steal_insurance.setText(Application.getmDeviceModel().InsuranceMoney);
	}
	
	/**
	 * Swaps in the edit field only when the stored value is empty; a field with a value stays
	 * read-only, so with all eight values present only the two date rows can be changed.
	 */
	void editInit(TextView tv, EditText et, String defaultString) {
		if (TextUtils.isEmpty(defaultString)) {
			tv.setVisibility(View.GONE);
			et.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_save:
			// First press only switches to edit mode and breaks out; a later press reaches
			// SaveDeviceInsurance.
			if (!isEdit) {
				editInit(tv_bodily_injury_liability_casualties, et_bodily_injury_liability_casualties, Application.getmDeviceModel().InsuranceDrive);
				editInit(tv_bodily_injury_liability_medical_care, et_bodily_injury_liability_medical_care, Application.getmDeviceModel().InsuranceDrive1);
				editInit(tv_bodily_injury_liability_property, et_bodily_injury_liability_property, Application.getmDeviceModel().InsuranceDrive2);
				editInit(tv_driving_risk_casualties, et_driving_risk_casualties, Application.getmDeviceModel().InsuranceHome);
				editInit(tv_driving_risk_medical_care, et_driving_risk_medical_care, Application.getmDeviceModel().InsuranceHome1);
				editInit(tv_passenger_risk_casualties, et_passenger_risk_casualties, Application.getmDeviceModel().InsuranceFamily);
				editInit(tv_passenger_risk_medical_care, et_passenger_risk_medical_care, Application.getmDeviceModel().InsuranceFamily1);
				editInit(tv_steal_insurance, et_steal_insurance, Application.getmDeviceModel().InsuranceMoney);
				isEdit = true;
				// The new image marks that the next press saves.
				findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
				break;
			}
			SaveDeviceInsurance();
			break;
		case R.id.rl_deadline:
			// In view mode a tap on the deadline row does nothing.
			if (!isEdit) {
				break;
			}
			try {
				// Re-parses the shown text so the picker opens at it; dashes become slashes so
				// text with either separator fits the pattern, and on failure the picker opens at
				// the calendar's last value.
				String time = tv_deadline.getText().toString().replace("-", "/");
				Date date = sdfdate.parse(time);
				deadlineCalendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			// Date first, then time: the date listener writes year, month and day into the
			// calendar and opens the time picker. The text view changes only after a time is set,
			// so cancelling the time picker leaves the text as it was, though the calendar already
			// holds the new date.
			DatePickerDialog deadlineDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based like Calendar.MONTH, so monthOfYear goes in
					// directly.
					deadlineCalendar.set(Calendar.YEAR, year);
					deadlineCalendar.set(Calendar.MONTH, monthOfYear);
					deadlineCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					
					new TimePickerDialog(InsuranceInfo.this, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Seconds are not reset, so the seconds of the parsed time stay in the
							// formatted text.
							deadlineCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                			deadlineCalendar.set(Calendar.MINUTE, minute);
							tv_deadline.setText(sdfdate.format(deadlineCalendar.getTime()));
						}
					}, deadlineCalendar.get(Calendar.HOUR_OF_DAY), deadlineCalendar.get(Calendar.MINUTE), true).show();
				}
			}, deadlineCalendar.get(Calendar.YEAR), deadlineCalendar.get(Calendar.MONTH), deadlineCalendar.get(Calendar.DAY_OF_MONTH));
            deadlineDialog.show();
			break;
		case R.id.rl_activation_time:
			// Mirrors the deadline branch, using activationCalendar and tv_activation_time.
			if (!isEdit) {
				break;
			}
			try {
				String time = tv_activation_time.getText().toString().replace("-", "/");
				Date date = sdfdate.parse(time);
				activationCalendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					activationCalendar.set(Calendar.YEAR, year);
					activationCalendar.set(Calendar.MONTH, monthOfYear);
					activationCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					
					new TimePickerDialog(InsuranceInfo.this, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							activationCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                			activationCalendar.set(Calendar.MINUTE, minute);
							tv_activation_time.setText(sdfdate.format(activationCalendar.getTime()));
						}
					}, activationCalendar.get(Calendar.HOUR_OF_DAY), activationCalendar.get(Calendar.MINUTE), true).show();
				}
			}, activationCalendar.get(Calendar.YEAR), activationCalendar.get(Calendar.MONTH), activationCalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
			break;
		}
	}
	/**
	 * Reads the eight amounts from the edit fields and the two times from the text views, all
	 * trimmed. It stops at the first empty one with a toast naming that field, and otherwise posts
	 * all ten with the selected device ID.
	 */
	private void SaveDeviceInsurance() {
		String InsuranceDrive = et_bodily_injury_liability_casualties.getText().toString().trim();
    	String InsuranceDrive1 = et_bodily_injury_liability_medical_care.getText().toString().trim();
		String InsuranceDrive2 = et_bodily_injury_liability_property.getText().toString().trim();
		String InsuranceHome = et_driving_risk_casualties.getText().toString().trim();
		String InsuranceHome1 = et_driving_risk_medical_care.getText().toString().trim();
		String InsuranceFamily = et_passenger_risk_casualties.getText().toString().trim();
		String InsuranceFamily1 = et_passenger_risk_medical_care.getText().toString().trim();
		String InsuranceMoney = et_steal_insurance.getText().toString().trim();
		// The times come from the text views because the pickers write there; they have no edit
		// fields.
		String InsuranceDate1 = tv_activation_time.getText().toString().trim();
		String InsuranceDate2 = tv_deadline.getText().toString().trim();

    	// Checks run in screen order and return at the first empty value, so one message shows per
    	// press; with the first two fields empty, only the casualties field is named.
    	if(TextUtils.isEmpty(InsuranceDrive)){
    		Toast.makeText(this, 
    				getString(R.string.bodily_injury_liability_casualties)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}else if(TextUtils.isEmpty(InsuranceDrive1)){
    		Toast.makeText(this, 
    				getString(R.string.bodily_injury_liability_medical_care)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}else if(TextUtils.isEmpty(InsuranceDrive2)){
    		Toast.makeText(this, 
    				getString(R.string.bodily_injury_liability_property)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}else if(TextUtils.isEmpty(InsuranceHome)){
    		Toast.makeText(this, 
    				getString(R.string.driving_risk_casualties)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}else if(TextUtils.isEmpty(InsuranceHome1)){
    		Toast.makeText(this, 
    				getString(R.string.driving_risk_medical_care)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}else if(TextUtils.isEmpty(InsuranceFamily)){
    		Toast.makeText(this, 
    				getString(R.string.passenger_risk_casualties)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}else if(TextUtils.isEmpty(InsuranceFamily1)){
    		Toast.makeText(this, 
    				getString(R.string.passenger_risk_medical_care)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}else if(TextUtils.isEmpty(InsuranceMoney)){
    		Toast.makeText(this, 
    				getString(R.string.steal_insurance)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}else if(TextUtils.isEmpty(InsuranceDate1)){
    		Toast.makeText(this, 
    				getString(R.string.activation_time)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}else if(TextUtils.isEmpty(InsuranceDate2)){
    		Toast.makeText(this, 
    				getString(R.string.deadline)+ getString(R.string.no_null),3000 ).show();
    		return;
    	}

		// The index _SaveDeviceInsurance comes back in onWebServiceReceive to match the reply to
		// this request, and the loading text is handed to the WebService along with the method
		// name.
		WebService ws = new WebService(
				InsuranceInfo.this, 
				_SaveDeviceInsurance, 
				(String) getResources().getText(R.string.loading), 
				"SaveDeviceInsurance");
    	
    	HashMap<String, Object> property = new HashMap<String, Object>();
    	// DeviceID is the device currently selected in AppData; the other keys carry the ten
    	// values under the model's field names.
    	property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("InsuranceDrive", InsuranceDrive);
		property.put("InsuranceDrive1", InsuranceDrive1);
		property.put("InsuranceDrive2", InsuranceDrive2);
		property.put("InsuranceHome", InsuranceHome);
		property.put("InsuranceHome1", InsuranceHome1);
		property.put("InsuranceFamily", InsuranceFamily);
		property.put("InsuranceFamily1", InsuranceFamily1);
		property.put("InsuranceMoney", InsuranceMoney);
		property.put("InsuranceDate1", InsuranceDate1);
		property.put("InsuranceDate2", InsuranceDate2);

    	// The listener is registered before SyncGet so the reply reaches onWebServiceReceive.
    	ws.addWebServiceListener(this);
    	ws.SyncGet(property);
	}
	@Override
	public void onWebServiceReceive(String methodName, int webServiceIndex,
			String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			// A reply without a numeric "state" throws here and shows the save as failed.
			int state = jsonObj.getInt("state");
			// Only replies to the save request are handled; other indices are ignored.
			if(webServiceIndex == _SaveDeviceInsurance){
				// State 0 means success: the caller gets RESULT_OK and the screen closes, while
				// any other state keeps the edits on screen for another try.
				if (state == 0)
	    		{
					setResult(Activity.RESULT_OK);
					finish();
	    		}
	    		else
	    		{
	    			Toast.makeText(this, R.string.savefailed,3000).show();
	    		}
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON is also reported as a failed save.
			e.printStackTrace();
			Toast.makeText(this, R.string.savefailed,3000).show();
		}
	}
}
