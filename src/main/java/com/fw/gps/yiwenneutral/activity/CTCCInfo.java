/*
 * Shows the selected device's SIM details (phone number, card number, SIMPay package, opening and
 * end times) from the shared device model, and lets the user fill them in and save them. The
 * screen starts read-only. The first press of the save button swaps each empty field's text view
 * for its editor and unlocks the date-time pickers; the second press validates the fields and
 * sends SaveDeviceSim. isEdit carries that mode between clicks, and the two Calendar fields hold
 * the picker state for the two times. A server state of 0 returns RESULT_OK to the caller and
 * closes the screen.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CTCCInfo extends Activity implements View.OnClickListener, WebService.WebServiceListener {
    private TextView tv_devicephone;
    private TextView tv_card_set_no;
    private TextView tv_select_package;
    private TextView tv_opening_time;
    private TextView tv_deadline;
    private EditText et_devicephone;
    private EditText et_card_set_no;
    private RadioGroup rg_select_package;
    /**
     * False until the first save press; it gates the pickers and decides whether the next save
     * press switches mode or submits.
     */
    private boolean isEdit;
    /**
     * Both calendars start at the current time. Each is overwritten from the displayed text
     * whenever its picker opens, and keeps its old value if that text does not parse.
     */
    private Calendar openTimeCalendar = Calendar.getInstance();
    private Calendar deadlineCalendar = Calendar.getInstance();
    /**
     * Parsing the displayed times and writing picked ones both use this pattern, so a picked value
     * parses again the next time its picker opens.
     */
    SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ctcc_info);

        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
        findViewById(R.id.rl_opening_time).setOnClickListener(this);
        findViewById(R.id.rl_deadline).setOnClickListener(this);
        tv_devicephone = (TextView) findViewById(R.id.tv_devicephone);
        tv_card_set_no = (TextView) findViewById(R.id.tv_card_set_no);
        tv_select_package = (TextView) findViewById(R.id.tv_select_package);
        tv_opening_time = (TextView) findViewById(R.id.tv_opening_time);
        tv_deadline = (TextView) findViewById(R.id.tv_deadline);
        et_devicephone = (EditText) findViewById(R.id.et_devicephone);
        et_card_set_no = (EditText) findViewById(R.id.et_card_set_no);
        rg_select_package = (RadioGroup) findViewById(R.id.rg_select_package);
        // Editors start hidden; only editInit reveals them, and only for fields with no stored
        // value.
        et_devicephone.setVisibility(View.GONE);
        et_card_set_no.setVisibility(View.GONE);
        rg_select_package.setVisibility(View.GONE);
        initData();
    }

    private void initData() {
        tv_devicephone.setText(Application.getmDeviceModel().phone);
        tv_card_set_no.setText(Application.getmDeviceModel().PhoneCard);
        // The package text view shows the name that SIMPayName maps to the current SIMPay key.
        tv_select_package.setText(Application.getmDeviceModel().SIMPayName.get(Application.getmDeviceModel().SIMPay));
        tv_opening_time.setText(Application.getmDeviceModel().SIMStart);
        tv_deadline.setText(Application.getmDeviceModel().SIMEnd);
        // Editors are prefilled with the stored values. SaveDeviceSim always reads the editors, so
        // it still sends the existing phone and card numbers when their editors stay hidden.
        et_devicephone.setText(Application.getmDeviceModel().phone);
        et_card_set_no.setText(Application.getmDeviceModel().PhoneCard);
        // Builds one radio button per package entry, using the key as the view id so
        // getCheckedRadioButtonId later yields that key; a key that is not an integer string
        // throws NumberFormatException. The button whose key equals the current SIMPay starts
        // checked.
        Iterator<Map.Entry<String, String>> entries = Application.getmDeviceModel().SIMPayName.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String name = entry.getValue();
            RadioButton rbtn = new RadioButton(this);
            rbtn.setId(Integer.valueOf(entry.getKey()));
            rbtn.setText(name);
            if (Application.getmDeviceModel().SIMPay.equals(entry.getKey())) {
                rbtn.setChecked(true);
            }
            rg_select_package.addView(rbtn);
        }
    }

    /**
     * Swaps the text view for its editor only when the stored value is empty. A non-empty value
     * stays read-only, so only missing details can be typed in.
     */
    void editInit(TextView tv, View et, String str) {
        if (TextUtils.isEmpty(str)) {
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
            if (!isEdit) {
                editInit(tv_devicephone, et_devicephone, Application.getmDeviceModel().phone);
                editInit(tv_card_set_no, et_card_set_no, Application.getmDeviceModel().PhoneCard);
                // The package check uses the SIMPay key, not its display name.
                editInit(tv_select_package, rg_select_package, Application.getmDeviceModel().SIMPay);
                // Edit mode is entered even when no field was swapped, because the two times stay
                // editable through the pickers, which check only isEdit.
                isEdit = true;
                findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
            } else {
                SaveDeviceSim();
            }
            break;
        case R.id.rl_opening_time:
            if (isEdit) {
                try {
                    // Stored times may use dashes; replacing them with slashes lets the yyyy/MM/dd
                    // pattern parse them. On ParseException the calendar keeps its previous value
                    // and the picker opens there.
                    String dateStr = tv_opening_time.getText().toString().replace("-", "/");
                    Date date = sdfdate.parse(dateStr);
                    openTimeCalendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Picking runs in two steps. The date dialog writes year, month and day, then
                // opens a 24-hour time dialog that writes hour and minute and only then updates
                // the text. If the time step is cancelled, the text stays unchanged although the
                // calendar already holds the new date. Seconds are never set and carry over from
                // the parsed value.
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        openTimeCalendar.set(Calendar.YEAR, year);
                        openTimeCalendar.set(Calendar.MONTH, monthOfYear);
                        openTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        TimePickerDialog timeDialog = new TimePickerDialog(CTCCInfo.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                openTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                openTimeCalendar.set(Calendar.MINUTE, minute);
                                tv_opening_time.setText(sdfdate.format(openTimeCalendar.getTime()));
                            }

                        }, openTimeCalendar.get(Calendar.HOUR_OF_DAY), openTimeCalendar.get(Calendar.MINUTE), true);
                        timeDialog.show();
                    }
                }, openTimeCalendar.get(Calendar.YEAR), openTimeCalendar.get(Calendar.MONTH), openTimeCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
            break;
        case R.id.rl_deadline:
            if (isEdit) {
                try {
                    // Same parse-then-pick flow as the opening time, applied to deadlineCalendar
                    // and tv_deadline.
                    String dateStr = tv_deadline.getText().toString().replace("-", "/");
                    Date date = sdfdate.parse(dateStr);
                    deadlineCalendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DatePickerDialog deadlineDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        deadlineCalendar.set(Calendar.YEAR, year);
                        deadlineCalendar.set(Calendar.MONTH, monthOfYear);
                        deadlineCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        TimePickerDialog timeDialog = new TimePickerDialog(CTCCInfo.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                deadlineCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                deadlineCalendar.set(Calendar.MINUTE, minute);
                                tv_deadline.setText(sdfdate.format(deadlineCalendar.getTime()));
                            }

                        }, deadlineCalendar.get(Calendar.HOUR_OF_DAY), deadlineCalendar.get(Calendar.MINUTE), true);
                        timeDialog.show();
                    }
                }, deadlineCalendar.get(Calendar.YEAR), deadlineCalendar.get(Calendar.MONTH), deadlineCalendar.get(Calendar.DAY_OF_MONTH));
                deadlineDialog.show();
            }
            break;
        default:
            break;
        }
    }
    /************* 保存 ****************/
    private final int _SaveDeviceSim = 0;
    private void SaveDeviceSim() {
        String PhoneNum = et_devicephone.getText().toString().trim(); // 手机号码
        String PhoneCard = et_card_set_no.getText().toString().trim(); // SIM卡号
        String SIMStart = tv_opening_time.getText().toString().trim(); // 开卡时间
        String SIMEnd = tv_deadline.getText().toString().trim(); // 截至时间
        // Checks run in the order phone, card, opening time, end time. The first empty one shows
        // its message and nothing is sent; a time is empty when it was stored empty and never
        // picked.
        if (TextUtils.isEmpty(PhoneNum)) {
            Toast.makeText(CTCCInfo.this, getString(R.string.drivig_carefree_insurance) + getString(R.string.no_null), 3000).show();
        } else if (TextUtils.isEmpty(PhoneCard)) {
            Toast.makeText(CTCCInfo.this, getString(R.string.live_carefree_insurance) + getString(R.string.no_null), 3000).show();
        } else if (TextUtils.isEmpty(SIMStart)) {
            Toast.makeText(CTCCInfo.this, getString(R.string.property_insurance) + getString(R.string.no_null), 3000).show();
        } else if (TextUtils.isEmpty(SIMEnd)) {
            Toast.makeText(CTCCInfo.this, getString(R.string.steal_insurance) + getString(R.string.no_null), 3000).show();
        } else {
            WebService ws = new WebService(this, _SaveDeviceSim, (String) this.getResources().getText(R.string.loading), "SaveDeviceSim");
            HashMap<String, Object> property = new HashMap<String, Object>();
            property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
            property.put("PhoneNum", PhoneNum);
            property.put("PhoneCard", PhoneCard);
            // SIMPay is the checked button's id, which initData set to the package key; with no
            // button checked, RadioGroup returns -1.
            property.put("SIMPay", rg_select_package.getCheckedRadioButtonId());
            property.put("SIMStart", SIMStart);
            property.put("SIMEnd", SIMEnd);
            ws.addWebServiceListener(this);
            ws.SyncGet(property);
        }

    }

    @Override
    public void onWebServiceReceive(String method, int id, String result) {
        try {
            JSONObject jo = new JSONObject(result);
            int state = jo.getInt("state");
            // Replies carrying another id are ignored. A JSON error shows the save-failed toast
            // and keeps the screen open for another try.
            if (id == _SaveDeviceSim) {
                if (state == 0) {
                    setResult(RESULT_OK);
                    finish();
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
