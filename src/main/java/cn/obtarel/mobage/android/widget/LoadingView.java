/*
 * Spinner overlay drawn straight onto a canvas. The constructor adds it to the activity's content
 * at full size and leaves it invisible. show and dismiss change visibility by posting through a
 * Handler, so the change runs on that Handler's thread.
 */
package cn.obtarel.mobage.android.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import cn.obdelor.kaito.R;

public class LoadingView extends View {
	/**
	 * Created with the view, so it posts to the looper of the thread that constructs the view.
	 */
	private Handler handler = new Handler();
	private Drawable loadingImage;
	
	public LoadingView(Activity activity) {
		super(activity);
		setVisibility(INVISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		activity.addContentView(this, params);
		loadingImage = getContext().getResources().getDrawable(R.drawable.mobage_loading);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int screen_width = getWidth();
		// Sizes scale with the width: at 480 pixels wide, unit is 6, which gives a centred
		// 60-pixel half-transparent black box with rounded corners and a centred 36-pixel image.
		int unit = screen_width/80;
		int screen_height = getHeight();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0x80000000);

		RectF rectf = new RectF( screen_width/2-5*unit, screen_height/2-5*unit, screen_width/2+5*unit, screen_height/2+5*unit );

		canvas.drawRoundRect( rectf, unit, unit, paint );

		// The clock picks one of twelve 30-degree steps and moves to the next one every 250 ms, so
		// a full turn takes three seconds across redraws.
		int orien = (int)(System.currentTimeMillis()/250)%12;


		canvas.rotate(orien*30, screen_width/2, screen_height/2);
		loadingImage.setBounds(screen_width/2-3*unit,screen_height/2-3*unit,screen_width/2+3*unit,screen_height/2+3*unit);
		loadingImage.draw(canvas);			
	}
	
	public void show() {
		handler.post(new Runnable() {
			public void run() {
				setVisibility(VISIBLE);
			}
		});
	}
	
	public void dismiss() {
		handler.post(new Runnable() {
			public void run() {
				setVisibility(INVISIBLE);
			}
		});
	}
}
