/*
 * Implements GameSettings by returning fixed strings for the game id, the game key and the base
 * domain.
 */
package cn.obdelor.kaito;

import cn.obtarel.mobage.android.api.GameSettings;

public class MyGameSettings implements GameSettings {

    public String getGameId() {
        return "YOUR_GAME_ID";
    }

    public String getGameKey() {
        return "YOUR_GAME_KEY";
    }

    public String getBaseDomain() {
        return "mobage.cn";
    }
}
