/*
 * Checks start-up and the shared state kept by Application. It verifies that the crash handler and
 * image loader are installed, and that a crash is both written to a report file and handed on to
 * the earlier handler. It also checks that the selected device model is parsed from the stored
 * JSON and kept until cleared, and that the device list is cached in memory and stored in
 * preferences.
 */
package com.fw.gps.util;

import static org.junit.Assert.*;

import com.fw.gps.TestSupport;
import com.fw.gps.model.DeviceModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void startUpRegistersCrashHandlerAndImageLoader() {
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(ImageLoader.getInstance().isInited());
	}

	@Test
	public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
		List<Throwable> handedOn = new ArrayList<>();
		// The recording handler is installed before init, so CrashHandler stores it as the handler
		// to pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		CrashHandler.getInstance().init(TestSupport.context());

		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.start();
		// The uncaught-exception handler runs on the dying thread, so after join both the report
		// file and the handed-on exception exist.
		thread.join();

		assertEquals("boom", handedOn.get(0).getMessage());
		File[] reports = TestSupport.context().getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, reports.length);
		assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
	}

	@Test
	public void deviceModelIsBuiltFromStoredJsonUntilReset() throws Exception {
		JSONObject device = TestSupport.device();
		TestSupport.login(0, device);

		DeviceModel model = Application.getmDeviceModel();
		assertEquals(1001, model.id);
		assertEquals("Car-1001", model.name);
		assertEquals(3, model.model);
		assertEquals("13800000001", model.phone);
		assertEquals(Map.of("1", "Monthly", "2", "Yearly"), model.SIMPayName);

		TestSupport.storeDevice(device.put("name", "Renamed"));
		// Changing only the stored JSON leaves the cached model as it was until it is set to null.
		assertSame(model, Application.getmDeviceModel());
		Application.setmDeviceModel(null);
		assertEquals("Renamed", Application.getmDeviceModel().name);

		// The test expects a stored device whose state is 1 to give no model at all.
		TestSupport.storeDevice(device.put("state", 1));
		Application.setmDeviceModel(null);
		assertNull(Application.getmDeviceModel());
	}

	@Test
	public void deviceListIsCachedAndStored() throws Exception {
		String stored = "{\"arr\":[{\"id\":1001},{\"id\":1002}]}";
		JSONArray list = new JSONObject(stored).getJSONArray("arr");

		Application.getInstance().SetDeviceListArray(list, stored);

		assertSame(list, Application.GetDeviceListArray());
		assertEquals(stored, TestSupport.prefs().getString("DeviceListArray", null));
		// With a null array the list is rebuilt from the stored string, so it still holds both
		// devices.
		Application.getInstance().SetDeviceListArray(null, stored);
		assertEquals(1002, Application.GetDeviceListArray().getJSONObject(1).getInt("id"));
	}
}
