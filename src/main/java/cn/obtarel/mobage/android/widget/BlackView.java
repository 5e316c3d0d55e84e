/*
 * Full-size black container: it inflates the mobage_black layout, stretches it to fill this frame
 * and paints the frame black behind it.
 */
package cn.obtarel.mobage.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.obdelor.kaito.R;

public class BlackView extends FrameLayout {

	public BlackView(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.mobage_black, null);
        addView(v, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		setBackgroundColor(Color.BLACK);
	}
}
