/*
 * Each SyncGet call makes one GET request to the tracker server's web service. The parameters
 * become a URL-encoded query after the configured service address and method name, and a new
 * thread fetches the body. The result is posted back to the main looper, which dismisses the
 * optional progress dialog and hands each registered listener the method, the caller's id and the
 * body. On any failure only a toast shows and no listener is called. The listener list is read on
 * the main thread when the reply arrives.
 */
package com.fw.gps.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fw.gps.nht.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call of the tracker server's web service: an HTTP GET of
 * &lt;web_service_url&gt;/&lt;method&gt;?name=value&amp;… made off the main thread. The reply body goes
 * to every listener on the main thread; a progress dialog shows while it waits where asked.
 */
public class WebService {

	public interface WebServiceListener {
		/**
		 * id is the number given to the constructor, so one listener can tell its calls apart.
		 */
		void onWebServiceReceive(String method, int id, String result);
	}

	private final Context context;
	private final int id;
	private final String method;
	private final String dialogText;
	private final List<WebServiceListener> listeners = new ArrayList<WebServiceListener>();
	/**
	 * Set only by SyncGet when dialog text was given, and dismissed when the reply is handled.
	 */
	private ProgressDialog dialog;

	/**
	 * true uses the app's loading text; false leaves the text null, which means no dialog is
	 * shown.
	 */
	public WebService(Context context, int id, boolean showDialog, String method) {
		this(context, id, showDialog ? context.getString(R.string.loading) : null, method);
	}

	public WebService(Context context, int id, String dialogText, String method) {
		this.context = context;
		this.id = id;
		this.dialogText = dialogText;
		this.method = method;
	}

	public void addWebServiceListener(WebServiceListener listener) {
		listeners.add(listener);
	}

	public void SyncGet(HashMap<String, Object> property) {
		final String url;
		try {
			StringBuilder query = new StringBuilder();
			// Parameters follow the map's iteration order, and an empty map adds no '?' at all;
			// for example {id: 1001} gives …/method?id=1001.
			for (Map.Entry<String, Object> entry : property.entrySet()) {
				query.append(query.length() == 0 ? "?" : "&")
						.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			url = context.getString(R.string.web_service_url) + "/" + method + query;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		if (dialogText != null) {
			dialog = ProgressDialog.show(context, null, dialogText);
		}
		// The handler is bound to the main looper so the dialog and the listeners, which touch
		// views, run on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String body = null;
				try {
					body = get(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final String result = body;
				handler.post(new Runnable() {
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						// null means get threw: a timeout, a connection error or a status other
						// than 200.
						if (result == null) {
							Toast.makeText(context, R.string.getdataerror, Toast.LENGTH_LONG).show();
							return;
						}
						for (WebServiceListener listener : listeners) {
							listener.onWebServiceReceive(method, id, result);
						}
					}
				});
			}
		}).start();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		try {
			// Any status other than 200 counts as a failure, so error pages never reach listeners.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Runs on success and on failure, so the connection is always released.
			connection.disconnect();
		}
	}
}
