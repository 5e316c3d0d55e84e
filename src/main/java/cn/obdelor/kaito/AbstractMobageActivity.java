/*
 * Base game activity that stores itself in GlobalVAR.game when started and keeps
 * GlobalVAR.isGameVisible true between onResume and onPause.
 */
package cn.obdelor.kaito;

import android.app.Activity;

public abstract class AbstractMobageActivity extends Activity {

	@Override
	public void onStart() {
		super.onStart();
		GlobalVAR.game = this;
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalVAR.isGameVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		GlobalVAR.isGameVisible = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
