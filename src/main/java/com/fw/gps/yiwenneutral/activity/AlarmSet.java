/*
 * Lets the user switch individual device alarm types and the local alert, sound and vibration
 * options. Each change is sent to the server's SetWarn call and cached locally only once the
 * server accepts it. onCreate fills thirteen check boxes from AppData and only then attaches this
 * activity as their listener, so each later toggle runs onCheckedChanged, which enforces the alert
 * dependency and calls save. save builds a dash-joined 0/1 string from the boxes. On state 0,
 * onWebServiceReceive rebuilds the same string and stores it, plus a four-character summary and
 * three alert booleans.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fw.gps.nht.R;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSet extends Activity implements CompoundButton.OnCheckedChangeListener, WebService.WebServiceListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarmset);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkBox_alarmVibration = (CheckBox) findViewById(R.id.checkBox_alarmVibration);
        checkBox_alarmOffline = (CheckBox) findViewById(R.id.checkBox_alarmOffline);
        checkBox_alarmSOS = (CheckBox) findViewById(R.id.checkBox_alarmSOS);
        checkBox_alarmLowPower = (CheckBox) findViewById(R.id.checkBox_alarmLowPower);
        checkBox_alarmDisPower = (CheckBox) findViewById(R.id.checkBox_alarmDisPower);
        checkBox_alarmZoneIn = (CheckBox) findViewById(R.id.checkBox_alarmZoneIn);
        checkBox_alarmZoneOut = (CheckBox) findViewById(R.id.checkBox_alarmZoneOut);
        checkBox_alarmExpire = (CheckBox) findViewById(R.id.checkBox_alarmExpire);
        checkBox_alarmSpeeding = (CheckBox) findViewById(R.id.checkBox_alarmSpeeding);
        checkBox_alarmDisplacement = (CheckBox) findViewById(R.id.checkBox_alarmDisplacement);

        // The cached value must hold at least 13 dash-separated integers, in the order save writes
        // them. Fields 0 to 2 are not read here, because the alert, sound and vibration boxes come
        // from their own AppData flags below. Fewer fields throw ArrayIndexOutOfBoundsException
        // and a non-numeric field throws NumberFormatException, either of which aborts onCreate.
        String[] warnArray = AppData.GetInstance(this).getAlarmSet2().split("-");
        checkBox_alarmSOS.setChecked(Integer.parseInt(warnArray[3])==1);
        checkBox_alarmOffline.setChecked(Integer.parseInt(warnArray[4])==1);
        checkBox_alarmLowPower.setChecked(Integer.parseInt(warnArray[5])==1);
        checkBox_alarmZoneIn.setChecked(Integer.parseInt(warnArray[6])==1);
        checkBox_alarmZoneOut.setChecked(Integer.parseInt(warnArray[7])==1);
        checkBox_alarmDisPower.setChecked(Integer.parseInt(warnArray[8])==1);
        checkBox_alarmExpire.setChecked(Integer.parseInt(warnArray[9])==1);
        checkBox_alarmVibration.setChecked(Integer.parseInt(warnArray[10])==1);
        // Speeding reads field 12 and displacement field 11, matching save, which writes
        // displacement before speeding.
        checkBox_alarmSpeeding.setChecked(Integer.parseInt(warnArray[12])==1);
        checkBox_alarmDisplacement.setChecked(Integer.parseInt(warnArray[11])==1);

        checkBox_alarmAlert = (CheckBox) findViewById(R.id.checkBox_alarmAlert);
        checkBox_alertSound = (CheckBox) findViewById(R.id.checkBox_alertSound);
        checkBox_alertVibration = (CheckBox) findViewById(R.id.checkBox_alertVibration);
        checkBox_alarmAlert.setChecked(AppData.GetInstance(this).getAlarmAlert());
        checkBox_alertSound.setChecked(AppData.GetInstance(this).getAlertSound());
        checkBox_alertVibration.setChecked(AppData.GetInstance(this).getAlertVibration());
        // Sound and vibration only apply while the master alert is on: when it is off they are
        // forced off and greyed out, even if their own stored flags were true.
        if(!checkBox_alarmAlert.isChecked()){
            checkBox_alertSound.setChecked(false);
            checkBox_alertVibration.setChecked(false);
            checkBox_alertSound.setEnabled(false);
            checkBox_alertVibration.setEnabled(false);
        }

        // Listeners are attached only after every box holds its stored state, so the setChecked
        // calls above do not trigger save.
        checkBox_alarmSOS.setOnCheckedChangeListener(this);
        checkBox_alarmOffline.setOnCheckedChangeListener(this);
        checkBox_alarmLowPower.setOnCheckedChangeListener(this);
        checkBox_alarmZoneIn.setOnCheckedChangeListener(this);
        checkBox_alarmZoneOut.setOnCheckedChangeListener(this);
        checkBox_alarmDisPower.setOnCheckedChangeListener(this);
        checkBox_alarmExpire.setOnCheckedChangeListener(this);
        checkBox_alarmVibration.setOnCheckedChangeListener(this);
        checkBox_alarmSpeeding.setOnCheckedChangeListener(this);
        checkBox_alarmDisplacement.setOnCheckedChangeListener(this);

        checkBox_alarmAlert.setOnCheckedChangeListener(this);
        checkBox_alertSound.setOnCheckedChangeListener(this);
        checkBox_alertVibration.setOnCheckedChangeListener(this);
    }

    /**
     * One box per alarm type or alert option, all bound in onCreate; both save and
     * onWebServiceReceive build their values from the boxes' current checked state.
     */
    CheckBox checkBox_alarmVibration;
    CheckBox checkBox_alarmOffline;
    CheckBox checkBox_alarmSOS;
    CheckBox checkBox_alarmLowPower;
    CheckBox checkBox_alarmDisPower;
    CheckBox checkBox_alarmZoneIn;
    CheckBox checkBox_alarmZoneOut;
    CheckBox checkBox_alarmExpire;
    CheckBox checkBox_alarmSpeeding;
    CheckBox checkBox_alarmDisplacement;
    CheckBox checkBox_alarmAlert;
    CheckBox checkBox_alertSound;
    CheckBox checkBox_alertVibration;

    /**
     * Runs for any of the thirteen boxes without looking at which one changed. It re-applies the
     * alert dependency, clearing and disabling sound and vibration when the alert is off and
     * re-enabling them when it is on, then sends the whole setting set again rather than the
     * single change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(!checkBox_alarmAlert.isChecked()){
            checkBox_alertSound.setChecked(false);
            checkBox_alertVibration.setChecked(false);
            checkBox_alertSound.setEnabled(false);
            checkBox_alertVibration.setEnabled(false);
        }else{
            checkBox_alertSound.setEnabled(true);
            checkBox_alertVibration.setEnabled(true);
        }
        save();
    }
    private void save()
    {
        // The request id 1 is passed here, but onWebServiceReceive does not check the id, so every
        // reply reaching this activity is handled as the SetWarn result.
        WebService ws = new WebService(this, 1, false, "SetWarn");
        HashMap<String, Object> property = new HashMap<String, Object>();
        // Login type 0 sends the user id; any other type sends the selected device id, with the
        // type itself passed as TypeID.
        if(AppData.GetInstance(this).getLoginType()==0){
            property.put("ID", AppData.GetInstance(this).getUserId());
        }else{
            property.put("ID", AppData.GetInstance(this).getSelectedDevice());
        }
        property.put("TypeID", AppData.GetInstance(this).getLoginType());
        // Thirteen fields in fixed order: alert, sound, vibration, SOS, Offline, LowPower, ZoneIn,
        // ZoneOut, DisPower, Expire, alarmVibration, Displacement, Speeding. For example, only
        // alert and SOS checked gives 1-0-0-1-0-0-0-0-0-0-0-0-0.
        property.put("WarnStr",
                (checkBox_alarmAlert.isChecked()?"1":"0")+"-"+
                        (checkBox_alertSound.isChecked()?"1":"0")+"-"+
                        (checkBox_alertVibration.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmSOS.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmOffline.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmLowPower.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmZoneIn.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmZoneOut.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmDisPower.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmExpire.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmVibration.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmDisplacement.isChecked()?"1":"0")+"-"+
                        (checkBox_alarmSpeeding.isChecked()?"1":"0"));
        ws.addWebServiceListener(this);
        ws.SyncGet(property);
    }

    @Override
    public void onWebServiceReceive(String method, int id, String result) {
        try {
            // A non-JSON reply or a missing state key lands in the catch and shows the same error
            // toast as a non-zero state; nothing is cached in either case.
            JSONObject jo = new JSONObject(result);
            int state = jo.getInt("state");
            if(state==0){
                // Cached only after the server reports state 0, in the same layout onCreate
                // parses, so the next visit reopens with the accepted values.
                AppData.GetInstance(this).setAlarmSet2(
                        (checkBox_alarmAlert.isChecked()?"1":"0")+"-"+
                                (checkBox_alertSound.isChecked()?"1":"0")+"-"+
                                (checkBox_alertVibration.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmSOS.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmOffline.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmLowPower.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmZoneIn.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmZoneOut.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmDisPower.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmExpire.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmVibration.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmDisplacement.isChecked()?"1":"0")+"-"+
                                (checkBox_alarmSpeeding.isChecked()?"1":"0")
                );
                // Four characters with inverted meaning, 0 when the box is checked, in the order
                // vibration, offline, displacement, speeding. For example, only vibration and
                // speeding checked gives 0110.
                AppData.GetInstance(this).setAlarmSet(
                        (checkBox_alarmVibration.isChecked()?"0":"1")+
                        (checkBox_alarmOffline.isChecked()?"0":"1")+
                        (checkBox_alarmDisplacement.isChecked()?"0":"1")+
                        (checkBox_alarmSpeeding.isChecked()?"0":"1")
                );
                AppData.GetInstance(this).setAlarmAlert(checkBox_alarmAlert.isChecked());
                AppData.GetInstance(this).setAlertSound(checkBox_alertSound.isChecked());
                AppData.GetInstance(this).setAlertVibration(checkBox_alertVibration.isChecked());
                Toast.makeText(this, R.string.saveSucess, 3000).show();
            } else {
                Toast.makeText(this, R.string.getdataerror, 3000).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.getdataerror, 3000).show();
        }
    }

}
