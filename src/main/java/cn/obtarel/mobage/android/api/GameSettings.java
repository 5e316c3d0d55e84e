/*
 * Supplies the game id, key and base domain that Mobage copies into its SDK.
 */
package cn.obtarel.mobage.android.api;

public interface GameSettings {

    String getGameId();

    String getGameKey();

    String getBaseDomain();


}
