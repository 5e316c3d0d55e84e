/*
 * Hosts a WebView-based dashboard and drives its start-up and page navigation. onCreate builds the
 * splash, header and footer buttons, retry dialogs and the Mobage object, then starts
 * initializeThread, which runs Mobage.initialize() off the main thread. On success it posts
 * mCallBack through mHandler; that sets up the WebView and cookies, clears isInitialize and opens
 * the first page. On failure it posts mInitializeErrorCallBack, which offers a retry. onResume
 * reads the current intent and either finishes an SSO login from a "uri" extra or routes a
 * MobageAPI.EXTRA_KEY bundle to sdkOpenPage, but only once isInitialize is false. Every openUrl*
 * method needs mWebViewClient, which exists only after mCallBack has run.
 */
package cn.obdelor.kaito;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.obtarel.mobage.android.lang.IllegalStateServerException;
import cn.obtarel.mobage.android.lang.MLog;
import cn.obtarel.mobage.android.lang.SDKException;
import cn.obtarel.mobage.android.lang.SDKRuntimeException;
import cn.obtarel.mobage.android.lang.SessionException;
import cn.obtarel.mobage.android.widget.BlackView;
import cn.obtarel.mobage.android.widget.SplashView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MobageActivity extends Activity {

  static final private String TAG = "MobageActivity";

  static final private String CONNECTION_ALERT_MESSAGE = "无法连接服务器。\n请重试。";
  static final private String CONNECTION_ALERT_BUTTON_TEXT = "重试";

  private WebView mWebView;
  private MobageWebViewClient mWebViewClient;

  /**
   * Created while the activity is constructed on the main thread, so runnables posted from
   * initializeThread run on the UI thread.
   */
  private final Handler mHandler = new Handler();

  private Mobage mMobage;

  private BlackView blackView;
  private SplashView splashView;
  /**
   * Both dialogs are created in onCreate and replaced each time a show method runs. onPause
   * dismisses them unconditionally, so they must never be null.
   */
  private AlertDialog connectionAlertDialogForOpenUrlWithInitialCheckPage;
  private AlertDialog connectionAlertDialogForOpenUrlWithInitialCheckPageForIntent;

  private boolean mIsOnStopOnce = false;
  private boolean isOnCreate = true;
  private boolean isOnStart = true;
  private boolean isFirstDashboad = true;
  private boolean isInitialize = true;
  private boolean isSplashSkip = false;
  private boolean isNoSso = false;

  private boolean onLoadFirst = false;

  /**
   * Written by initializeThread when the server rejects initialization and read later on the main
   * thread by mInitializeErrorCallBack. Nothing here resets it.
   */
  private String errorMessage;

  public RegisterInfo regInfo;

  /**
   * True only between onResume and onPause.
   */
  private boolean isMobageActivityRunninng = false;

  boolean isNoSso() {
    return this.isNoSso;
  }

  /**
   * Lets other classes mark start-up as pending or done. While true, onResume does not open pages
   * from intent bundles.
   */
  void setInitialize(boolean b) {
    isInitialize = b;
  }

  boolean isMobageActivityRunninng() {
    return isMobageActivityRunninng;
  }

  SplashView getSplashView() {
    return splashView;
  }

  WebView getWebView() {
    return mWebView;
  }

  MobageWebViewClient getWebViewClient() {
    return mWebViewClient;
  }

  Handler getHandler() {
    return mHandler;
  }

  /**
   * Builds a new dialog with centered text whose retry button calls openUrlWithInitialCheckPage
   * again. The user can keep retrying until a check succeeds or the activity pauses.
   */
  private void showConnectionAlertDialogForOpenUrlWithInitialCheckPage() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MobageActivity.this);
    TextView centerdMsg = new TextView(MobageActivity.this);
    centerdMsg.setText(CONNECTION_ALERT_MESSAGE);
    centerdMsg.setGravity(Gravity.CENTER_HORIZONTAL);
    alertDialogBuilder.setView(centerdMsg);

    alertDialogBuilder.setPositiveButton(CONNECTION_ALERT_BUTTON_TEXT, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        openUrlWithInitialCheckPage();
      }
    });
    AlertDialog alertDialog = alertDialogBuilder.create();
    connectionAlertDialogForOpenUrlWithInitialCheckPage = alertDialog;
    alertDialog.show();
  }

  /**
   * Same as the dialog above, except that retry reruns openUrlWithInitialCheckPageForIntent.
   */
  private void showConnectionAlertDialogForOpenUrlWithInitialCheckPageForIntent() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MobageActivity.this);
    TextView centerdMsg = new TextView(MobageActivity.this);
    centerdMsg.setText(CONNECTION_ALERT_MESSAGE);
    centerdMsg.setGravity(Gravity.CENTER_HORIZONTAL);
    alertDialogBuilder.setView(centerdMsg);

    alertDialogBuilder.setPositiveButton(CONNECTION_ALERT_BUTTON_TEXT, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        openUrlWithInitialCheckPageForIntent();
      }
    });
    AlertDialog alertDialog = alertDialogBuilder.create();
    connectionAlertDialogForOpenUrlWithInitialCheckPageForIntent = alertDialog;
    alertDialog.show();
  }

  // ゲームトップページ付きでダッシュボードを開く
  void openUrlWithInitialCheckPage() {
    SDK.CheckLoginListner checkLoginListener = new SDK.CheckLoginListner() {
      @Override
      public void onFinish(String url) {
        if (MobageActivity.this.initIntentbundle != null) {
          MLog.d(TAG, "@openUrlWithInitialCheckPage() bundle=" + MobageActivity.this.initIntentbundle);
        } else {
          MLog.d(TAG, "@openUrlWithInitialCheckPage() bundle=null");
        }
        mMobage.handleNgcoreCommand(url, mWebViewClient, MobageActivity.this.initIntentbundle);
      }

      @Override
      public void onError(String url) {
        MobageActivity.this.showConnectionAlertDialogForOpenUrlWithInitialCheckPage();
      }
    };
    // The page is opened entirely by MobageAPI.launchDashboardWithGameTopPage, with this activity
    // and the application context.
    MobageAPI.launchDashboardWithGameTopPage(this, getApplicationContext());
  }

  // ログインチェック
  void openUrlWithInitialCheckPageForIntent() {
    SDK.CheckLoginListner checkLoginListener = new SDK.CheckLoginListner() {
      @Override
      public void onFinish(String url) {
        mMobage.handleNgcoreCommand(url, mWebViewClient);
      }

      @Override
      public void onError(String url) {
        MobageActivity.this.showConnectionAlertDialogForOpenUrlWithInitialCheckPageForIntent();
      }
    };
    // A login check against the restart path. A successful result is handed to handleNgcoreCommand
    // without the initial intent bundle. A listener error or an SDKException shows the retry
    // dialog that loops back into this method.
    String url = "/_sdk_chk?restart";
    try {
      mMobage.getSDK().runCheckLogin(this, getApplicationContext(), url, checkLoginListener);
    } catch (SDKException e) {
      showConnectionAlertDialogForOpenUrlWithInitialCheckPageForIntent();
    }
  }

  // 该业务逻辑删除，仅用于兼容API
  void openUrlWithDashboard() {

  }

  // ダッシュボード表示(mn:/dashboard)APIから呼ばれるとき
  void openUrlWithHomePageFromApi() {
    String url = "http://" + mMobage.getWebServer() + "/?_from=api";
    mWebViewClient.urlConnection(url);
  }

  // ダッシュボード表示(mn:/dashboard)ヘッダーのMobageアイコンを押したとき
  void openUrlWithHomePageFromGlobalHeader() {
    String url = "http://" + mMobage.getWebServer() + "/?_from=globalheader_sdk";
    mWebViewClient.urlConnection(url);
  }

  // マイページ(mn:/my_page)APIから呼ばれたとき
  void openUrlWithMyPageFromApi() {
    // Reads the current user id without checking it, so the caller must ensure it is already set,
    // as openUrlWithMyPageFromGlobalFooter does first.
    String url = "http://" + mMobage.getWebServer() + "/_u?u=" + mMobage.getSDK().getUserId();
    mWebViewClient.urlConnection(url);
  }

  // マイページ(mn:/my_page)マイページボタンを押したとき
  void openUrlWithMyPageFromGlobalFooter() {

    // With no known user id, a login check runs first. If its result URL carries "already_login",
    // the user id from that URL is stored before the my page is opened. Connection errors show the
    // dialog whose retry reruns openUrlWithInitialCheckPage, not this method.
    if (mMobage.getSDK().getUserId() == null) {

      // チェクローグイン確認
      SDK.CheckLoginListner checkLoginListener = new SDK.CheckLoginListner() {
        @Override
        public void onFinish(String url) {

          if (MobageActivity.this.initIntentbundle != null) {
            MLog.d(TAG, "@openUrlWithInitialCheckPage() bundle=" + MobageActivity.this.initIntentbundle);
          } else {
            MLog.d(TAG, "@openUrlWithInitialCheckPage() bundle=null");
          }
          Bundle urlBundle = Utils.parseUrl(url);

          if (urlBundle.containsKey("already_login")) {
            String user_id = urlBundle.getString("user_id");
            MLog.d(TAG, "already_login: user_id=[" + user_id + "]");
            mMobage.getSDK().setUserId(user_id);
          }
          openUrlWithMyPageFromApi();
        }

        @Override
        public void onError(String url) {
          MobageActivity.this.showConnectionAlertDialogForOpenUrlWithInitialCheckPage();
        }
      };
      String url = "/_sdk_chk?initial";
      try {
        mMobage.getSDK().runCheckLogin(this, getApplicationContext(), url, checkLoginListener);
      } catch (SDKException e) {
        showConnectionAlertDialogForOpenUrlWithInitialCheckPage();
      }
      return;
    }

    String url = "http://" + mMobage.getWebServer() + "/_u?u=" + mMobage.getSDK().getUserId();
    mWebViewClient.urlConnection(url);
  }

  // ゲームページ(mn:/game/{id})に飛ぶ
  void openUrlWithGamePageFromApi(String gameId) {
    // gameId is inserted without URL encoding, so it must already be URL-safe.
    String url = "http://" + mMobage.getWebServer() + "/_game_top?game_id=" + gameId + "&_from=api";
    mWebViewClient.urlConnection(url);
  }

  // ゲームトップページに飛ぶ
  void openUrlWithGameTopPageFromApi() {
    String url = "http://" + mMobage.getWebServer() + "/_game_view?_from=game_top";
    mWebViewClient.urlConnection(url);
  }

  // ゲームトップページに飛ぶ
  void openUrlWithGameTopPageFromGlobalFooter() {
    String url = "http://" + mMobage.getWebServer() + "/_game_top?_from=globalfooter_sdk";
    mWebViewClient.urlConnection(url);
  }

  // 殿堂入り（mn:/ranking?{ﾗﾝｷﾝｸﾞのid}）APIから呼ばれるとき
  void openUrlWithGameRankingPageFromApi(String rankingId) {
    // Combines the SDK's own game id with the requested ranking id, for example
    // "/_ranking?g=7&ranking_id=3&_from=api".
    String url = "http://" + mMobage.getWebServer() + "/_ranking?g=" + mMobage.getSDK().getGameId() + "&ranking_id=" + rankingId
        + "&_from=api";
    mWebViewClient.urlConnection(url);
  }

  // ユーザプロフィールページに飛ぶ
  void openUrlWithUserPageFromApi(String userId) {
    String url = "http://" + mMobage.getWebServer() + "/_u?u=" + userId + "&_from=api";
    mWebViewClient.urlConnection(url);
  }

  // URL指定
  void openUrl(String url) {
    mWebViewClient.urlConnection(url);
  }

  void setInvisibleSplashView() {
    splashView.setVisibility(View.INVISIBLE);
  }

  // スコア登録完了画面
  void openUrlWithSaveFinishDataPageFromApi(String score, String scoreStr) {
    // "dummy" is only loaded if the try block fails. UTF-8 is a charset every Java platform must
    // support, so the encoding exception is not expected.
    String url = "dummy";

    try {
      // score is inserted as given, while scoreStr is URL-encoded; for example "1 000 pts" becomes
      // "1+000+pts". _CODE carries a fixed character encoded as its UTF-8 percent sequence.
      url = "http://" + mMobage.getWebServer() + "/_score_reg_done_sdk?&_CODE=" + URLEncoder.encode("あ", "UTF-8") + "&game_id="
          + mMobage.getSDK().getGameId() + "&score=" + score + "&score_str=" + URLEncoder.encode(scoreStr, "UTF-8") + "&_from=api";
    } catch (UnsupportedEncodingException e) {

    }

    mWebViewClient.urlConnection(url);
  }

  private void setSDKCookies() {

    // The raw device id is not put in a cookie, only the value returned by Utils.getHashString.
    String hashDeviceId = Utils.getHashString(mMobage.getSDK().getDeviceId());

    String encodeCarrier = "";
    try {
      // If encoding fails, the carrier cookie falls back to an empty value.
      encodeCarrier = URLEncoder.encode(mMobage.getSDK().getCarrier(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Does nothing.
    }
    // for tracking
    String encodeInstallReferrer = "";
    try {
      // With no recorded install referrer, the referrer cookie is still set, but with an empty
      // value.
      String tmpInstallReferrer = InstallReferrerReceiver.getInstallRefferrer(this);
      if (tmpInstallReferrer != null) {
        encodeInstallReferrer = URLEncoder.encode(tmpInstallReferrer, "UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
      // Does nothing.
    }

    String baseUrl = "http://" + mMobage.getWebServer() + "/";
    // The leading dot scopes every cookie to the web server's domain and its subdomains, not just
    // the base URL. Callers set these cookies in mCallBack before the first page load, so the
    // initial requests carry them.
    String cookieDomain = "." + mMobage.getWebServer();

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setCookie(baseUrl, "SP_SDK_AGGREGATED" + "=false;domain=" + cookieDomain);
    cookieManager.setCookie(baseUrl, "SP_SDK_DEVICE_ID" + "=" + hashDeviceId + ";domain=" + cookieDomain);
    cookieManager.setCookie(baseUrl, "SP_SDK_TYPE" + "=" + "Android" + ";domain=" + cookieDomain);
    cookieManager.setCookie(baseUrl, "SP_SDK_VERSION" + "=" + mMobage.getSDK().getSDKVersion() + ";domain=" + cookieDomain);
    cookieManager.setCookie(baseUrl, "SP_SDK_GAME_ID" + "=" + mMobage.getSDK().getGameId() + ";domain=" + cookieDomain);
    cookieManager.setCookie(baseUrl, "SP_SDK_CARRIER" + "=" + encodeCarrier + ";domain=" + cookieDomain);
    cookieManager.setCookie(baseUrl, "SP_SDK_ANDROID_PACKAGE" + "=" + getComponentName().getPackageName() + ";domain=" + cookieDomain);
    cookieManager.setCookie(baseUrl, "SP_SDK_ANDROID_INSTALL_REFERRER" + "=" + encodeInstallReferrer + ";domain=" + cookieDomain);
    // regInfo is assigned in onCreate, so on the normal path the affiliate cookie is written as
    // well.
    if (regInfo != null) {
      cookieManager.setCookie(baseUrl, "SP_AF" + "=" + regInfo.getAffcodeStr() + ";domain=" + cookieDomain);
    }
  }

  private void setWebView() {
    mWebView = findViewById(R.id.web_view);

    mWebView.setVerticalScrollbarOverlay(true);
    mWebView.setHorizontalScrollbarOverlay(true);
    mWebView.setVerticalScrollBarEnabled(true);
    mWebView.setHorizontalScrollBarEnabled(false);

    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setPluginsEnabled(true);

    // The client is built around the WebView and mMobage, so mMobage must already exist; this runs
    // from mCallBack, after onCreate has created it.
    mWebViewClient = new MobageWebViewClient(mMobage, mWebView);
    mWebView.setWebViewClient(mWebViewClient);

    mWebView.setWebChromeClient(new WebChromeClient());

    // Copies the WebView's default user-agent string into mMobage so that other requests can use
    // it.
    mMobage.setUserAgent(mWebView.getSettings().getUserAgentString());
    MLog.d(TAG, "mMobage.getUserAgent()=" + mMobage.getUserAgent());
  }

  private void showProgressDialog() {
    // スプラッシュの有無を決める
    if (!isSplashSkip) {
      // SplashView's second argument is true when the splash should be skipped. That comes from
      // the "splash_skip" meta-data, so the meta-data must be read before this runs.
      splashView = new SplashView(this, false);
    } else {
      splashView = new SplashView(this, true);
    }
    addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    // One of several 10-step increments onCreate makes to the splash progress as start-up
    // advances.
    splashView.addProgress(10);
  }

  /**
   * The MobageAPI.EXTRA_KEY bundle from the launching intent. It stays null when the activity was
   * started without one, and initializeThread then keeps the splash up for two seconds.
   */
  private Bundle initIntentbundle;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    MLog.d(TAG, "MobageActivity.onCreate()");

    super.onCreate(savedInstanceState);
    setContentView(R.layout.mobage);

    // regInfo must exist before initFromIntent, which writes the intent's ids into it.
    regInfo = new RegisterInfo(this);
    initFromIntent();

    MLog.i(TAG, "version:" + this.regInfo.getVersion() + "affcode:" + this.regInfo.getAffcode() + "gameid:" + this.regInfo.getGameId());
    isInitialize = true;
    isOnCreate = true;
    // Arms the one-time game-top load that onResume performs on the first resume after
    // initialization finishes.
    onLoadFirst = true;

    // 初期遷移のbundleをとる
    Intent intent = getIntent();
    MLog.d(TAG, "onCreate() intent=" + intent);
    Bundle bundle = intent.getBundleExtra(MobageAPI.EXTRA_KEY);
    if (bundle != null) {
      this.initIntentbundle = bundle;
      MLog.d(TAG, "onCreate() bundle=" + bundle);
    } else {
      MLog.d(TAG, "onCreate() bundle=null");
    }

    // パッケージ名を取得する
    GlobalVAR.packageName = getComponentName().getPackageName();

    // Activityのメタデータを取得する
    try {
      // Any failure here is logged and leaves isSplashSkip and isNoSso false, including an
      // activity with no meta-data bundle, where ai.metaData is null.
      ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
      int navibarBgColor = ai.metaData.getInt("navibar_bg_color", 0xFF3E3E3E);
      isSplashSkip = ai.metaData.getBoolean("splash_skip", false); // splash skip
      isNoSso = ai.metaData.getBoolean("no_sso", false); // no sso
    } catch (Exception e) {
      MLog.e(TAG, "error", e);
    }
    showProgressDialog();
    splashView.addProgress(10);

    // ホームページに飛ぶ(ヘッダ)
    Button homeButton = findViewById(R.id.home_button);
    homeButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
        openUrlWithHomePageFromGlobalHeader();
      }
    });

    // マイページに飛ぶＨｔｍｌ
    Button mypageButton = findViewById(R.id.mypage_button);
    mypageButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
        openUrlWithMyPageFromGlobalFooter();
      }
    });

    // ゲームトップページに飛ぶＨｔｍｌ
    Button gameButton = findViewById(R.id.game_button);
    gameButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
        openUrlWithGameTopPageFromGlobalFooter();
      }
    });

    // back
    Button backButton = findViewById(R.id.back_button);
    backButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
        mWebViewClient.onClickBackButton(v);
      }
    });

    // reload
    Button reloadButton = findViewById(R.id.reload_button);
    reloadButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
        mWebViewClient.onClickReloadButton(v);
      }
    });

    // close: アプリマーケットのタブを開く
    Button closeButton = findViewById(R.id.close_button);
    closeButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent marketIntent = new Intent();
        marketIntent.setAction("com.huawei.appmarket.intent.action.CHOOSE_TAB");
        marketIntent.putExtra("DEFAULT_TAB_TAG", "area_tab");
        marketIntent.putExtra("TAB_CONTENT_TAG", " Soft_all ");
        startActivity(marketIntent);
      }
    });

    // The same message view is given to both builders below. These are the initial instances that
    // onPause may dismiss before any connection error has occurred.
    TextView centerdMsg = new TextView(MobageActivity.this);
    centerdMsg.setText(CONNECTION_ALERT_MESSAGE);
    centerdMsg.setGravity(Gravity.CENTER_HORIZONTAL);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setView(centerdMsg);
    connectionAlertDialogForOpenUrlWithInitialCheckPage = alertDialogBuilder.setPositiveButton(CONNECTION_ALERT_BUTTON_TEXT, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        openUrlWithInitialCheckPage();
      }
    }).create();

    alertDialogBuilder = new AlertDialog.Builder(this).setView(centerdMsg);
    connectionAlertDialogForOpenUrlWithInitialCheckPageForIntent = alertDialogBuilder.setPositiveButton(CONNECTION_ALERT_BUTTON_TEXT, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        openUrlWithInitialCheckPageForIntent();
      }
    }).create();

    // CookieSyncManager
    CookieSyncManager.createInstance(this);

    // Mobage
    try {
      // A Mobage that cannot be built stops onCreate with an IllegalStateException. Later steps,
      // and initializeThread, rely on mMobage being set.
      mMobage = new Mobage(this);
    } catch (SDKException e) {
      throw new IllegalStateException(e);
    }
    GlobalVAR.mobage = mMobage;

    // blackView の追加
    this.blackView = new BlackView(this);
    this.blackView.setVisibility(View.INVISIBLE);
    addContentView(this.blackView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    splashView.addProgress(10);

    // Started last, because the thread immediately uses mMobage and the isSplashSkip and
    // initIntentbundle values set above.
    initializeThread.start();

    MLog.d(TAG, "MobageActivity.onCreate() done");
  }

  // レジスタ情報をIntentからうけとる
  private void initFromIntent() {
    // Copies session_id, user_id and game_id from the intent extras into regInfo. Any key that is
    // missing is stored as null.
    if (getIntent() != null) {
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        this.regInfo.setSessionId(bundle.getString("session_id"));
        this.regInfo.setUserId(bundle.getString("user_id"));
        this.regInfo.setGameId(bundle.getString("game_id"));
      }
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    MLog.d(TAG, "MobageActivity.onNewIntent()");
    MLog.d(TAG, "MobageActivity.onNewIntent() before getIntent()=" + getIntent());
    MLog.d(TAG, "MobageActivity.onNewIntent() after intent =" + intent);
    MLog.d(TAG, "MobageActivity.onNewIntent() intentExtra=" + intent.getExtras());

    super.onNewIntent(intent);
    // Replacing the stored intent lets the onResume that follows read the new extras instead of
    // the ones from the original launch.
    setIntent(intent);
    MLog.d(TAG, "MobageActivity.onNewIntent() done");
  }

  @Override
  public void onStart() {
    MLog.d(TAG, "MobageActivity.onStart()");
    super.onStart();
    isOnStart = true;
    GlobalVAR.mobageActivity = this;
    MLog.d(TAG, "MobageActivity.onStart() done");
  }

  @Override
  public void onResume() {
    MLog.d(TAG, "MobageActivity.onResume()");
    super.onResume();
    
    isMobageActivityRunninng = true;

    GlobalVAR.isMobageVisible = true;

    // Both flags are true after onCreate and onStart, so these lines reset them to false on every
    // resume.
    boolean isOnCreateState = isOnCreate;
    isOnCreate = false;
    boolean isOnStartState = isOnStart;
    isOnStart = false;

    Intent intent = getIntent();
    MLog.d(TAG, "onResume() intent=" + intent);
    MLog.d(TAG, "onResume() data=" + intent.getDataString());
    Bundle extraBundle = intent.getExtras();
    if (extraBundle != null) {
      MLog.d(TAG, "onResume() uri=" + extraBundle.getString("uri"));
      try {
        if (extraBundle.getString("uri") != null) {
          URI uri = new URI(extraBundle.getString("uri"));
          String queryString = uri.getQuery();
          Map<String, String> queryMap = this.getQueryMap(queryString);
          String loginURL = "https://" + mMobage.getWebServer() + "/_welcome_game?sso=end&token=" + queryMap.get("token");
          if (regInfo != null) {
            loginURL = regInfo.reconstructUrl(loginURL);
          }

          MLog.d(TAG, "loginURL" + loginURL);

          mMobage.getMobageDialog().getWebView().loadUrl(loginURL);
          return;
        }
      } catch (Exception e) {
        MLog.e(TAG, "failed to get token", e);
      }
    }

    Bundle mobageBundle = intent.getBundleExtra(MobageAPI.EXTRA_KEY);

    if (mobageBundle != null) {

      // blackViewの再表示
      blackView.setVisibility(View.VISIBLE);
      splashView.setVisibility(View.INVISIBLE);

      // Before initialization finishes, the bundle is not opened. It is still removed, so a later
      // resume does not replay it.
      if (!isInitialize) {
        sdkOpenPage(mobageBundle);
      }

      getIntent().removeExtra(MobageAPI.EXTRA_KEY);
    } else {
      // Without a bundle, the first resume after initialization opens the game top page once. The
      // resume right after onCreate usually does nothing here, because isInitialize is still true
      // while the thread runs.
      if (!isInitialize && onLoadFirst) {
        openUrlWithGameTopPageFromApi();
        onLoadFirst = false;
      }
    }

    blackView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.mn_fade_out_quickly));
    blackView.setVisibility(View.INVISIBLE);

    MLog.d(TAG, "MobageActivity.onResume() done");
  }

  /**
   * Splits on "&" and then on "=", without URL decoding. "a=1&b&a=2" gives {a=2, b=""}, because
   * later duplicates overwrite earlier ones. "k=x=y" keeps only "x". A null query string throws.
   */
  public static Map<String, String> getQueryMap(String queryString) {
    String[] params = queryString.split("&");
    Map<String, String> map = new HashMap<String, String>();
    for (String param : params) {
      String name = param.split("=")[0];
      String value = "";
      if (param.split("=").length > 1) {
        value = param.split("=")[1];
      } else {
        value = "";
      }
      map.put(name, value);
    }
    return map;
  }

  void sdkOpenPage(Bundle mobageBundle) {
    // A bundle without OPEN_URL yields Bundle's default of 0.
    switch (mobageBundle.getInt(MobageAPI.OPEN_URL)) {
    case MobageAPI.SHOW_HOME_PAGE:
      openUrlWithHomePageFromApi();
      break;
    case MobageAPI.SHOW_GAME_PAGE:
      String gameId = mobageBundle.getString(MobageAPI.GAME_ID);
      openUrlWithGamePageFromApi(gameId);
      break;
    case MobageAPI.SHOW_GAME_TOP_PAGE:
      openUrlWithGameTopPageFromApi();
      break;
    case MobageAPI.SHOW_GAME_RANKING_PAGE:
      String rankingId = mobageBundle.getString(MobageAPI.RANKING_ID);
      openUrlWithGameRankingPageFromApi(rankingId);
      break;
    case MobageAPI.SHOW_USER_PAGE:
      String userId = mobageBundle.getString(MobageAPI.USER_ID);
      openUrlWithUserPageFromApi(userId);
      break;
    case MobageAPI.SHOW_SAVE_FINISH_DATA_PAGE:
      String score = mobageBundle.getString(MobageAPI.SCORE);
      String scoreStr = mobageBundle.getString(MobageAPI.SCORE_STR);
      openUrlWithSaveFinishDataPageFromApi(score, scoreStr);
      break;
    case MobageAPI.SHOW_DASHBOARD:
      // ダッシュボード
      if (this.isFirstDashboad) {
        openUrlWithHomePageFromApi();
      } else {
        openUrlWithDashboard();
      }
      break;
    default:
      break;
    }

    // Cleared after any request, so if the first request is for another page, a later dashboard
    // request already takes the openUrlWithDashboard branch.
    if (this.isFirstDashboad) {
      this.isFirstDashboad = false;
    }
  }

  @Override
  public void onPause() {
    MLog.d(TAG, "MobageActivity.onPause()");
    isMobageActivityRunninng = false;

    super.onPause();
    GlobalVAR.isMobageVisible = false;

    // Closes any retry dialog that is showing, so that it does not stay attached to a paused
    // activity.
    connectionAlertDialogForOpenUrlWithInitialCheckPage.dismiss();
    connectionAlertDialogForOpenUrlWithInitialCheckPageForIntent.dismiss();

    MLog.d(TAG, "MobageActivity.onPause() done");
  }

  @Override
  public void onStop() {
    MLog.d(TAG, "MobageActivity.onStop()");
    super.onStop();
    mIsOnStopOnce = true;
    MLog.d(TAG, "MobageActivity.onStop() done");
  }

  @Override
  public void onDestroy() {
    MLog.d(TAG, "MobageActivity.onDestroy()");
    super.onDestroy();
    // mMobage is null only if onCreate did not get as far as creating it.
    if (mMobage != null) {
      mMobage.dismissLoginDialog();
    }
    MLog.d(TAG, "MobageActivity.onDestroy() done");
  }

  private Thread initializeThread = new Thread() {
    public void initialize() {
      MLog.d(TAG, "initializeThread.initialize() start");

      try {
        // Runs on the worker thread. NoSuchAlgorithm, JSON and SDK failures are rethrown unchecked
        // on that thread. IO, server-state and session failures post the retry dialog to the main
        // thread instead, and only the server-state case records a message for it.
        mMobage.initialize();
      } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
        throw new SDKRuntimeException("Mobage.initialize() error", noSuchAlgorithmException);
      } catch (IOException ioException) {
        MLog.e(TAG, "Mobage.initialize() IO error", ioException);
        mHandler.post(mInitializeErrorCallBack);
        return;
      } catch (JSONException jsonException) {
        throw new SDKRuntimeException("Mobage.initialize() JSON error", jsonException);
      } catch (SDKException sdkException) {
        throw new SDKRuntimeException("Mobage.initialize() SDK error", sdkException);
      } catch (IllegalStateServerException e) {
        errorMessage = e.getMessage();
        mHandler.post(mInitializeErrorCallBack);
        return;
      } catch (SessionException e) {
        mHandler.post(mInitializeErrorCallBack);
        return;
      }

      // On a plain launch, with no API bundle and the splash not skipped, the thread waits two
      // seconds so the splash stays visible before the dashboard loads.
      if (MobageActivity.this.initIntentbundle == null && !isSplashSkip) {
        try {
          this.sleep(2000);
        } catch (InterruptedException e) {
          MLog.e(TAG, "initialize error", e);
        }
      }
      // mCallBack touches views, so it is posted to the main thread instead of being called here.
      mHandler.post(mCallBack);
      MLog.d(TAG, "initializeThread.initialize() done");
    }

    public void run() {
      this.initialize();
    }
  };

  private final Runnable mInitializeErrorCallBack = new Runnable() {
    @Override
    public void run() {
      String httpCode;
      String message = null;

      if (errorMessage != null) {
        MLog.d(TAG, "errormsg=" + errorMessage);
        // Reads characters 9 to 11 as the HTTP status, which requires a message of at least 12
        // characters. For "HTTP/1.1 503 Service Unavailable" this gives "503", and so the
        // try-again-later text.
        httpCode = errorMessage.substring(9, 12);
        MLog.d(TAG, "httpCode=" + httpCode);

        if (TextUtils.isDigitsOnly(httpCode)) {

          int code = Integer.parseInt(httpCode);
          if (code >= 500) {
            message = "Unable to process the request right now, please try again in a while";
          } else if (code < 500 && code >= 400) {
            message = "Please relaunch the application";
          } else if (code < 400 && code >= 300) {
            message = "Unknown Error occured, please report this issue to the support team";
          }
        }
      }

      // Non-numeric codes, codes below 300 and failures with no recorded message all get the
      // generic connection text.
      if (message == null) {
        message = "Unable to connect to server. Please check your connection before attempting to access again.";
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(MobageActivity.this);
      builder.setTitle("Login Error");
      builder.setMessage(message).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // A Thread can be started only once, so the retry wraps initializeThread in a new Thread
          // whose run() calls initializeThread.run() and repeats initialization. Cancel closes the
          // activity.
          new Thread(initializeThread).start();
        }
      }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
      AlertDialog alert = builder.create();
      alert.show();
    }
  };

  /**
   * Names the private preferences file, its key and its value used to remember that a login has
   * happened.
   */
  private final String SHARED_PREF_NAME = "mobagePrivatePref";
  private final String SHARED_PREF_NAME_KEY = "loginStatus";
  private final String SHARED_PREF_NAME_VALUE = "login";

  private final Runnable mCallBack = new Runnable() {
    @Override
    public void run() {
      MLog.d(TAG, "mCallBack.run() start");
      setWebView();
      setSDKCookies();

      ((MobageActivity) mMobage.getMobageActivity()).isInitialize = false;

      // Runs only after setWebView and setSDKCookies, because the first page needs the client and
      // the cookies.
      openUrlWithInitialCheckPage();
      MLog.d(TAG, "mCallBack.run() done");
    }
  };

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
      // The back key is always consumed. The WebView goes back when it can; otherwise
      // mMobage.startGame() runs. Before the WebView client exists, the key does nothing, so back
      // cannot leave the activity during start-up.
      case KeyEvent.KEYCODE_BACK:
        if (mWebViewClient != null) {
          if (getWebViewClient().canGoBackWebView()) {
            mWebViewClient.onClickBackButton();
          } else {
            mMobage.startGame();
          }
        }

        return true;
      default:
        break;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  void saveSharedPreferencesLoginStatus() {
    SharedPreferences mobagePref = getSharedPreferences(SHARED_PREF_NAME, Activity.MODE_PRIVATE);
    String loginStatusPref = mobagePref.getString(SHARED_PREF_NAME_KEY, null);
    // Writes the marker only when it is absent. commit() saves synchronously.
    if (loginStatusPref == null) {
      SharedPreferences.Editor prefEditor = mobagePref.edit();
      prefEditor.putString(SHARED_PREF_NAME_KEY, SHARED_PREF_NAME_VALUE);
      prefEditor.commit();
    }
  }

  public boolean isSharedPreferencesLoginStatus() {
    SharedPreferences mobagePref = getSharedPreferences(SHARED_PREF_NAME, Activity.MODE_PRIVATE);
    String loginStatusPref = mobagePref.getString(SHARED_PREF_NAME_KEY, null);
    // True once any value is stored under the key. Nothing shown here removes that value.
    if (loginStatusPref == null) {
      return false;
    } else {
      return true;
    }
  }
}
