/*
 * Shows and edits the owner details and two document photos of the device model held by
 * Application. Fields start as read-only text. The first save press enters edit mode, where only
 * empty fields get an edit box; the second press validates and posts everything to the
 * SaveDevicePerson web method. In edit mode, tapping a photo slot that has no stored image opens a
 * camera or album dialog, and the result goes through the system crop screen before being stored
 * hex-encoded. Edit state, photo file names and ivIndex survive recreation through the instance
 * state bundle.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.nht.R;
import com.fw.gps.util.AnimateFirstDisplayListener;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.ImageAdjust;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfo extends Activity implements OnClickListener, WebServiceListener {
	private TextView tv_name, tv_driving_license, tv_drivers_license, tv_identity_card, tv_home_address, tv_telephone_number;
	private EditText et_name, et_driving_license, et_drivers_license, et_identity_card, et_home_address, et_telephone_number;
	private ImageView iv_identity_card, iv_drivers_license;

	/**
	 * Stays false until the first save press; it decides whether save submits and whether photo
	 * taps react.
	 */
	private boolean isEdit;
	/**
	 * Request id passed to WebService and matched in onWebServiceReceive.
	 */
	private final int _SaveDevicePerson = 0;
	/**
	 * Hex strings of the cropped identity card and driver's license photos, sent as Img4 and Img2;
	 * they stay empty until a crop returns.
	 */
	private String photo_a = "", photo_b = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_info);

		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_save).setOnClickListener(this);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_driving_license = (TextView) findViewById(R.id.tv_driving_license);
		tv_drivers_license = (TextView) findViewById(R.id.tv_drivers_license);
		tv_identity_card = (TextView) findViewById(R.id.tv_identity_card);
		tv_home_address = (TextView) findViewById(R.id.tv_home_address);
		tv_telephone_number = (TextView) findViewById(R.id.tv_telephone_number);
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_driving_license = (EditText) findViewById(R.id.et_driving_license);
		et_drivers_license = (EditText) findViewById(R.id.et_drivers_license);
		et_identity_card = (EditText) findViewById(R.id.et_identity_card);
		et_home_address = (EditText) findViewById(R.id.et_home_address);
		et_telephone_number = (EditText) findViewById(R.id.et_telephone_number);
		
		iv_identity_card = (ImageView) findViewById(R.id.iv_identity_card);
		iv_drivers_license = (ImageView) findViewById(R.id.iv_drivers_license);
		
		iv_identity_card.setOnClickListener(this);
		iv_drivers_license.setOnClickListener(this);
		
		et_name.setVisibility(View.GONE);
		et_driving_license.setVisibility(View.GONE);
		et_drivers_license.setVisibility(View.GONE);
		et_identity_card.setVisibility(View.GONE);
		et_home_address.setVisibility(View.GONE);
		et_telephone_number.setVisibility(View.GONE);

		// Fills both the text views and the edit boxes, so fields that stay hidden in edit mode
		// still hold the stored value that SaveDevicePerson reads back.
		initData();
		
		// Restores what onSaveInstanceState wrote, for example after the activity is recreated
		// while the camera app runs; if edit mode was on, the edit boxes and save icon are shown
		// again.
		if (savedInstanceState != null) {
			photoName_a = savedInstanceState.getString("photoName_a");
			photoName_b = savedInstanceState.getString("photoName_b");
			ivIndex = savedInstanceState.getInt("ivIndex");
			isEdit = savedInstanceState.getBoolean("isEdit");
			
			if (isEdit) {
				editInit(tv_name, et_name, Application.getmDeviceModel().userName);
				editInit(tv_driving_license, et_driving_license, Application.getmDeviceModel().TravelNumber);
				editInit(tv_drivers_license, et_drivers_license, Application.getmDeviceModel().DriveNumber);
				editInit(tv_identity_card, et_identity_card, Application.getmDeviceModel().IDNumber);
				editInit(tv_home_address, et_home_address, Application.getmDeviceModel().HomeAddress);
				editInit(tv_telephone_number, et_telephone_number, Application.getmDeviceModel().cellPhone);
				findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
			}
		}
	}
	
	 private void initData() {
		 tv_name.setText(Application.getmDeviceModel().userName);
		 tv_driving_license.setText(Application.getmDeviceModel().TravelNumber);
		 tv_drivers_license.setText(Application.getmDeviceModel().DriveNumber);
		 tv_identity_card.setText(Application.getmDeviceModel().IDNumber);
		 tv_home_address.setText(Application.getmDeviceModel().HomeAddress);
		 tv_telephone_number.setText(Application.getmDeviceModel().cellPhone);
		 
		 et_name.setText(Application.getmDeviceModel().userName);
		 et_driving_license.setText(Application.getmDeviceModel().TravelNumber);
		 et_drivers_license.setText(Application.getmDeviceModel().DriveNumber);
		 et_identity_card.setText(Application.getmDeviceModel().IDNumber);
		 et_home_address.setText(Application.getmDeviceModel().HomeAddress);
		 et_telephone_number.setText(Application.getmDeviceModel().cellPhone);
		 
		 // Img4 goes to the identity card slot and Img2 to the driver's license slot; photo_a and
		 // photo_b follow the same pairing on save.
		 ImageLoader.getInstance().displayImage(Application.getmDeviceModel().Img4, iv_identity_card, new AnimateFirstDisplayListener());
		 ImageLoader.getInstance().displayImage(Application.getmDeviceModel().Img2, iv_drivers_license, new AnimateFirstDisplayListener());
	}

	/**
	 * Swaps a row to its edit box only when the stored value is null or empty; rows that already
	 * have a value stay read-only. Calling it again just repeats the same visibility changes.
	 */
	void editInit(TextView tv, EditText et, String str) {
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
		// Save works in two steps: the first press only enters edit mode and changes the button
		// image, and the second press submits.
		case R.id.button_save:
			// 提交
			if (!isEdit) {
				// 显示编辑框
				editInit(tv_name, et_name, Application.getmDeviceModel().userName);
				editInit(tv_driving_license, et_driving_license, Application.getmDeviceModel().TravelNumber);
				editInit(tv_drivers_license, et_drivers_license, Application.getmDeviceModel().DriveNumber);
				editInit(tv_identity_card, et_identity_card, Application.getmDeviceModel().IDNumber);
				editInit(tv_home_address, et_home_address, Application.getmDeviceModel().HomeAddress);
				editInit(tv_telephone_number, et_telephone_number, Application.getmDeviceModel().cellPhone);
				isEdit = true;
				findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
				return;
			}
			
			SaveDevicePerson();
			break;
		case R.id.iv_identity_card:
			// Photo taps are ignored outside edit mode. A slot opens the dialog only when its
			// stored URL is empty or equals the constant URL string, so a slot with another stored
			// image cannot be changed here.
			if (!isEdit) return;
			if (Application.getmDeviceModel().Img4.equals("http://images.example/img/carimg/") || TextUtils.isEmpty(Application.getmDeviceModel().Img4)) {
				getPhoto(R.string.identity_card_photo);
				// ivIndex is set after show() returns, which works because the dialog does not
				// block; the slot is known before the user picks camera or album.
				ivIndex = 1;
			}
			break;
		case R.id.iv_drivers_license:
			if (!isEdit) return;
			if (Application.getmDeviceModel().Img2.equals("http://images.example/img/carimg/") || TextUtils.isEmpty(Application.getmDeviceModel().Img2)) {
				getPhoto(R.string.drivers_license_photo);
				ivIndex = 2;
			}
			break;
		}
	}
	  
	/**
	 * Offers camera, album or cancel. The camera and album results both come back through
	 * onActivityResult and end in startPhotoZoom.
	 */
	private void getPhoto(int title) {
		    AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(R.string.select_photo);
			builder.setPositiveButton(R.string.camera, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (ivIndex == 1) {
						// The file name has the form NHT plus the 14-digit time plus .png. It is
						// kept in a field because the camera only writes to the given URI, and
						// onActivityResult rebuilds the same path from it.
						photoName_a = "NHT" + getTime()+ ".png";
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName_a)));
						startActivityForResult(intent, IMAGE_CAPTURE);
					} else {
						photoName_b = "NHT" + getTime()+ ".png";
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName_b)));
						startActivityForResult(intent, IMAGE_CAPTURE);
					}
				}
			});
			builder.setNeutralButton(R.string.album, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, IMAGE_MEDIA);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
		 	builder.create().show();
	}

	  /**
	   * Reads every edit box, including hidden ones pre-filled by initData. It stops at the first
	   * empty field, in the order name, driving license, driver's license, ID card, address,
	   * phone, and shows one toast for it.
	   */
	  private void SaveDevicePerson() {
		  String CarUserName = et_name.getText().toString().trim();
		  String TravelNumber = et_driving_license.getText().toString().trim();
		  String DriveNumber = et_drivers_license.getText().toString().trim();
		  String IDNumber = et_identity_card.getText().toString().trim();
		  String HomeAddress = et_home_address.getText().toString().trim();
		  String CellPhone = et_telephone_number.getText().toString().trim();

		 if (TextUtils.isEmpty(CarUserName)) {
			Toast.makeText(this, getString(R.string.Name)+getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(TravelNumber)) {
			Toast.makeText(this, getString(R.string.driving_license)+getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(DriveNumber)) {
			Toast.makeText(this, getString(R.string.drivers_license)+getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(IDNumber)) {
			Toast.makeText(this, getString(R.string.identity_card)+getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(HomeAddress)) {
			Toast.makeText(this, getString(R.string.home_address)+getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(CellPhone)) {
			Toast.makeText(this, getString(R.string.telephone_number)+getString(R.string.no_null), 3000).show();
		} else if (Application.getmDeviceModel().Img4.equals("http://images.example/img/carimg/") && TextUtils.isEmpty(photo_a)) {
			Toast.makeText(this, getString(R.string.identity_card_photo)+getString(R.string.no_null), 3000).show();
		} else if (Application.getmDeviceModel().Img2.equals("http://images.example/img/carimg/") && TextUtils.isEmpty(photo_b)) {
			Toast.makeText(this, getString(R.string.drivers_license_photo)+getString(R.string.no_null), 3000).show();
		} else {
			  WebService ws=new WebService(this, _SaveDevicePerson, (String) getResources().getText(R.string.loading),"SaveDevicePerson");
				HashMap<String, Object> property=new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
				property.put("CarUserName", CarUserName);
				property.put("TravelNumber", TravelNumber);
				property.put("DriveNumber", DriveNumber);
				property.put("IDNumber", IDNumber);
				property.put("HomeAddress", HomeAddress);
				property.put("CellPhone", CellPhone);
				property.put("Img4", photo_a);
				property.put("Img2", photo_b);
				ws.addWebServiceListener(this);
				ws.SyncGet(property);
		}
	}

	@Override
	public void onWebServiceReceive(String methodName, int key, String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			// The reply must be JSON with an integer state. State 0 returns RESULT_OK to the
			// caller and closes the screen; any other state, or JSON that cannot be parsed, shows
			// the save-failed toast.
			int result = jsonObject.getInt("state");
			switch (key) {
			case _SaveDevicePerson:
				if (result == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(this, R.string.savefailed, 3000).show();
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.savefailed, 3000).show();
		}
	}

	/**
	 * Request codes for onActivityResult: camera capture, album pick and crop.
	 */
	private final int IMAGE_CAPTURE = 0, IMAGE_MEDIA = 1, CUT_AVATAR = 2;
	public static String getTime() {  
		   // Digits only: external storage takes no colons in a file name.
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
		   return sdf.format(new Date());   
	}
	
	private String photoName_a, photoName_b;
	/**
	 * A value of 1 means the identity card slot and any other value means the driver's license
	 * slot, both for the file name and for where the crop lands.
	 */
	int ivIndex;
	

	/**
	 * Sends the image to the system crop activity with an 8:5 frame and a 400x250 output;
	 * return-data asks for the bitmap in the result extras under "data".
	 */
	public void startPhotoZoom(Uri uri) {  
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");  
	    // 设置裁剪  
	    intent.putExtra("crop", "true");  
	    // aspectX aspectY 是宽高的比例  
	    intent.putExtra("aspectX", 8);  
	    intent.putExtra("aspectY", 5);  
	    // outputX outputY 是裁剪图片宽高  
	    intent.putExtra("outputX", 400);  
	    intent.putExtra("outputY", 250);  
	    intent.putExtra("return-data", true);  
	    startActivityForResult(intent, CUT_AVATAR);  
	}  
	 
	/**
	 * Shows the cropped bitmap and stores its PNG bytes as hex for upload; if extras are null,
	 * nothing changes.
	 */
	private void setPicToView(Intent picdata) {  
	    Bundle extras = picdata.getExtras();  
	    if (extras != null) {  
	        Bitmap bmp_photo = extras.getParcelable("data");  
	        if (ivIndex == 1) {
	        	 iv_identity_card.setImageBitmap(bmp_photo);
	        	 photo_a = bytesToHexString(Bitmap2Bytes(bmp_photo));
			} else {
				iv_drivers_license.setImageBitmap(bmp_photo);
				photo_b = bytesToHexString(Bitmap2Bytes(bmp_photo));
			}
	    }  
	}
	
	//图片转byte
	public byte[] Bitmap2Bytes(Bitmap bm) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole encoded image is held in memory as one byte array.
			bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
			return baos.toByteArray();
	}
	
	
		/**
		 * Turns each byte into two lowercase hex digits, so the result is twice the byte count
		 * long; null or empty input gives null rather than an empty string.
		 */
		public static String bytesToHexString(byte[] src){   
		    StringBuilder stringBuilder = new StringBuilder("");   
		    if (src == null || src.length <= 0) {   
		        return null;   
		    }   
		    for (int i = 0; i < src.length; i++) {   
		        // Masking with 0xFF maps the signed byte to 0..255, so byte -1 becomes 255 and
		        // then "ff" rather than a negative value.
		        int v = src[i] & 0xFF;   
		        String hv = Integer.toHexString(v);   
		        // Pads one-digit values: 10 gives "a" and is written "0a", which keeps every byte
		        // at two characters.
		        if (hv.length() < 2) {   
		            stringBuilder.append(0);   
		        }   
		        stringBuilder.append(hv);   
		    }   
		    return stringBuilder.toString();   
		}   
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Whether the file exists, not resultCode, decides whether it goes to ImageAdjust.Work and
		// then to cropping; the path is rebuilt from the photo name saved for the slot in ivIndex.
		case IMAGE_CAPTURE:
			File temp;
			if (ivIndex == 1) {
				temp = new File(Environment.getExternalStorageDirectory() + "/" + photoName_a);
				if (temp.exists()) {
					ImageAdjust.Work(photoName_a);
				}
			} else {
				temp = new File(Environment.getExternalStorageDirectory() + "/" + photoName_b);
				if (temp.exists()) {
					ImageAdjust.Work(photoName_b);
				}
			}
			if (temp.exists()) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case IMAGE_MEDIA:
			// The picked image's URI goes straight to cropping; a null intent means nothing was
			// picked.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case CUT_AVATAR:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The photo names and ivIndex must survive recreation, because the camera result needs
		// them to find the file; isEdit keeps edit mode.
		savedInstanceState.putString("photoName_a", photoName_a);
		savedInstanceState.putString("photoName_b", photoName_b);
		savedInstanceState.putInt("ivIndex", ivIndex);
		savedInstanceState.putBoolean("isEdit", isEdit);
		super.onSaveInstanceState(savedInstanceState);
	}
	
}
