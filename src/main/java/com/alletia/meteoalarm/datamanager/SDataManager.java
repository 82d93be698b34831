package com.alletia.meteoalarm.datamanager;

import android.content.Context;
import android.util.Log;

import com.alletia.meteoalarm.classes.Constants;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Base of the data managers: calls the web service and hands the parsed results to the listener.
 * Requests go through HttpURLConnection, so the JVM proxy settings (http.proxyHost and
 * http.proxyPort) apply to them.
 */
public class SDataManager {

	protected static final String TAG = "SDataManager";

	// valors del camp "result" del web service
	public static final String OK = "OK";
	public static final String KO = "KO";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public enum HttpMethod { POST }

	/** Set by the subclass: every path is appended to it. */
	protected String URL_BASE = "";

	public SDataManager(Context _context) {
	}

	/**
	 * Posts the params form-urlencoded (UTF-8) to URL_BASE + _strPath and returns the body. It never
	 * throws and never returns an empty string: a failed request (no answer, an HTTP error or an
	 * empty body) gives a KO answer whose strMsg is the no-connection code.
	 */
	public String getJSON(List<NameValuePair> _params, String _strPath, HttpMethod _method) {

		HttpURLConnection connection = null;
		try {
			byte[] body = URLEncodedUtils.format(_params, "UTF-8").getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(URL_BASE.concat(_strPath)).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod(_method.name());
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = connection.getOutputStream();
			try {
				os.write(body);
			} finally {
				os.close();
			}

			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				Log.w(TAG, "HTTP " + code + " from " + _strPath);
				return getNoConnectionJSON();
			}

			String strBody = readBody(connection.getInputStream());
			return strBody.trim().length() > 0 ? strBody : getNoConnectionJSON();
		}
		catch (IOException | RuntimeException e) {
			Log.w(TAG, "Request to " + _strPath + " failed: " + e);
			return getNoConnectionJSON();
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	protected void error(Object result, SDataManagerListener listener, Exception e) {
		if (listener != null) {
			listener.onError(result);
		}
	}

	protected void completion(Object result, SDataManagerListener listener) {
		if (listener != null) {
			listener.onCompletion(result);
		}
	}

	private static String readBody(InputStream _is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = _is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			_is.close();
		}
	}

	private static String getNoConnectionJSON() {
		return "{\"result\":\"" + KO + "\",\"strMsg\":\"" + Constants.WS_NO_CONNECTION_CODE + "\"}";
	}
}
