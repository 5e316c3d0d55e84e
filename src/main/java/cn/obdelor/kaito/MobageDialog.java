/*
 * Shows a WebView inside a fixed-size dialog built from the logindialog layout. onCreate inflates
 * the layout and appends a centred container holding the WebView, which starts loading the given
 * URL at once. It then sizes the dialog in dp for portrait or landscape, converting to pixels by
 * screen density. The inner client handles a few things: it dismisses the dialog on close, calls a
 * page JavaScript layout function matching the orientation, and sets the title from the URL path.
 * It also hands sms:/smsd: links to Utils.triggerSendSMS. The Back key steps back through WebView
 * history before closing anything.
 */
package cn.obdelor.kaito;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obtarel.mobage.android.lang.MLog;

public class MobageDialog extends Dialog {
    private String mUrl;
    private WebView mWebView;
    private LinearLayout mContent;
    private TextView mTitleText;
    private Mobage mMobage;
    /**
     * Kept separately because the inner client passes it to the SMS helper.
     */
    private Context context;
    /**
     * Assigned at the end of onCreate and read by the inner client's onPageFinished to choose
     * which JavaScript layout function to call.
     */
    private boolean isPortrateLayout;

    public static final String SMS_SEND_PREFIX  = "sms:";
    public static final String SMSD_SEND_PREFIX = "smsd:";
    
    private static final String TAG = "MobageDialog";

    /**
     * Width and height in dp, {width, height}; onCreate multiplies them by the display density to
     * get pixels.
     */
    static final float[] DIMENSIONS_LANDSCAPE = new float[] {440, 300};
    static final float[] DIMENSIONS_PORTRAIT  = new float[] {300, 440};

    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    
    public MobageDialog(final Context context, final String url, final Mobage mobage) {
        super (context);
        this.context = context;
        mUrl = url;
        mMobage = mobage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root gets no layout params here; it receives explicit
        // FrameLayout params when it is added as content below.
        LinearLayout loginView  = (LinearLayout)inflater.inflate(R.layout.logindialog, null);

        mTitleText = loginView.findViewById(R.id.dialog_title);
        mTitleText.setText("欢迎");

        // Added with addView and no index, so this container sits after the views inflated from
        // logindialog, below the title.
        mContent = new LinearLayout(getContext());
        mContent.setGravity(Gravity.CENTER);
        mContent.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lLayoutParams.gravity = Gravity.CENTER;
        loginView.addView(mContent, lLayoutParams);

        // requestWindowFeature must run before any content is added to the window, so this stays
        // ahead of addContentView.
        setUpTitle();
        // Needs mContent to exist already, because the WebView is added into it.
        setUpWebView();

        Display display  = getWindow().getWindowManager().getDefaultDisplay();
        float[] dimensions;
        final float scale = getContext().getResources().getDisplayMetrics().density;
        MLog.d(TAG, "display scale=" + scale);
        // A square display, where width equals height, is treated as landscape.
        if (display.getWidth() < display.getHeight())
            dimensions = DIMENSIONS_PORTRAIT;
        else
            dimensions = DIMENSIONS_LANDSCAPE;

        // The 0.5f rounds to the nearest pixel. For a portrait screen with density 1.5:
        // 300*1.5+0.5=450.5 gives 450 px wide, and 440*1.5+0.5=660.5 gives 660 px high.
        FrameLayout.LayoutParams loginViewParams = new FrameLayout.LayoutParams( (int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f));
        loginViewParams.gravity = Gravity.CENTER;
        addContentView(loginView, loginViewParams);

        if (display.getWidth() < display.getHeight())
            isPortrateLayout = true;
        else
            isPortrateLayout = false;
    }

    private void setUpTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The base client's constructor calls getWebServer and getMobageActivity on mMobage, so
        // the Mobage passed to this dialog must not be null by this point.
        mWebView.setWebViewClient(new DialogMobageWebViewClient(mMobage, mWebView));
        // JavaScript must be on for the javascript: layout calls made from onPageFinished to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(mUrl);

        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        l.gravity = Gravity.CENTER;

        mContent.addView(mWebView, l);
    }

    WebView getWebView() {
        return mWebView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Only the first Back press is handled, not auto-repeats, so holding the key does
                // not pop several history pages.
                if( event.getRepeatCount() == 0 ) {
                    // Order of handling: go back in WebView history if possible; otherwise dismiss
                    // the dialog if it is showing; otherwise ask on the activity whether to end.
                    // "是" finishes the activity and "否" cancels the prompt.
                    if( mWebView.canGoBack() ) {
                        mWebView.goBack();
                        return true;
                    } else if (null != mMobage) {
                        final MobageActivity activity = (MobageActivity) mMobage.getMobageActivity();
                        if (null != activity) {
                            if(isShowing()) {
                                dismiss();
                            } else {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                alertDialogBuilder.setMessage("结束游戏吗？")
                                                  .setCancelable(false)
                                                  .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                      public void onClick(DialogInterface dialog, int id) {
                                                          activity.finish();
                                                      }
                                                  })
                                                  .setNegativeButton("否",new DialogInterface.OnClickListener() {
                                                      public void onClick(DialogInterface dialog, int id) {
                                                          dialog.cancel();
                                                      }
                                                  });
    
                                AlertDialog alert = alertDialogBuilder.create();
                                alert.show();
                            }
                            // The key is consumed once the activity exists. With a null Mobage or
                            // activity, handling falls through to the default Dialog behaviour.
                            return true;
                        }
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * A non-static inner class, so it can reach the dialog's title view, layout flag and context.
     */
    public class DialogMobageWebViewClient extends MobageWebViewClient {
        public DialogMobageWebViewClient(final Mobage mobage, final WebView webView)
        {
            super(mobage, webView);
        }

        @Override
        void onCallClose() {
            // Overrides the base class's empty close hook so that a close closes only this dialog.
            MobageDialog.this.dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs a page-defined function through a javascript: URL after every finished load, so
            // each page is told the orientation chosen in onCreate.
            if (isPortrateLayout)
                view.loadUrl("javascript:layout_portrait();");
            else
                view.loadUrl("javascript:layout_landscape();");
            
            // The title is set by substring tests, first match wins. A path such as "/reg/lg"
            // shows 注册, because "reg" is tested before "lg". A null path, or a path matching none
            // of the tests, leaves the current title unchanged.
            String path = Uri.parse(url).getPath();
            if(path == null)
                return;
            if(path.contains("welcome"))
                mTitleText.setText("欢迎");
            else if(path.contains("reg") || path.contains("upolicy"))
                mTitleText.setText("注册");
            else if(path.contains("lg") || path.contains("pschg"))
                mTitleText.setText("登录");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = true;
            // SMS links return true, so the WebView does not try to load them. Every other URL
            // goes through the base routing.
            if (url.startsWith(SMS_SEND_PREFIX) || url.startsWith(SMSD_SEND_PREFIX))
            {
                Utils.triggerSendSMS(url, context);
            }
            else
            {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }
    }
}
