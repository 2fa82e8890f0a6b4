/*
 * Sets up process-wide services when the app starts and keeps shared cached state. onCreate stores
 * the instance and context in statics, registers the crash handler, starts the Baidu map SDK and
 * configures the image loader without memory or disk caching. Two lazy caches are read from
 * AppData: the device list array and the selected device model. Each getter parses JSON only while
 * its cache is null, so a failed parse returns null and is retried on the next call. The setters
 * replace the caches, and the getters depend on onCreate having set mInstance and context first.
 */
package com.fw.gps.util;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.fw.gps.model.DeviceModel;
import com.fw.gps.nht.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {
	/**
	 * Cached selected device. It is null until a stored record with state 0 is parsed or
	 * setmDeviceModel assigns it.
	 */
	private static DeviceModel mDeviceModel;

	private static Context context;
	/**
	 * Cached device list. Null means it has not been parsed yet, or the last parse failed.
	 */
	private static JSONArray _deviceListArray;
	/**
	 * Parses the stored string as an object and takes its "arr" array. On JSONException it prints
	 * the trace and returns null.
	 */
	public static JSONArray GetDeviceListArray() {
		if(_deviceListArray == null) {
			try {
				_deviceListArray = (new JSONObject(AppData.GetInstance(mInstance).getDeviceListArray())).getJSONArray("arr");
			} catch(JSONException ex) {
				ex.printStackTrace();
			}
		}

		return _deviceListArray;
	}
	/**
	 * Updates the memory cache and the stored string together. Pass matching values, because after
	 * a restart the getter rebuilds the cache from the string alone.
	 */
	public void SetDeviceListArray(JSONArray obj , String deviceArrStr) {
		_deviceListArray = obj;
		AppData.GetInstance(mInstance).setDeviceListArray(deviceArrStr);
	}

	public boolean m_bKeyRight = true;
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set before anything else so the static getters can reach AppData through mInstance and
		// context.
		mInstance = this;
		context = getApplicationContext();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());

		//初始化百度
		SDKInitializer.initialize(getApplicationContext());

		//初始化ImgLoad
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.photo_empty) // 设置图片Uri为空时显示的图片
			.showImageOnFail(R.drawable.photo_empty) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(false) // 设置下载的图片是否缓存在SD卡上
			.build();
		// Must be initialized before any ImageLoader display call; writeDebugLogs is enabled.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}
	private static Application mInstance = null;

	/**
	 * 获取当前设备信息
	 */
	public static DeviceModel getmDeviceModel() {
		// Parsed once only. Later calls return the cached object even if the stored selection
		// changes, until setmDeviceModel replaces it.
		if ( mDeviceModel == null ) {
			String deviceInfo = AppData.GetInstance(context).getSelectedDeviceStr();
			try {
				JSONObject dataObj = new JSONObject(deviceInfo);
				int state = dataObj.getInt("state");
				// Any other state leaves the cache null, so this call returns null and the next
				// call parses again.
				if(state == 0) {
					mDeviceModel = new DeviceModel();
					mDeviceModel.id = dataObj.getInt("id");
					mDeviceModel.name = dataObj.getString("name");
					mDeviceModel.sn = dataObj.getString("sn");
					mDeviceModel.type = dataObj.getString("type");
					mDeviceModel.model = dataObj.getInt("model");
					mDeviceModel.speedLimit = dataObj.getString("speedLimit");
					mDeviceModel.phone = dataObj.getString("phone");
					mDeviceModel.carNum = dataObj.getString("carNum");
					mDeviceModel.userName = dataObj.getString("userName");
					mDeviceModel.cellPhone = dataObj.getString("cellPhone");
					mDeviceModel.hireExpireTime = dataObj.getString("hireExpireTime");
					mDeviceModel.createTime = dataObj.getString("createTime");

					mDeviceModel.Description = dataObj.getString("Description");
					mDeviceModel.TravelNumber = dataObj.getString("TravelNumber");
					mDeviceModel.DriveNumber = dataObj.getString("DriveNumber");
					mDeviceModel.IDNumber = dataObj.getString("IDNumber");
					mDeviceModel.HomeAddress = dataObj.getString("HomeAddress");
					mDeviceModel.Total = dataObj.getString("Total");
					mDeviceModel.CarBrand = dataObj.getString("CarBrand");
					mDeviceModel.CarType = dataObj.getString("CarType");
					mDeviceModel.CarColor = dataObj.getString("CarColor");
					mDeviceModel.CarFrame = dataObj.getString("CarFrame");
					mDeviceModel.CarBuyDate = dataObj.getString("CarBuyDate");
					mDeviceModel.InsuranceDrive = dataObj.getString("InsuranceDrive");
					mDeviceModel.InsuranceDrive1 = dataObj.getString("InsuranceDrive1");
					mDeviceModel.InsuranceDrive2 = dataObj.getString("InsuranceDrive2");
					mDeviceModel.InsuranceHome = dataObj.getString("InsuranceHome");
					mDeviceModel.InsuranceHome1 = dataObj.getString("InsuranceHome1");
					mDeviceModel.InsuranceFamily = dataObj.getString("InsuranceFamily");
					mDeviceModel.InsuranceFamily1 = dataObj.getString("InsuranceFamily1");
					mDeviceModel.InsuranceMoney = dataObj.getString("InsuranceMoney");
					mDeviceModel.InsuranceDate1 = dataObj.getString("InsuranceDate1");
					mDeviceModel.InsuranceDate2 = dataObj.getString("InsuranceDate2");
					mDeviceModel.SIMPay = dataObj.getString("SIMPay");
					JSONArray SIMPayNameArr = dataObj.getJSONArray("SIMPayName");
					mDeviceModel.SIMPayName = new HashMap<>();
					// For example, [{"value":"1","name":"A"}] gives the map entry "1" to "A". A
					// repeated value keeps the last name.
					for(int i = 0; i < SIMPayNameArr.length(); i++) {
						JSONObject item = SIMPayNameArr.getJSONObject(i);
						mDeviceModel.SIMPayName.put(item.getString("value") , item.getString("name"));
					}

					mDeviceModel.SIMStart = dataObj.getString("SIMStart");
					mDeviceModel.SIMEnd = dataObj.getString("SIMEnd");
					mDeviceModel.Transactor = dataObj.getString("Transactor");
					mDeviceModel.Invoice = dataObj.getString("Invoice");
					mDeviceModel.Receipt = dataObj.getString("Receipt");

					mDeviceModel.Img1 = dataObj.getString("Img1");
					mDeviceModel.Img2 = dataObj.getString("Img2");
					mDeviceModel.Img3 = dataObj.getString("Img3");
					mDeviceModel.Img4 = dataObj.getString("Img4");
					mDeviceModel.PhoneCard = dataObj.getString("PhoneCard");
				}
			} catch (JSONException e) {
				// Any missing key or wrong type ends up here, and the method returns whatever
				// mDeviceModel holds.
				e.printStackTrace();
			}

		}
		return mDeviceModel;
	}
	
	/**
	 * Replaces only the memory cache and does not write AppData. Passing null makes the next get
	 * re-read the stored selection.
	 */
	public static void setmDeviceModel(DeviceModel mDeviceModel) {
		Application.mDeviceModel = mDeviceModel;

	}

	/**
	 * Returns the static application context saved in onCreate.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Application getInstance() {
		return mInstance;
	}
}
