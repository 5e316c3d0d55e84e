/*
 * Splash screen frame that inflates either the image layout or the no-image layout, depending on
 * noImage, to fill itself. It keeps a running progress total that callers raise with addProgress.
 */
package cn.obtarel.mobage.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.obdelor.kaito.R;

public class SplashView extends FrameLayout {

	/**
	 * Only ever increases; Mobage.initialize adds 10 to it twice.
	 */
	private int mProgressCount;

	public void addProgress(int n) {
		mProgressCount += n;
	}

	public SplashView(Context context, boolean noImage) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v;
		if (noImage) {
			v = inflater.inflate(R.layout.mobage_noimage_splash, null);
		} else {
			v = inflater.inflate(R.layout.mobage_splash, null);
		}
		addView(v, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
	}
}
