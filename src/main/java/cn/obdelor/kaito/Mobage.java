package cn.obdelor.kaito;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.obtarel.mobage.android.api.GameSettings;
import cn.obtarel.mobage.android.lang.IllegalStateServerException;
import cn.obtarel.mobage.android.lang.MLog;
import cn.obtarel.mobage.android.lang.SDKException;
import cn.obtarel.mobage.android.lang.SessionException;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Mobage {
	private static final String TAG = "Mobage";
	private SDK mSDK;
	private String domain;
	private String onlineServer;
	private MobageDialog mobageDialog;

	/**
	 * Returns the dialog last created by showLoginDialog, or null before the first login prompt.
	 */
	MobageDialog getMobageDialog() {
		return mobageDialog;
	}

	private String apiServer;
	private String userAgent;
	private String webServer;

	private String gameActivityClassname;
	private SDKSession session;
	
	private Uri mPictureUri;

    static final String URL_COMMAND = "ngcore://";
	private MobageActivity mobageActivity;
	private GameSettings mGameSettings;

	public Uri getPictureUri() {
		return mPictureUri;
	}

	public Activity getMobageActivity() {
		return mobageActivity;
	}

	GameSettings getGameSettings() {
		return mGameSettings;
	}

	SDKSession getSession() {
		return session;
	}

	void setSession(final SDKSession session) {
		this.session = session;
	}

	SDK getSDK() {
		return mSDK;
	}

	String getApiServer() {
		return apiServer;
	}

	String getDomain() {
		return domain;
	}

	String getOnlineServer() {
		return onlineServer;
	}

	/**
	 * session is null until initialize or setSession runs, so calling this earlier throws
	 * NullPointerException.
	 */
	String getSessionId() {
		return session.getCookie().getValue();
	}

	String getUserAgent() {
		return userAgent;
	}

	String getWebServer() {
		return webServer;
	}

	void setUserAgent(final String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Needs a non-empty user id, set by a login_complete or already_login callback; without one
	 * the Mobage activity is finished. A game class that cannot be found only logs and returns,
	 * leaving the current activity open. The SDK object reaches the game as the "sdk" extra.
	 */
	public void startGame() {
		MLog.d(TAG, "startGame() start");
		if (mSDK.getUserId() == null || mSDK.getUserId().length() == 0) {
			MLog.w(TAG, "startGame() invalid user_id");
			mobageActivity.finish();
			return;
		}

		Class<?> gameActivityClass = null;
		try {
			gameActivityClass = Class.forName(gameActivityClassname);
		} catch (ClassNotFoundException e) {
			MLog.e(TAG, "startGame() error.", e);
			return;
		}

		final Intent intent = new Intent(mobageActivity, gameActivityClass);
		intent.putExtra("sdk", mSDK);
		MLog.d(TAG,"startGame() isMobageActivityRunninng()");
		// The intent is built first, but it is started only while the Mobage activity reports
		// itself running; otherwise the call returns quietly.
		if(mobageActivity.isMobageActivityRunninng() == false) {
			MLog.d(TAG,"startGame() isMobageActivityRunninng() == false");
			return;
		}
		mobageActivity.startActivity(intent);
		MLog.d(TAG,"startGame() done");
	}

	/**
	 * A null bundle means a plain launch. A non-null bundle goes to sdkOpenPage, which opens that
	 * page instead of starting the game.
	 */
	void startGameOrBundle(Bundle intentBundle) {
		if (intentBundle == null) {
			MLog.d(TAG,"@showNoftication");
			startGame();
		} else {
			mobageActivity.sdkOpenPage(intentBundle);
		}
	}

	/**
	 * A dialog that is still showing is dismissed before the new one replaces it. The method is
	 * synchronized with dismissLoginDialog so that the check and the replacement happen together.
	 */
	synchronized void showLoginDialog(final String url) {
		MLog.d(TAG, "showLoginDialog");
		if (mobageDialog != null && mobageDialog.isShowing()) {
			MLog.d(TAG,"showLoginDialog != null  dissmiss");
			MLog.d(TAG,"showLoginDialog mobageDialog.isShowing()" + mobageDialog.isShowing());
			mobageDialog.dismiss();
		}

		mobageDialog = new MobageDialog(mobageActivity, url, this);
		mobageDialog.show();
	}

	synchronized void dismissLoginDialog() {
		if (mobageDialog != null && mobageDialog.isShowing()) {
			mobageDialog.dismiss();
		}
	}

	/**
	 * Reads two metadata entries of the activity: activity_class names the game activity that
	 * startGame launches later, and settings_class names a GameSettings implementation created
	 * through its no-argument constructor. A class that cannot be found or instantiated is wrapped
	 * in SDKException and stops construction.
	 */
	Mobage(MobageActivity activity) throws SDKException {
		mobageActivity = activity;
		try {
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
							           PackageManager.GET_META_DATA);
			gameActivityClassname = info.metaData.getString("activity_class");
			mGameSettings = (GameSettings) Class.forName(info.metaData.getString("settings_class")).newInstance();

			mSDK = new SDK();
			mSDK.setGameId(mGameSettings.getGameId());
			mSDK.setGameKey(mGameSettings.getGameKey());
			mSDK.setBaseDomain(mGameSettings.getBaseDomain());
			
		} catch (ClassNotFoundException e) {
			throw new SDKException("new () error.", e);
		} catch (PackageManager.NameNotFoundException e) {
			throw new SDKException("new () error.", e);
		} catch (IllegalAccessException e) {
			throw new SDKException("new () error.", e);
		} catch (InstantiationException e) {
			throw new SDKException("new () error.", e);
		}

		// Device id and carrier are read only after the SDK exists, because both are stored on it.
		mSDK.setDeviceId(getUniqueID(activity));
		mSDK.setCarrier(getCarrier(activity));
	}

	/**
	 * Tries the telephony device id first, then the Wi-Fi MAC address, and returns a fixed literal
	 * when neither is available, so the result is never null.
	 */
	private String getUniqueID(MobageActivity activity) {
		TelephonyManager tMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		String telephonyId= tMgr.getDeviceId();
		if (telephonyId == null) {
			WifiManager wMgr = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
			String wifiId = wMgr.getConnectionInfo().getMacAddress();
			if (wifiId != null) {
					telephonyId = wifiId;
			} else {
				telephonyId = "DEAD-BEEF";
				MLog.e(TAG, "device has no Telephony or Wifi id");
			}
		}
		return telephonyId;
	}

	/**
	 * Returns "unknown" when the operator name is null or empty.
	 */
	private String getCarrier(MobageActivity activity) {
		TelephonyManager tMgr =  (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		String carrier = tMgr.getNetworkOperatorName();
		return (carrier!=null && carrier.length()>0)? carrier : "unknown";
	}

	/**
	 * Must run after the constructor has set the base domain, because the web, api and online
	 * servers and the domain all take that single value. It also creates a new session, sets a
	 * fixed session id literal on the SDK, and adds 10 to the splash progress twice, 20 in all.
	 */
	void initialize() throws NoSuchAlgorithmException, IOException,
								 JSONException, SDKException, SessionException,
								 IllegalStateServerException {

		mobageActivity.getSplashView().addProgress(10);
		webServer = mSDK.getBaseDomain();
		domain = webServer;
		onlineServer = webServer;
		apiServer = webServer;
		mSDK.setApiServer(webServer);
				
		session = new SDKSession();
		mobageActivity.getSplashView().addProgress(10);
		mSDK.setSessionId("XXXXXX");
		MLog.d(TAG,"initialize.session=" + this.getSession());
	}

    /**
     * Overload with no pending bundle, so a successful login starts the game.
     */
    void handleNgcoreCommand(final String url, MobageWebViewClient mobageWebViewClient) {
        handleNgcoreCommand(url, mobageWebViewClient, null);
    }
    
	/**
	 * Dispatches on the URL prefix: session_callback drives login, out opens an external URI,
	 * can_launch answers JavaScript with a launch code, and game_launch starts an activity by its
	 * action. A URL that matches none of these prefixes is ignored.
	 */
	void handleNgcoreCommand(final String url, MobageWebViewClient mobageWebViewClient, Bundle intentBundle) {
		MLog.d(TAG, "ngcore:// command="+url);

		if (url.startsWith("ngcore:///session_callback")) {
			Bundle urlBundle = Utils.parseUrl(url);
			MLog.d(TAG, "urlBundle=" + urlBundle);
			if (urlBundle.containsKey("please_login")) {

				String loginUrl;
				// isNoSso selects the welcome page that asks for SDK login; otherwise the /_lg
				// path is used. Both go over HTTPS on the web server.
				if (mobageActivity.isNoSso()) {
					loginUrl = "https://" + getWebServer() + "/_welcome_game?require_sdk_login_from=1";
				} else {
					loginUrl = "https://" + getWebServer() + "/_lg";
				}

				// When registration info is present, it rewrites the login URL before the dialog
				// opens.
				if (mobageActivity.regInfo != null) {
					loginUrl = mobageActivity.regInfo.reconstructUrl(loginUrl);
				}
				MLog.d(TAG, "loginUrl=" + loginUrl);

				showLoginDialog(loginUrl);

			} else if (urlBundle.containsKey("login_complete")) {
				final String user_id = urlBundle.getString("user_id");
				MLog.d(TAG, "login_compleate: user_id=[" + user_id + "]");
				mSDK.setUserId(user_id);
				mobageActivity.saveSharedPreferencesLoginStatus();
				dismissLoginDialog();
				startGameOrBundle(intentBundle);

			} else if (urlBundle.containsKey("already_login")) {
				final String user_id = urlBundle.getString("user_id");
				MLog.d(TAG, "already_login: user_id=[" + user_id + "]");
				mSDK.setUserId(user_id);
				dismissLoginDialog();
				startGameOrBundle(intentBundle);
			}
		} else if (url.startsWith("ngcore:///out")) {
			Bundle urlBundle = Utils.parseUrl(url);
			MLog.d(TAG, "urlBundle=" + urlBundle);
			if (urlBundle.containsKey("url")) {
				String outUrl = urlBundle.getString("url");

				// The url parameter arrives encoded and is decoded once before it is parsed.
				outUrl = URLDecoder.decode(outUrl);
				Uri uri = Uri.parse(outUrl);

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// A mobage-cn- scheme followed by this game's id points back at this game, so the
				// game starts instead; for game id 123 this matches mobage-cn-123. The plain
				// mobage-cn scheme gets this app's package name appended as a packageName
				// parameter.
				if(("mobage-cn-" + mSDK.getGameId()).equals(intent.getScheme())){
					startGame();
				    return;
				}else if("mobage-cn".equals(intent.getScheme())){
					uri = Uri.parse(outUrl+"&packageName="+this.getMobageActivity().getComponentName().getPackageName());
					intent = new Intent(Intent.ACTION_VIEW, uri);
				}
				
				MLog.d(TAG, "handleNgcoreCommand out uri="+uri);
				MLog.d(TAG, "handleNgcoreCommand out intent="+intent);
				
                
				// Collects the packages whose activities can handle the intent; this list decides
				// what gets launched.
				List<ResolveInfo> installAppList = getMobageActivity().getPackageManager().queryIntentActivities(intent, 0);
				MLog.d(TAG, "installAppList"+ installAppList);
				List<String> packageNameList = new ArrayList<String>();
				for(ResolveInfo resolveInfo: installAppList){
					packageNameList.add(resolveInfo.activityInfo.packageName);
					MLog.d(TAG, " packageNameList.add(" + resolveInfo.activityInfo.packageName);
				}
				String[] packages = null;
				if (urlBundle.containsKey("packages")) {
					String pakagesString = urlBundle.getString("packages");
					if (pakagesString != null && pakagesString.length() > 0) {
						// packages is a colon-separated list in priority order, so "a:b" tries a
						// before b; an empty value counts as no list.
						packages = pakagesString.split(":");
					}
				}
				
				// With no packages list, the intent starts only if at least one app can handle it.
				// With a list, the first listed package that is also installed is pinned with
				// setPackage and launched; nothing starts when no listed package matches.
				if (packages==null) {
					if(packageNameList.size() > 0){
						getMobageActivity().startActivity(intent);
					}
				} else {
					for(int i=0; i<packages.length; i++) {
						MLog.d(TAG, "startActivity packageName="+packages[i]);
						if (packageNameList.contains(packages[i])) {
							MLog.d(TAG, "startActivity packageName found");
							intent.setPackage(packages[i]);
							getMobageActivity().startActivity(intent);
							break;
						}
					}
				}

			}
		} else if (url.startsWith("ngcore:///can_launch")) {
			Bundle urlBundle = Utils.parseUrl(url);
			MLog.d(TAG, "urlBundle=" + urlBundle);
			if (urlBundle.containsKey("url")) {
				Uri uri = Uri.parse(urlBundle.getString("url"));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				List<ResolveInfo> installAppList = getMobageActivity().getPackageManager().queryIntentActivities(intent, 0);
				MLog.d(TAG, "installAppList"+installAppList);
				List<String> packageNameList = new ArrayList<String>();
				for(ResolveInfo resolveInfo: installAppList){
					packageNameList.add(resolveInfo.activityInfo.packageName);
				}

				String[] packages = null;
				if (urlBundle.containsKey("packages")) {
					String pakagesString = urlBundle.getString("packages");
					if (pakagesString != null && pakagesString.length() > 0) {
						packages = pakagesString.split(":");
					}
				}

				// Replies 0 when nothing can launch, 1 when a handler exists and no list was
				// given, or else the one-based position of the first installed package in the
				// list. For packages "a:b:c" with only b installed, the loop stops at i = 1 and
				// reports 2.
				int canlaunch = 0;
				if (packages==null) {
					if(packageNameList.size() > 0){
						canlaunch = 1;
					}
				} else {
					for(int i=0; i<packages.length; i++) {
						MLog.d(TAG, "packageName="+packages[i]);
						if (packageNameList.contains(packages[i])) {
							canlaunch = i+1;
							break;
						}
					}
				}

				// The result goes back to the page by loading a javascript: URL that calls
				// can_launch.
				mobageWebViewClient.urlConnection("javascript:can_launch(" + canlaunch + ");");
			} else if (urlBundle.containsKey("action")) {
				String action = urlBundle.getString("action");
				Intent intent = new Intent(action);
				
				intent.addCategory(Intent.CATEGORY_DEFAULT);

				ResolveInfo resolveInfo = getMobageActivity().getPackageManager().resolveActivity(intent, 0);
				int canlaunch = 0;
				if (resolveInfo != null) {
					canlaunch = 1;
				}

				mobageWebViewClient.urlConnection("javascript:can_launch(" + canlaunch + ");");
			}
		} else if (url.startsWith("ngcore:///game_launch")) {
			Bundle urlBundle = Utils.parseUrl(url);
			if (urlBundle.containsKey("action")) {
				String action = urlBundle.getString("action");
				Intent intent = new Intent(action);
				// When no activity handles the action, the exception is caught and ignored, and
				// nothing is reported back.
				try {
					getMobageActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		}
	}
}
