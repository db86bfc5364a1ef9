/*
 * Shows a splash image in an ImageSwitcher and goes on to MainActivity when the filpin text is
 * tapped. A Handler runnable re-sets the image from ProjectPics every two seconds. It is first
 * posted in findViewById and removed in onDestroy, which stops the repeated posts.
 */
package com.eldero.android.kuangqu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class Splash extends Activity {
	
    public TextView filpin;
	private ImageSwitcher splashback;
	/**
	 * Image count used by the runnable; index wraps to 0 once it passes picsize-1, so picsize must
	 * not exceed ProjectPics.length.
	 */
	private int picsize=1;
	private int index=0;
	private Handler handler;
	private Runnable runable;
	private final int[] ProjectPics = new int[] { R.drawable.splash1};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		findViewById();
	}

	@Override
	public void onDestroy() {
		// handler and runable are created during onCreate; removing the callback stops the
		// two-second reposting once the activity is destroyed.
		handler.removeCallbacks(runable);
		super.onDestroy();
	}

	private void findViewById() {
		handler = new Handler();
		filpin = (TextView) this.findViewById(R.id.splash_filpin);
		splashback = (ImageSwitcher) this.findViewById(R.id.splash_bgimg);
		splashback.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView myView = new ImageView(Splash.this);
				myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				return myView;
			}
		});
		// 设置监听器
		filpin.setOnClickListener(filpinOnClickListener);
		runable = new Runnable() {

			@Override
			public void run() {
				if (index > picsize-1)
					index = 0;
				splashback.setImageResource(ProjectPics[index]);
				//图片大于1张，则加载切换动画
				if(picsize>1){
					splashback.setInAnimation(AnimationUtils
							.loadAnimation(Splash.this,
									R.anim.imageswitcher_enter));
					splashback.setOutAnimation(AnimationUtils
							.loadAnimation(Splash.this,
									R.anim.imageswitcher_out));
				}
				// Reschedules itself every 2000 ms until onDestroy removes it.
				handler.postDelayed(runable, 2000);
			}
		};
		handler.post(runable);
	}

	public View.OnClickListener filpinOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(Splash.this,
					MainActivity.class);
			Splash.this.startActivity(intent);
			// Finishing the splash drops it from the back stack, so Back in MainActivity does not
			// return here.
			finish();
		}
	};

}
