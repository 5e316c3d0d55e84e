/*
 * Checks that a GameActivity started while the dashboard is paused registers itself in
 * GlobalVAR.game, and that the global visibility flag follows its resume and pause.
 */
package cn.obdelor.kaito;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AbstractMobageActivityTest {

    @Test
    public void gameActivityKeepsGlobalVisibility() throws Exception {
        ActivityController<MobageActivity> dashboard = StartApp.launch(null);
        // The dashboard is paused first, so the visibility seen afterwards can only come from the
        // game activity.
        dashboard.pause();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        assertSame(game.get(), GlobalVAR.game);
        assertTrue(GlobalVAR.isActivityVisible());

        game.pause();
        assertFalse(GlobalVAR.isActivityVisible());
    }
}
