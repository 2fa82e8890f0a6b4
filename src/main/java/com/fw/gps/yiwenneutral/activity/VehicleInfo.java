/*
 * Shows the stored details of the selected vehicle from the shared device model and lets the user
 * fill in and upload them. The screen starts read-only. The save button's first tap swaps each
 * empty field to an editor, and its second tap validates the fields and sends them all through the
 * SaveDeviceCar web call. In edit mode the purchase date comes from a date dialog chained to a
 * time dialog. A photo comes from the camera or gallery, is cropped, and is kept as a hex string
 * for upload; a reply state of 0 closes the screen with RESULT_OK.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.nht.R;
import com.fw.gps.util.AnimateFirstDisplayListener;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.ImageAdjust;
import com.fw.gps.util.WebService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfo extends Activity implements View.OnClickListener, WebService.WebServiceListener {
	private TextView tv_vehicle_price, tv_license_plate, tv_vehicle_brand,
			tv_vehicle_model, tv_vehicle_color, tv_VIN, tv_purchase_date;
	private EditText et_vehicle_price, et_license_plate, et_vehicle_brand,
			et_vehicle_model, et_vehicle_color, et_VIN;
	/**
	 * Holds the purchase date being edited. It is parsed from the shown text before the date
	 * dialog opens and then updated by both dialogs, so the time dialog starts from the parsed
	 * hour and minute.
	 */
	private Calendar purchaseCalendar = Calendar.getInstance();
	/**
	 * The same pattern both parses the shown date and formats the picked one, so a date written by
	 * the time dialog parses back cleanly the next time the row is tapped.
	 */
	SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private ImageView iv_vehicle;
	/**
	 * False means view mode; the first save tap sets it and the next tap uploads. It is kept in
	 * the saved state so a recreated screen reopens in the same mode.
	 */
	private boolean isEdit;
	/**
	 * Request id given to the WebService and matched in onWebServiceReceive to recognise the save
	 * reply.
	 */
	private final int _SaveDeviceCar = 0;
	/**
	 * Hex text of the last cropped photo, sent as Img1. It stays empty until a crop result
	 * arrives.
	 */
	private String photo_a = "";
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to chain
	 * capture or gallery into crop and then into display.
	 */
	private final int IMAGE_CAPTURE = 0;
	private final int IMAGE_MEDIA = 1;
	private final int CUT_AVATAR = 2;
	/**
	 * File name in the external storage root that the camera writes to; it is read back when the
	 * capture result arrives.
	 */
	private String photoName_a;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vehicle_info);

		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_save).setOnClickListener(this);

		findViewById(R.id.rl_purchase_date).setOnClickListener(this);
		tv_vehicle_price = (TextView) findViewById(R.id.tv_vehicle_price);
		tv_license_plate = (TextView) findViewById(R.id.tv_license_plate);
		tv_vehicle_brand = (TextView) findViewById(R.id.tv_vehicle_brand);
		tv_vehicle_model = (TextView) findViewById(R.id.tv_vehicle_model);
		tv_vehicle_color = (TextView) findViewById(R.id.tv_vehicle_color);
		tv_VIN = (TextView) findViewById(R.id.tv_VIN);
		tv_purchase_date = (TextView) findViewById(R.id.tv_purchase_date);
		et_vehicle_price = (EditText) findViewById(R.id.et_vehicle_price);
		et_license_plate = (EditText) findViewById(R.id.et_license_plate);
		et_vehicle_brand = (EditText) findViewById(R.id.et_vehicle_brand);
		et_vehicle_model = (EditText) findViewById(R.id.et_vehicle_model);
		et_vehicle_color = (EditText) findViewById(R.id.et_vehicle_color);
		et_VIN = (EditText) findViewById(R.id.et_VIN);

		iv_vehicle = (ImageView) findViewById(R.id.iv_vehicle);
		iv_vehicle.setOnClickListener(this);

		// Editors start hidden, but initData still fills them, so a field that stays read-only is
		// still sent with its stored value on save.
		et_vehicle_price.setVisibility(View.GONE);
		et_license_plate.setVisibility(View.GONE);
		et_vehicle_brand.setVisibility(View.GONE);
		et_vehicle_model.setVisibility(View.GONE);
		et_vehicle_color.setVisibility(View.GONE);
		et_VIN.setVisibility(View.GONE);

		initData();

		// Re-applies edit mode after recreation by running the same swaps as the first save tap,
		// using the restored flag.
		if (savedInstanceState != null) {
			photoName_a = savedInstanceState.getString("photoName_a");
			isEdit = savedInstanceState.getBoolean("isEdit");
			if (isEdit) {
				editInit(tv_vehicle_price, et_vehicle_price,
						Application.getmDeviceModel().Total);
				editInit(tv_license_plate, et_license_plate,
						Application.getmDeviceModel().carNum);
				editInit(tv_vehicle_brand, et_vehicle_brand,
						Application.getmDeviceModel().CarBrand);
				editInit(tv_vehicle_model, et_vehicle_model,
						Application.getmDeviceModel().CarType);
				editInit(tv_vehicle_color, et_vehicle_color,
						Application.getmDeviceModel().CarColor);
				editInit(tv_VIN, et_VIN,
						Application.getmDeviceModel().CarFrame);
				findViewById(R.id.button_save).setBackgroundResource(
						R.drawable.save);
			}
		}
	}

	private void initData() {
		tv_vehicle_price.setText(Application.getmDeviceModel().Total);
		tv_license_plate.setText(Application.getmDeviceModel().carNum);
		tv_vehicle_brand.setText(Application.getmDeviceModel().CarBrand);
		tv_vehicle_model.setText(Application.getmDeviceModel().CarType);
		tv_vehicle_color.setText(Application.getmDeviceModel().CarColor);
		tv_VIN.setText(Application.getmDeviceModel().CarFrame);
		tv_purchase_date.setText(Application.getmDeviceModel().CarBuyDate);

		// Editors get the same stored values as the labels, which is why SaveDeviceCar can read
		// every field from the editors alone.
		et_vehicle_price.setText(Application.getmDeviceModel().Total);
		et_license_plate.setText(Application.getmDeviceModel().carNum);
		et_vehicle_brand.setText(Application.getmDeviceModel().CarBrand);
		et_vehicle_model.setText(Application.getmDeviceModel().CarType);
		et_vehicle_color.setText(Application.getmDeviceModel().CarColor);
		et_VIN.setText(Application.getmDeviceModel().CarFrame);

		// Loads the stored photo URL asynchronously into the image view.
		ImageLoader.getInstance().displayImage(
				Application.getmDeviceModel().Img1, iv_vehicle,
				new AnimateFirstDisplayListener());

	}

	void editInit(TextView tv, EditText et, String str) {
		// Swaps a row only when its stored value is empty. For example, an empty carNum shows the
		// plate editor, while a filled one stays as plain text and cannot be changed here.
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
			// First tap: opens the empty fields for input and changes the button image; no request
			// is sent yet.
			if (!isEdit) {
				editInit(tv_vehicle_price, et_vehicle_price,
						Application.getmDeviceModel().Total);
				editInit(tv_license_plate, et_license_plate,
						Application.getmDeviceModel().carNum);
				editInit(tv_vehicle_brand, et_vehicle_brand,
						Application.getmDeviceModel().CarBrand);
				editInit(tv_vehicle_model, et_vehicle_model,
						Application.getmDeviceModel().CarType);
				editInit(tv_vehicle_color, et_vehicle_color,
						Application.getmDeviceModel().CarColor);
				editInit(tv_VIN, et_VIN,
						Application.getmDeviceModel().CarFrame);
				isEdit = true;
				findViewById(R.id.button_save).setBackgroundResource(
						R.drawable.save);
			} else {
				// Any later tap validates and uploads.
				SaveDeviceCar();
			}
			break;
		case R.id.rl_purchase_date:
			// The date row reacts only in edit mode.
			if (isEdit) {
				// 设置默认时间
				try {
					// If the shown text does not match the pattern, the exception is swallowed and
					// the calendar keeps its previous value, which at first is the time the
					// activity was created.
					Date date = sdfdate.parse(tv_purchase_date.getText()
							.toString());
					purchaseCalendar.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Calendar and DatePicker both count months from 0, so MONTH passes through
				// unchanged.
				DatePickerDialog dialog = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								purchaseCalendar.set(Calendar.YEAR, year);
								purchaseCalendar.set(Calendar.MONTH,
										monthOfYear);
								purchaseCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);

								// The time dialog opens from the date callback and uses 24-hour
								// mode. Cancelling it leaves the new date in the calendar but does
								// not change the shown text.
								TimePickerDialog timeDialog = new TimePickerDialog(
										VehicleInfo.this,
										new TimePickerDialog.OnTimeSetListener() {
											@Override
											public void onTimeSet(
													TimePicker view,
													int hourOfDay, int minute) {

												purchaseCalendar.set(
														Calendar.HOUR_OF_DAY,
														hourOfDay);
												purchaseCalendar.set(
														Calendar.MINUTE, minute);
												// This is the only place the shown purchase date
												// changes, so a date counts as chosen only once both
												// dialogs are confirmed.
												tv_purchase_date
														.setText(sdfdate
																.format(purchaseCalendar
																		.getTime()));
											}
										}, purchaseCalendar
												.get(Calendar.HOUR_OF_DAY),
										purchaseCalendar.get(Calendar.MINUTE),
										true);
								timeDialog.show();
							}
						}, purchaseCalendar.get(Calendar.YEAR),
						purchaseCalendar.get(Calendar.MONTH),
						purchaseCalendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}

			break;
		case R.id.iv_vehicle:
			if (isEdit) {
				// A photo can be picked only when Img1 is empty or equals the bare base URL, the
				// same value SaveDeviceCar checks. A stored photo cannot be replaced from this
				// screen.
				if (Application.getmDeviceModel().Img1
						.equals("http://gps.tracker.example/img/carimg/")
						|| TextUtils.isEmpty(Application.getmDeviceModel().Img1)) {
					getPhoto(R.string.vehicle_photo);
				}

			}
			break;
		}
	}
	
	
	private void getPhoto(int title) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(R.string.select_photo);
		builder.setPositiveButton(R.string.camera,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						// The name is built before the camera starts and kept in a field because
						// the file is looked up again in onActivityResult.
						photoName_a = "NHT" + getTime() + ".png";
						// 使用意图调用系统拍照
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 携带拍照得到的照片
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										photoName_a)));
						VehicleInfo.this.startActivityForResult(intent,
								IMAGE_CAPTURE);
					}
				});
		builder.setNeutralButton(R.string.album,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						// 使用意图调用系统相册
						Intent intent = new Intent(Intent.ACTION_PICK);

						// Restricts the gallery pick to images; the returned URI goes to the crop
						// step.
						intent.setType("image/*");
						VehicleInfo.this.startActivityForResult(intent,
								IMAGE_MEDIA);
					}
				});
		// Cancel only closes the dialog.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		builder.create().show();
		
	}
	

	private void SaveDeviceCar() {
		String CarNum = et_license_plate.getText().toString().trim();
		String Total = et_vehicle_price.getText().toString().trim();
		String CarBrand = et_vehicle_brand.getText().toString().trim();
		String CarType = et_vehicle_model.getText().toString().trim();
		String CarColor = et_vehicle_color.getText().toString().trim();
		String CarFrame = et_VIN.getText().toString().trim();
		String CarBuyDate = tv_purchase_date.getText().toString().trim();
		// Checks the fields in a fixed order and shows a message only for the first empty one;
		// nothing is sent until every check passes.
		if (TextUtils.isEmpty(CarNum)) {
			Toast.makeText(
					this,
					getString(R.string.license_plate)
							+ getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(Total)) {
			Toast.makeText(
					this,
					getString(R.string.vehicle_price)
							+ getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(CarBrand)) {
			Toast.makeText(
					this,
					getString(R.string.vehicle_brand)
							+ getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(CarType)) {
			Toast.makeText(
					this,
					getString(R.string.vehicle_model)
							+ getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(CarColor)) {
			Toast.makeText(
					this,
					getString(R.string.vehicle_color)
							+ getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(CarFrame)) {
			Toast.makeText(
					this,
					getString(R.string.VIN)
							+ getString(R.string.no_null), 3000).show();
		} else if (TextUtils.isEmpty(CarBuyDate)) {
			Toast.makeText(
					this,
					getString(R.string.purchase_date)
							+ getString(R.string.no_null), 3000).show();
		} else if (Application.getmDeviceModel().Img1
				.equals("http://gps.tracker.example/img/carimg/")
				&& TextUtils.isEmpty(photo_a)) {
			Toast.makeText(
					this,
					getString(R.string.vehicle_photo)
							+ getString(R.string.no_null), 3000).show();
		} else {

			// Built with the request id, a loading message and the remote method name. The reply
			// comes back through onWebServiceReceive because this activity registers itself as the
			// listener.
			WebService ws = new WebService(this, _SaveDeviceCar,
					(String) getResources().getText(R.string.loading),
					"SaveDeviceCar");
			HashMap<String, Object> property = new HashMap<String, Object>();
			// The device comes from the selection kept in AppData, not from the shown model.
			property.put("DeviceID", AppData.GetInstance(this)
					.getSelectedDevice());
			property.put("CarNum", CarNum);
			property.put("Total", Total);
			property.put("CarBrand", CarBrand);
			property.put("CarType", CarType);
			property.put("CarColor", CarColor);
			property.put("CarFrame", CarFrame);
			property.put("CarBuyDate", CarBuyDate);
			property.put("Img1", photo_a);
			ws.addWebServiceListener(this);
			ws.SyncGet(property);
		}

	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {

		try {
			JSONObject json = new JSONObject(result);
			int state = json.getInt("state");

			// Only the save reply is acted on; other ids are ignored.
			if (id == _SaveDeviceCar) {
				// State 0 means the save succeeded. RESULT_OK lets the starting screen know, and
				// finish closes this one. Any other state keeps the form open for another try.
				if (state == 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(this, R.string.savefailed, 3000).show();
				}
			}

		} catch (JSONException e) {
			// A reply that is not valid JSON shows the save as failed, and the screen stays open.
			e.printStackTrace();
			Toast.makeText(this, R.string.savefailed, 3000).show();
		}

	}

	// 使用系统当前日期加以调整作为照片的名称
	public static String getTime() {
		// The pattern gives the current time to the second, in digits only, as external storage
		// takes no colons in a file name. Two photos taken in the same second get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}



	
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity to crop the image at the given URI.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// 裁剪框的比例
		intent.putExtra("aspectX", 8);
		// The 8:5 box matches the 400×250 output (400/8 = 250/5 = 50), so the crop is not
		// stretched.
		intent.putExtra("aspectY", 5);

		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 250);

		// Returns the cropped bitmap in the result extras under "data", which setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_AVATAR);
	}

	/**
	 * 显示裁剪之后的图片并转为十六进制字符串
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// With no extras the view and photo_a stay as they were.
		if (extras != null) {
			Bitmap bmp_photo = extras.getParcelable("data");
			iv_vehicle.setImageBitmap(bmp_photo);

			photo_a = bytesToHexString(Bitmap2Bytes(bmp_photo));
		}
	}
	  
	  
	  
	  // Bitmap→byte[]
		public byte[] Bitmap2Bytes(Bitmap bm) {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality value of 50 here.
			bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
			return baos.toByteArray();
		}

		public static String bytesToHexString(byte[] src) {
			StringBuilder stringBuilder = new StringBuilder("");
			// Null or empty input gives null, not an empty string.
			if (src == null || src.length <= 0) {
				return null;
			}
			for (int i = 0; i < src.length; i++) {
				// Masking turns a signed byte into 0–255. For example, byte -1 becomes 255, giving
				// "ff", and byte 10 gives "a", padded to "0a", so each byte always yields two
				// characters.
				int v = src[i] & 0xFF;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hv);
			}
			return stringBuilder.toString();
		}

	/**
	 * 处理拍照、相册选取和裁剪返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Each branch instead relies on the photo file existing or on
		// non-null data, which a cancelled picker or crop does not provide.
		switch (requestCode) {
		case IMAGE_CAPTURE:
			// 调用相机拍照后返回图片处理
			File temp = new File(Environment.getExternalStorageDirectory() + "/"
					+ photoName_a);
			// A cancelled capture leaves no file, so neither the adjust step nor the crop runs.
			if (temp.exists()) {
				ImageAdjust.Work(photoName_a);
			}
			if (temp.exists()) {
				startPhotoZoom(Uri.fromFile(temp));
			}
			break;
		case IMAGE_MEDIA:
			// 调用系统相册选取照片后裁剪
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

		// Adds nothing beyond the base behaviour.
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The camera name is saved because the activity may be recreated while the camera app is
		// in front. Without it, the capture result could not find the file.
		savedInstanceState.putString("photoName_a", photoName_a);
		savedInstanceState.putBoolean("isEdit", isEdit);
		super.onSaveInstanceState(savedInstanceState);
	}
}
