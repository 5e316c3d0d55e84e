/*
 * Drives each MobageAPI dashboard entry point against a launched MobageActivity and checks the
 * exact URL the WebView then loads. Also checks that finishing closes the activity and that
 * getIntent rejects a Bundle without the URL it needs.
 */
package cn.obdelor.kaito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MobageAPITest {

    @Test
    public void eachCallOpensItsPageInTheDashboard() throws Exception {
        ActivityController<MobageActivity> controller = StartApp.launch(null);
        MobageActivity activity = controller.get();
        HashMap<String, String> finishData = new HashMap<String, String>();
        finishData.put("score", "120");
        finishData.put("score_str", "120 点");

        MobageAPI.launchDashboardWithHomePage(activity, activity);
        assertOpened(controller, "http://mobage.cn/?_from=api");
        MobageAPI.launchDashboardWithGameTopPage(activity, activity);
        assertOpened(controller, "http://mobage.cn/_game_view?_from=game_top");
        MobageAPI.launchDashboardWithGameRankingPage(activity, activity, "r1");
        assertOpened(controller, "http://mobage.cn/_ranking?g=YOUR_GAME_ID&ranking_id=r1&_from=api");
        MobageAPI.launchDashboardWithUserPage(activity, activity, "u9");
        assertOpened(controller, "http://mobage.cn/_u?u=u9&_from=api");
        // In the expected URL, the finish data follows _CODE and game_id, and the space in "120 点"
        // is sent as '+'.
        MobageAPI.launchDashboardWithSaveFinishDataPage(activity, activity, finishData);
        assertOpened(controller, "http://mobage.cn/_score_reg_done_sdk?&_CODE=%E3%81%82&game_id=YOUR_GAME_ID"
                + "&score=120&score_str=120+%E7%82%B9&_from=api");

        // This must come after the other calls, because it finishes the same activity they use.
        MobageAPI.finishMobageActivity();
        assertTrue(activity.isFinishing());
    }

    /**
     * Each API call starts an intent aimed at the activity rather than loading the page directly.
     * The host's part is played by delivering that intent, and only then does the WebView load the
     * page.
     */
    private static void assertOpened(final ActivityController<MobageActivity> controller, final String url) {
        StartApp.deliver(controller, shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(url, shadowOf(controller.get().getWebView()).getLastLoadedUrl());
    }

    @Test(expected = IllegalStateException.class)
    public void getIntentRefusesBundleWithoutOpenUrl() {
        MobageAPI.getIntent(RuntimeEnvironment.getApplication(), new Bundle());
    }
}
