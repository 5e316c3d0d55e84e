package cn.obdelor.kaito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NgcoreCommandTest {
    private MobageActivity activity;

    @Before
    public void launch() throws Exception {
        activity = StartApp.launch(null).get();
    }

    private void command(final String url) {
        // Every ngcore URL must be intercepted: shouldOverrideUrlLoading returns true, so the
        // WebView never loads it.
        assertTrue(activity.getWebViewClient().shouldOverrideUrlLoading(activity.getWebView(), url));
    }

    /**
     * Makes the shadow package manager resolve exactly this intent to an activity in the given
     * package, so it looks as if an app were installed.
     */
    private void install(final Intent intent, final String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertGameStartedFor(final String userId) {
        Intent game = nextStarted();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(userId, ((SDK) game.getSerializableExtra("sdk")).getUserId());
    }

    @Test
    public void sessionCallbackLogsInOrOpensLoginDialog() {
        // please_login opens the login dialog on the _lg page, with affcode and version appended.
        command("ngcore:///session_callback?please_login=1");
        MobageDialog dialog = GlobalVAR.mobage.getMobageDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://mobage.cn/_lg?affcode=1000&version=1.0", shadowOf(dialog.getWebView()).getLastLoadedUrl());

        // already_login closes the dialog and starts the game for that user, but leaves the stored
        // login status unset.
        command("ngcore:///session_callback?already_login=1&user_id=8");
        assertFalse(dialog.isShowing());
        assertGameStartedFor("8");
        assertFalse(activity.isSharedPreferencesLoginStatus());

        command("ngcore:///session_callback?please_login=1");
        // login_complete does the same as already_login, and also sets the stored login status.
        command("ngcore:///session_callback?login_complete=1&user_id=7");
        assertFalse(GlobalVAR.mobage.getMobageDialog().isShowing());
        assertGameStartedFor("7");
        assertTrue(activity.isSharedPreferencesLoginStatus());
    }

    @Test
    public void canLaunchAnswersIndexOfInstalledApp() {
        ShadowWebView webView = shadowOf(activity.getWebView());
        command("ngcore:///can_launch?url=kaito-test://open");
        // The answer comes back through a javascript call. With nothing resolvable, it is 0.
        assertEquals("javascript:can_launch(0);", webView.getLastLoadedUrl());

        install(new Intent(Intent.ACTION_VIEW, Uri.parse("kaito-test://open")), "com.b");
        // With no packages list, any resolvable app gives 1. With a list, the 1-based position of
        // the listed package that resolves is expected: com.b is second in com.a:com.b, so the
        // answer is 2. If no listed package resolves, the answer is 0.
        command("ngcore:///can_launch?url=kaito-test://open");
        assertEquals("javascript:can_launch(1);", webView.getLastLoadedUrl());
        command("ngcore:///can_launch?url=kaito-test://open&packages=com.a:com.b");
        assertEquals("javascript:can_launch(2);", webView.getLastLoadedUrl());
        command("ngcore:///can_launch?url=kaito-test://open&packages=com.a:com.c");
        assertEquals("javascript:can_launch(0);", webView.getLastLoadedUrl());

        command("ngcore:///can_launch?action=kaito.test.PLAY");
        assertEquals("javascript:can_launch(0);", webView.getLastLoadedUrl());
        // Implicit activity intents carry CATEGORY_DEFAULT, so the intent registered here must
        // include it to match the action query.
        install(new Intent("kaito.test.PLAY").addCategory(Intent.CATEGORY_DEFAULT), "com.b");
        command("ngcore:///can_launch?action=kaito.test.PLAY");
        assertEquals("javascript:can_launch(1);", webView.getLastLoadedUrl());
    }

    @Test
    public void outOpensInstalledAppOrStartsGame() {
        // The target URL is passed percent-encoded. If nothing can open it, no intent is started.
        command("ngcore:///out?url=kaito-test%3A%2F%2Fopen%3Fa%3D1");
        assertNull(nextStarted());

        install(new Intent(Intent.ACTION_VIEW, Uri.parse("kaito-test://open?a=1")), "com.b");
        // When a listed package resolves, the started intent carries the decoded URL and is pinned
        // to that package.
        command("ngcore:///out?url=kaito-test%3A%2F%2Fopen%3Fa%3D1&packages=com.a:com.b");
        Intent out = nextStarted();
        assertEquals("kaito-test://open?a=1", out.getDataString());
        assertEquals("com.b", out.getPackage());

        GlobalVAR.mobage.getSDK().setUserId("9");
        // A URL using the game's own mobage-cn-<game id> scheme starts the game for the current
        // user instead of another app.
        command("ngcore:///out?url=mobage-cn-YOUR_GAME_ID%3A%2F%2Fback");
        assertGameStartedFor("9");
    }

    @Test
    public void gameLaunchStartsActionAndSurvivesWithoutApp() {
        command("ngcore:///game_launch?action=kaito.test.PLAY");
        assertEquals("kaito.test.PLAY", nextStarted().getAction());

        // From here on, starting an intent with no matching activity throws in the shadow app. The
        // command is expected to absorb that, so nothing is recorded as started.
        shadowOf(activity.getApplication()).checkActivities(true);
        command("ngcore:///game_launch?action=kaito.test.NONE");
        assertNull(nextStarted());
    }
}
