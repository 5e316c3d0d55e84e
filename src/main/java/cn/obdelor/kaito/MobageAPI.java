/*
 * Builds the Intents that open MobageActivity on a chosen page. Each launch method puts an int
 * page code under OPEN_URL in a fresh Bundle, sometimes with string arguments. It then passes the
 * Bundle to getIntent and starts the result through the caller's Activity. getIntent wraps the
 * whole Bundle as one extra, so the receiving activity must unpack it with the same keys.
 * finishMobageActivity closes the activity held in GlobalVAR instead of going through an Intent.
 */
package cn.obdelor.kaito;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/*
 * 调用SDK的接口
 */
public final class MobageAPI {
    /**
     * The whole argument Bundle travels under this single extra name, so the receiver has to read
     * it back with the same key.
     */
    static final String EXTRA_KEY        = "MOBAGE_API_CALL";
    static final String OPEN_URL         = "OPEN_URL";
    public static final String USER_ID   = "USER_ID";
    public static final String GAME_ID   = "GAME_ID";
    public static final String SCORE     = "SCORE";
    public static final String SCORE_STR = "SCORE_STR";
    public static final String RANKING_ID = "RANKING_ID";
    public static final String PAGE = "PAGE";

    /**
     * Page codes stored under OPEN_URL; each launch method picks exactly one of them.
     */
    static final int SHOW_HOME_PAGE             = 1;
    static final int SHOW_GAME_PAGE             = 2;
    static final int SHOW_GAME_TOP_PAGE         = 3;
    static final int SHOW_GAME_RANKING_PAGE     = 4;

    static final    int SHOW_USER_PAGE              = 6;
    static final    int SHOW_PAGE                   = 7;
    static final    int SHOW_SAVE_FINISH_DATA_PAGE  = 8;
    static final    int SHOW_DASHBOARD              = 100;

    //打开Dashboard
    public static void launchDashboard(Activity activity, Context context) {

        // The dashboard call carries only the page code, with no further arguments.
        Bundle bundle = new Bundle();
        bundle.putInt(OPEN_URL, SHOW_DASHBOARD);

        activity.startActivity(getIntent(context, bundle));
    }

    //跳转到主页
    public static void launchDashboardWithHomePage(Activity activity, Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt(OPEN_URL, SHOW_HOME_PAGE);

        activity.startActivity(getIntent(context, bundle));
    }

    //跳转到游戏信息页面
    public static void launchDashboardWithGameTopPage(Activity activity, Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt(OPEN_URL, SHOW_GAME_TOP_PAGE);

        activity.startActivity(getIntent(context, bundle));
    }

    //跳转到游戏排行页面
    public static void launchDashboardWithGameRankingPage(Activity activity, Context context, String rankingId) {
        Bundle bundle = new Bundle();
        bundle.putInt(OPEN_URL, SHOW_GAME_RANKING_PAGE);
        // rankingId is stored as given; a null is not rejected here and reaches the activity as a
        // null string.
        bundle.putString(RANKING_ID, rankingId);

        activity.startActivity(getIntent(context, bundle));
    }

    //跳转到某个人的个人信息
    public static void launchDashboardWithUserPage(Activity activity, Context context, String userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(OPEN_URL, SHOW_USER_PAGE);
        bundle.putString(USER_ID, userId);

        activity.startActivity(getIntent(context, bundle));
    }

    //跳转到发送结束数据页面
    public static void launchDashboardWithSaveFinishDataPage(
            Activity activity,
            Context context,
            HashMap<String, String> hash)
    {
        // Reads the lowercase map keys "score" and "score_str" and republishes them under the
        // uppercase SCORE and SCORE_STR keys. A missing key yields null from HashMap.get, so the
        // Bundle then carries a null value. A null map throws NullPointerException.
        String score = hash.get("score");
        String score_str = hash.get("score_str");

        Bundle bundle = new Bundle();
        bundle.putInt(OPEN_URL, SHOW_SAVE_FINISH_DATA_PAGE);
        bundle.putString(SCORE, score);
        bundle.putString(SCORE_STR, score_str);

        activity.startActivity(getIntent(context, bundle));
    }

    public static void finishMobageActivity() {
        // Depends on GlobalVAR.mobageActivity having been assigned before this call; if it is
        // still null, this line throws NullPointerException.
        GlobalVAR.mobageActivity.finish();
    }

    static Intent getIntent(Context context, Bundle bundle) {
        // Every launch method above sets OPEN_URL before calling this, so the check only guards
        // other callers within the package.
        if (!bundle.containsKey(OPEN_URL))
            throw new IllegalStateException("Bundle not contained OPEN_URL.");

        // An explicit Intent aimed at MobageActivity; the context only supplies the package.
        Intent intent = new Intent(context, MobageActivity.class);
        intent.putExtra(EXTRA_KEY, bundle);

        return intent;
    }
}
