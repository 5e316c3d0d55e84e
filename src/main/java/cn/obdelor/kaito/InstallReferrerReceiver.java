/*
 * Keeps the install referrer from a broadcast so it can be read later. onReceive URL-decodes the
 * referrer extra and commits it to a private preferences file, and getInstallRefferrer reads the
 * same key back. doNetHttpClient is a separate helper that fetches a URL and returns its body as
 * one string.
 */
package cn.obdelor.kaito;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.obtarel.mobage.android.lang.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class InstallReferrerReceiver extends BroadcastReceiver {
	/**
	 * Both values go to HttpConnectionParams, which counts milliseconds, so each limit is ten
	 * seconds.
	 */
	static final int CONNECTION_TIMEOUT_SEC = 10000;
	static final int SOCKET_TIMEOUT_SEC = 10000;
	static String TAG = InstallReferrerReceiver.class.getSimpleName();
	private static String PREFS_INSTALL_REFERRER = "InstallReferrerReceiver_preferences";
	private static String PREFS_INSTALL_REFERRER_KEY = "install_referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		MLog.d(TAG, "InstallReferrerReceiver.onReceive:" + intent);
		String ref = intent.getStringExtra("referrer");
		MLog.d(TAG, "InstallReferrerReceiver.onReceive:" + String.format("ref: %s", ref));
		
		// A broadcast without a referrer extra leaves any stored value as it was.
		if (ref!=null) {
			String referrer;
			// Text that is not valid percent-encoding makes decode throw IllegalArgumentException,
			// and the raw extra is then stored unchanged.
			try {
				referrer = URLDecoder.decode(ref);
			} catch (IllegalArgumentException e) {
				referrer = ref;
			}
			MLog.d(TAG, "InstallReferrerReceiver.onReceive:" + String.format("referrer: %s", referrer));
			if (referrer!=null) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_INSTALL_REFERRER, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PREFS_INSTALL_REFERRER_KEY, referrer);
				// commit writes synchronously, so the value is saved before onReceive returns;
				// each later broadcast with a referrer overwrites it.
				editor.commit();
			}
		}

	}
	/**
	 * Returns null when no referrer has been stored yet.
	 */
	public static String getInstallRefferrer(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_INSTALL_REFERRER, Context.MODE_PRIVATE);
		return prefs.getString(PREFS_INSTALL_REFERRER_KEY, null);	
		}
	/**
	 * Redirects are turned off and any status below 400 counts as success, so a 3xx body is
	 * returned as is. Lines are joined without their line breaks. An empty string comes back on a
	 * 4xx or 5xx status and on a protocol or I/O error.
	 */
	private String doNetHttpClient(final String u) {
		MLog.d(TAG, "doNetHttpClient:" + u);
		HttpParams params = new BasicHttpParams();
		params.setBooleanParameter("http.protocol.handle-redirects", false);
		HttpConnectionParams.setConnectionTimeout(params,
				CONNECTION_TIMEOUT_SEC);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_SEC);

		HttpClient client = new DefaultHttpClient(params);
		HttpGet  request = new HttpGet(u);
		String sReturn = "";
		try {
			HttpResponse response = client.execute(request);
			int httpStatusCode = response.getStatusLine().getStatusCode();
			if (httpStatusCode < 400) {
				InputStream objStream = response.getEntity().getContent();
				InputStreamReader objReader = new InputStreamReader(objStream);
				BufferedReader objBuf = new BufferedReader(objReader);
				StringBuilder objJson = new StringBuilder();
				String sLine;
				while ((sLine = objBuf.readLine()) != null) {
					objJson.append(sLine);
				}
				sReturn = objJson.toString();
				objStream.close();
			}
		} catch (ClientProtocolException e) {
			MLog.d(TAG, "doNetHttpClient() error:", e);
		} catch (IOException e) {
			MLog.d(TAG, "doNetHttpClient() error:", e);
		}
		return sReturn;
	}
}
