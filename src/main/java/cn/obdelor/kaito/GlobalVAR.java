/*
 * Process-wide static state shared by the activities and the Mobage object; isActivityVisible is
 * true while either the game screen or the Mobage screen is visible.
 */
package cn.obdelor.kaito;

import android.app.Activity;

public class GlobalVAR {
	public static Activity game;
	public static Activity mobageActivity;
	public static String packageName;
	public static boolean isMobageVisible = false;
	public static boolean isGameVisible = false;
	public static Mobage mobage;

	public static boolean isActivityVisible() {
		return (isMobageVisible || isGameVisible);
	}
}
