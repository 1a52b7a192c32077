/*
 * Runs the camera screen: it picks a layout by screen diagonal, builds a CameraEngine over the GL
 * preview view in initCamera, routes every button through the single onClick switch and registers
 * an accelerometer listener whose messages set the static orientation. Effect choices (filter
 * index, vignette, lens blur and its level) are written to the static EffectSettings and then
 * pushed to the engine with camera.updateFilter, so a change needs both steps in that order. The
 * shutter either shoots at once or starts a one-second countdown on a Handler, and a taken picture
 * is handed to ShowImgActivity through BitmapCache. onDestroy resets the static effect and ratio
 * state so the next instance starts plain, except filter 1, which is remembered in preferences and
 * restored two seconds after the next resume.
 */
package net.prisario.camera.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.ad.AdManager;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallCountObserver;
import com.oppo.camera.f11.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prisario.camera.App;
import net.prisario.camera.data.filter.FilterResources;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.effect.EffectSettings;
import net.prisario.effect.PreviewRatio;
import net.prisario.effect.RatioCallback;
import net.prisario.engine.camera.BitmapCache;
import net.prisario.engine.camera.CameraEngine;
import net.prisario.engine.camera.CameraIds;
import net.prisario.engine.storage.PictureFiles;

public class CameraActivity extends AppCompatActivity implements OnClickListener {

	private SensorManager sensorManager;
	private Sensor sensor;
	private OrientationSensorListener sensorListener;
	/**
	 * Last snapped device angle, one of 0, 90, 180 or 270, written by sensorHandler; it is static,
	 * so every instance of the activity shares it.
	 */
	public static int orientation = 0;

	private TextView appWallCountText;
	private ImageButton delayButton, vignetteButton, lensBlurButton,
			rateButton, appWallButton;

	/**
	 * delayIndex only grows and its value modulo 4 picks the timer step; countdownTotal keeps the
	 * chosen seconds so countdownLeft can be restored after each run.
	 */
	private int delayIndex, countdownTotal, countdownLeft;
	private Handler countdownHandler;
	/**
	 * counting is true while a countdown runs and turns further shutter presses into a toast;
	 * delayEnabled is true when the timer is set above zero.
	 */
	private boolean delayEnabled, counting, lensBlurOn, vignetteOn;

	private CameraEngine camera;
	private ProgressBar takingPicBar;
	private long lastShutterTime;
	/**
	 * rateSquareHeight is the height a square preview leaves uncovered and rateRectHeight the
	 * height a 3:4 preview leaves; both are computed in initCamera.
	 */
	private int screenWidth, screenHeight, rateSquareHeight, rateRectHeight;
	private boolean isFront;
	private SharedPreferences prefs;
	private TabLayout filterTabList;
	private View bottomCover, topCover;
	/**
	 * Set to true only when the hide animation ends or is cancelled; showFilterTab, the filter
	 * button and the back key read it.
	 */
	private boolean filterTabHidden;

	private TextView countdownText, filterText;

	private VerticalSeekBar progressSeekBar;
	/**
	 * Exposure range reported by the engine and the current value; the seek bar position equals
	 * the exposure plus the absolute value of minProgress.
	 */
	private int currentProgress, maxProgress, minProgress;

	private LinearLayout lensBlurLayout;
	private TextView highText, lowText;

	/**
	 * Copy of currentProgress taken in onStop; static, so it outlives this instance.
	 */
	public static int savedProgress;
	/**
	 * A value of -1 means not yet looked up; the first camera switch fills these from CameraIds.
	 */
	private int frontCameraId = -1;
	private int rearCameraId = -1;

	/**
	 * Shuffled filter indices still to be handed out by the random button; entries are taken and
	 * removed from the front.
	 */
	private List<Integer> randomFilters;
	
	/**
	 * Raw screen position of the last touch-down; touchY also moves to the point of each exposure
	 * step.
	 */
	float touchX = 0, touchY = 0;
	
	private RelativeLayout appWallLayout;
	/**
	 * Tab taps change the filter without the floating name text; the select call inside
	 * selectFilter then hits an already selected tab, which reaches onTabReselected and does
	 * nothing, so there is no loop.
	 */
	private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			selectFilter(tab.getPosition(), false);
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}
	};

	/**
	 * Each run shows the seconds left and reschedules itself one second later; at zero it hides
	 * the text, restores countdownLeft for the next press and shoots. With a 2 s timer it shows 2,
	 * then 1, then takes the picture about two seconds after the press.
	 */
	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			if (countdownLeft > 0) {
				counting = true;
				countdownText.setText(String.valueOf(countdownLeft));
				--countdownLeft;
				countdownHandler.postDelayed(countdownTask, 1000);
			} else {
				countdownText.setVisibility(View.GONE);
				countdownLeft = countdownTotal;
				takePicture();
				counting = false;
			}
		}
	};

	/**
	 * Keeps appWallCountText in step with the count reported by the app wall; registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private AppWallCountObserver adCounter;
	private boolean smallScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size in inches per axis is pixels over dpi; for example 1080 / 400 = 2.7 and 1920
		// / 400 = 4.8 give a diagonal of about 5.5, under 6.5, so the small layout is used.
		float x = dm.widthPixels / dm.xdpi;
		float y = dm.heightPixels / dm.ydpi;
		// screen diagonal in inches
		double d = Math.sqrt((Math.pow(x, 2) + Math.pow(y, 2)));
		smallScreen = d < 6.5;
		if (smallScreen) {
			setContentView(R.layout.activity_camera);
		} else {
			setContentView(R.layout.activity_camera_xl);
		}

		AppWall.init(getApplicationContext(), new AppWallConfig().setDebug(false).setStyle(0).setAutoShow(false));
		appWallCountText = findViewById(R.id.adv_num);
		appWallCountText.setText(AppWall.getCountText(this));
		adCounter = new AppWallCountObserver(new AppWallCountObserver.Callback() {
			@Override
			public void onCountChanged(String s) {
				appWallCountText.setText("" + s);
			}
		});
		adCounter.register(this);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		// The "front_rear" preferences hold both the last camera side and the isBeauty flag read
		// by resetBeautyTask; without a saved value the front camera is used.
		prefs = getSharedPreferences("front_rear", MODE_PRIVATE);
		isFront = prefs.getBoolean("isFront", true);

		// Effect settings are initialised before initCamera, which already calls
		// camera.updateFilter.
		EffectSettings.init(this);

		initCamera();
		// 初始化传感器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new OrientationSensorListener(sensorHandler);
		sensorManager.registerListener(sensorListener, sensor,
				SensorManager.SENSOR_DELAY_UI);
		
		randomFilters = shuffleFilters();
	}

	/**
	 * Moves the tab strip and the engine to filter index; with showName it shows the filter name
	 * for 2 s, first cancelling any pending hide so quick changes keep the text up for a full 2 s
	 * after the last one. A missing tab is skipped, but the index is still written to
	 * EffectSettings.
	 */
	private void selectFilter(int index, boolean showName) {
		if (showName) {
			filterTextHandler.removeCallbacks(hideFilterTextTask);
			String name = getString(FilterResources.getNameRes(index));
			filterText.setVisibility(View.VISIBLE);
			filterText.setText(name);
			filterTextHandler.postDelayed(hideFilterTextTask, 2000);
		}
		if (filterTabList.getTabAt(index) != null) {
			filterTabList.getTabAt(index).select();
		}
		if (camera != null) {
			EffectSettings.setFilter(index);
			camera.updateFilter();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adCounter.unregister(this);
		sensorManager.unregisterListener(sensorListener);

		if (camera != null) {
			camera.destroy();
			camera.release();
		}
		if (filterTabList != null) {
			filterTabList.removeOnTabSelectedListener(tabSelectedListener);
		}
		// Only filter 1 is remembered across instances; resetBeautyTask restores it on the next
		// resume.
		if(EffectSettings.getFilter() == 1) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isBeauty", true);
			editor.apply();
		}
		// EffectSettings and PreviewRatio are static, so they are reset here or the next activity
		// would start with this one's effects and ratio.
		EffectSettings.setLensBlurEnabled(false);
		EffectSettings.setVignetteEnabled(false);
		EffectSettings.setFilter(0);
		PreviewRatio.current = 0;
		delayButton.setImageResource(R.drawable.icon_timer);
		countdownLeft = 0;
		delayEnabled = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.b.b.b_2.a(this);
		// Cancels a pending filter-1 restore when the screen is left within 2 s of resuming.
		beautyHandler.removeCallbacks(resetBeautyTask);
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.cl);
		appWallLayout.setAnimation(anim);
		anim.start();
		com.b.b.b_2.b(this);
		if (camera != null) {
			// Exposure is recentred on every resume: a range of -12 to 12 gives 12, the bar
			// position of exposure 0, and setupSeekBar then skips setExposure.
			currentProgress = (maxProgress - minProgress) / 2;
			camera.startPreview();
			setupSeekBar();
		}
		takingPicBar.setVisibility(View.GONE);
		// Restores filter 1 two seconds after resuming if onDestroy saved it.
		beautyHandler.postDelayed(resetBeautyTask, 2000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels a running countdown and restores the full timer for the next
		// press.
		countdownText.setVisibility(View.GONE);
		counting = false;
		countdownLeft = countdownTotal;
		if (countdownHandler != null && countdownTask != null)
			countdownHandler.removeCallbacks(countdownTask);
		savedProgress = currentProgress;
	}

	private void initCamera() {
		SwitchGLSurfaceView cameraView = findViewById(R.id.glsurfaceview_camera);
		screenWidth = App.getScreenWidth();
		screenHeight = App.getScreenHeight();
		// For a 1080 x 1920 screen, square leaves 1920 - 1080 = 840 px and 3:4 leaves 1920 - 1080
		// / 3 * 4 = 1920 - 1440 = 480 px; integer division runs first, so 1080 / 3 is 360 before
		// multiplying. The ratio animations split these between the top and bottom covers.
		rateSquareHeight = screenHeight - screenWidth;
		rateRectHeight = screenHeight - screenWidth / 3 * 4;
		camera = new CameraEngine(
				this, cameraView, screenWidth, screenHeight,
				rateSquareHeight, rateRectHeight, prefs);
		camera.updateFilter();
		camera.startPreview();
		maxProgress = camera.getMaxExposure();
		minProgress = camera.getMinExposure();
		// Initial bar position for exposure 0, e.g. 12 when the minimum is -12.
		currentProgress = Math.abs(minProgress);
		cameraView.setSwitchFilter(new SwitchGLSurfaceView.SwitchFilterListener() {
			
			@Override
			public void onSwitchFilter() {
				// A filter swipe, like a touch, brings the tab strip back, shows the exposure bar
				// and, when lens blur is on, its options.
				showFilterTab();
				fadeSeekBar();
				if (EffectSettings.isLensBlurEnabled()) {
					showLensBlurLayoutNow();
				}
			}
		});

		// vertical drags of 60px step the exposure seek bar
		cameraView.setOnTouchListener(new OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int progressValue = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showFilterTab();
					fadeSeekBar();
					if (EffectSettings.isLensBlurEnabled()) {
						showLensBlurLayoutNow();
					}
					touchX = event.getRawX();
					touchY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					fadeSeekBar();
					if (EffectSettings.isLensBlurEnabled()) {
						showLensBlurLayoutNow();
					}
					progressValue = progressSeekBar.getProgress();
					float y2 = event.getRawY();
					// Dragging down by more than 60 px lowers the bar one step, clamped at 0;
					// touchY then moves to the new point, so each further 60 px gives another
					// step.
					if (y2 > touchY + 60) {
						Log.i("camdev-actionMove", "----");
						progressValue--;
						if (progressValue < 0) {
							progressValue = 0;
						}
						progressSeekBar.setProgress(progressValue);
						// The bar position is turned back into an exposure by subtracting the
						// absolute minimum; with a minimum of -12, position 10 sets exposure -2.
						camera.setExposure(progressValue - Math.abs(minProgress));
						currentProgress = progressValue - Math.abs(minProgress);
						touchY = y2;
					}
					// Dragging up by more than 60 px raises the bar one step, clamped at its
					// maximum.
					if (y2 + 60 < touchY) {
						Log.i("camdev-actionMove", "++++");
						progressValue++;
						if (progressValue > progressSeekBar.getMax()) {
							progressValue = progressSeekBar.getMax();
						}
						progressSeekBar.setProgress(progressValue);
						camera.setExposure(progressValue - Math.abs(minProgress));
						currentProgress = progressValue - Math.abs(minProgress);
						touchY = y2;
					}
					
					break;

				default:
					break;
				}
				// Returning true keeps the gesture's later events, including ACTION_MOVE, coming
				// to this listener.
				return true;
			}
		});
		ImageButton bt = findViewById(R.id.switch_camera);
		// The switch button is hidden when the engine reports one camera or none.
		if (camera.getCameraCount() > 1) {
			bt.setOnClickListener(this);
		} else {
			bt.setVisibility(View.GONE);
		}
		bt = findViewById(R.id.btn_camera_filter);
		bt.setOnClickListener(this);
		bt = findViewById(R.id.btn_camera_album);
		bt.setOnClickListener(this);

		appWallButton = findViewById(R.id.btn_appwall);
		appWallButton.setOnClickListener(this);

		bt = findViewById(R.id.ivShutter);
		bt.setOnClickListener(this);

		// 拍照进度条
		takingPicBar = findViewById(R.id.pb_taking_pic);

		// seekbar
		progressSeekBar = findViewById(R.id.vsb);
		// The bar only displays exposure; changes come from vertical drags on the preview.
		progressSeekBar.setClickable(false);
		progressSeekBar.setFocusable(false);

		delayButton = findViewById(R.id.iv_delay);
		delayButton.setOnClickListener(this);

		vignetteButton = findViewById(R.id.iv_vignette);
		vignetteButton.setOnClickListener(this);

		lensBlurButton = findViewById(R.id.iv_lens_blur);
		lensBlurButton.setOnClickListener(this);

		filterText = findViewById(R.id.filter_text);
		filterText.setVisibility(View.GONE);
		filterTabList = findViewById(R.id.tab_filter_list);
		// Builds 25 tabs for filters 0 to 24; shuffleFilters uses the same count, so both must
		// change together.
		for (int i = 0; i < 25; i++) {
			TabLayout.Tab tab = filterTabList.newTab();
			if(smallScreen) {
				tab.setCustomView(R.layout.item_tab);
			}else {
				tab.setCustomView(R.layout.item_tab_xl);
			}
			tab.setText(FilterResources.getNameRes(i));
			tab.setIcon(FilterResources.getIconRes(i));
			filterTabList.addTab(tab);
		}

		filterTabList.addOnTabSelectedListener(tabSelectedListener);

		bt = findViewById(R.id.iv_random_filter_btn);
		bt.setOnClickListener(this);

		countdownText = findViewById(R.id.tv_counting_down);
		rateButton = findViewById(R.id.iv_show_rate);
		rateButton.setOnClickListener(this);

		bottomCover = findViewById(R.id.bottom_view_cover);
		topCover = findViewById(R.id.top_view_cover);
		final RelativeLayout bottomLayout = findViewById(R.id.rl_bottom);
		// The bottom bar's height is known only after layout, so tabOffset is read in a posted
		// runnable and stays 0 until then.
		bottomLayout.post(new Runnable() {
			@Override
			public void run() {
				tabOffset = bottomLayout.getHeight() + 10;
			}
		});
		// lens blur layout
		lensBlurLayout = findViewById(R.id.lens_blur_layout);
		// Starts fully transparent; showLensBlurLayout makes it opaque.
		lensBlurLayout.setAlpha(0.0f);
		highText = findViewById(R.id.high);
		lowText = findViewById(R.id.low);
		highText.setOnClickListener(this);
		lowText.setOnClickListener(this);
		
		// appwall
		appWallLayout = findViewById(R.id.appwall_layout);
		AdManager.getInstance().showAd(this, 0, 3000);
	}

	/**
	 * Extra distance the tab strip moves up when hidden: bottom bar height plus 10 px.
	 */
	private int tabOffset;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Returns true for a shot within 2000 ms of the last accepted one; otherwise records now as
	 * the new shot time and returns false.
	 */
	private synchronized boolean isTooFrequent() {
		long now = System.currentTimeMillis();
		if (now - lastShutterTime < 2000) {
			return true;
		}
		lastShutterTime = now;
		return false;
	}

	/**
	 * Slides the strip from its hidden offset back to 0 over 100 ms and does nothing when it is
	 * not hidden; the flag changes only at the end, so a second call within those 100 ms starts
	 * another slide.
	 */
	private void showFilterTab() {
		if (filterTabHidden) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabList,
					"translationY", -filterTabList.getHeight() - tabOffset,
					0.0f);
			animator.setDuration(100);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					filterTabHidden = false;
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
					filterTabHidden = false;
				}
			});
			animator.start();
		}
	}

	/**
	 * Slides the strip up by its own height plus tabOffset, whatever its current state.
	 */
	private void hideFilterTab() {
		Log.i("camdev", (-filterTabList.getHeight() - tabOffset) + "");
		ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabList,
				"translationY", 0.0f, -filterTabList.getHeight() - tabOffset);
		animator.setDuration(100);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				filterTabHidden = true;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
				filterTabHidden = true;
			}
		});
		animator.start();
	}

	/**
	 * Grows both covers from 0 to half of rateRectHeight over 300 ms, 240 px each on a 1080 x 1920
	 * screen; the bottom cover's top margin of screenHeight minus its height keeps it on the
	 * bottom edge.
	 */
	private void animateToRatioRect() {
		ValueAnimator animator = ValueAnimator.ofInt(0, rateRectHeight / 2);
		animator.setDuration(300);
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated value is an Integer; parsing its text gives the int height.
				int height = Integer.parseInt(animation.getAnimatedValue()
						.toString());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						MarginLayoutParams.MATCH_PARENT, height);
				params.setMargins(0, screenHeight - height, 0, 0);
				bottomCover.setLayoutParams(params);
			}
		});

		ValueAnimator animator2 = ValueAnimator.ofInt(0, rateRectHeight / 2);
		animator2.setDuration(300);
		animator2.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = Integer.parseInt(animation.getAnimatedValue()
						.toString());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						MarginLayoutParams.MATCH_PARENT, height);
				topCover.setLayoutParams(params);
			}
		});

		animator.start();
		animator2.start();
	}

	/**
	 * Moves both covers from the 3:4 half height to the square half height, 240 to 420 px each on
	 * a 1080 x 1920 screen.
	 */
	private void animateToRatioSquare() {
		ValueAnimator animator = ValueAnimator.ofInt(rateRectHeight / 2,
				rateSquareHeight / 2);
		animator.setDuration(300);
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = Integer.parseInt(animation.getAnimatedValue()
						.toString());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						MarginLayoutParams.MATCH_PARENT, height);
				params.setMargins(0, screenHeight - height, 0, 0);
				bottomCover.setLayoutParams(params);
			}
		});

		ValueAnimator animator2 = ValueAnimator.ofInt(rateRectHeight / 2,
				rateSquareHeight / 2);
		animator2.setDuration(300);
		animator2.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = Integer.parseInt(animation.getAnimatedValue()
						.toString());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						MarginLayoutParams.MATCH_PARENT, height);
				topCover.setLayoutParams(params);
			}
		});

		animator.start();
		animator2.start();
	}

	/**
	 * Shrinks both covers from the 3:4 half height to 0, uncovering the whole preview.
	 */
	private void animateToRatioFull() {
		ValueAnimator animator = ValueAnimator.ofInt(rateRectHeight / 2, 0);
		animator.setDuration(300);
		animator.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = Integer.parseInt(animation.getAnimatedValue()
						.toString());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						MarginLayoutParams.MATCH_PARENT, height);
				params.setMargins(0, screenHeight - height, 0, 0);
				bottomCover.setLayoutParams(params);
			}
		});

		ValueAnimator animator2 = ValueAnimator.ofInt(rateRectHeight / 2, 0);
		animator2.setDuration(300);
		animator2.addUpdateListener(new AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int height = Integer.parseInt(animation.getAnimatedValue()
						.toString());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						MarginLayoutParams.MATCH_PARENT, height);
				params.setMargins(0, 0, 0, 0);
				topCover.setLayoutParams(params);
			}
		});

		animator.start();
		animator2.start();
	}

	/**
	 * Shared by every place that shows filterText for 2 s.
	 */
	private Handler filterTextHandler = new Handler();
	private Runnable hideFilterTextTask = new Runnable() {
		@Override
		public void run() {
			if (filterText != null) {
				filterText.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_show_rate:
			// PreviewRatio decides which of the three callbacks runs; each sets the matching icon
			// and animates the covers.
			PreviewRatio.next(new RatioCallback() {

				@Override
				public void onSquare() {
					rateButton.setImageResource(R.drawable.icon_rate_squre);
					animateToRatioSquare();
				}

				@Override
				public void onRect() {
					rateButton.setImageResource(R.drawable.icon_rate_rect);
					animateToRatioRect();
				}

				@Override
				public void onFull() {
					rateButton.setImageResource(R.drawable.icon_rate_full);
					animateToRatioFull();
				}
			});
			break;
		case R.id.switch_camera:
			if (camera != null) {
				// Going to the rear camera uses the CameraIds back id when the engine has it, else
				// id 0.
				if (isFront) {
					int newId = 1;
					if (rearCameraId == -1) {
						rearCameraId = CameraIds.back;
					}
					if (camera.hasCamera(rearCameraId)) {
						newId = rearCameraId;
					} else {
						newId = 0;
					}
					camera.switchCamera(newId);
					isFront = false;
				} else {
					// Going to the front camera uses the CameraIds front id when the engine has
					// it, else id 1.
					int newId = 1;
					if (frontCameraId == -1) {
						frontCameraId = CameraIds.front;
					}
					if (camera.hasCamera(frontCameraId)) {
						newId = frontCameraId;
					} else {
						newId = 1;
					}
					camera.switchCamera(newId);
					isFront = true;
				}
				// The new side is saved so the next launch opens the same camera.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isFront", isFront);
				editor.apply();
			}

			// The exposure range is read again from the now active camera and the bar reset to
			// exposure 0.
			maxProgress = camera.getMaxExposure();
			minProgress = camera.getMinExposure();
			currentProgress = Math.abs(minProgress);

			setupSeekBar();
			camera.updateFilter();
			break;
		case R.id.iv_vignette:
			// Turning vignette on shows its name for 2 s; turning it off only changes the icon and
			// the setting.
			if (EffectSettings.isVignetteEnabled()) {
				vignetteButton.setImageResource(R.drawable.icon_vignette);
				vignetteOn = false;
				if (camera != null) {
					EffectSettings.setVignetteEnabled(false);
					camera.updateFilter();
				}
			}else {
				vignetteButton.setImageResource(R.drawable.icon_vignette_on);
				vignetteOn = true;
				if (camera != null) {
					filterText.setVisibility(View.VISIBLE);
					filterText.setText(getResources().getText(
							R.string.filter_vignette));
					filterTextHandler.postDelayed(hideFilterTextTask, 2000);
					EffectSettings.setVignetteEnabled(true);
					camera.updateFilter();
				}
			}
			break;
		case R.id.iv_lens_blur:
			// Turning lens blur on only opens the high/low choice; the effect is enabled by the
			// high or low option below.
			if (EffectSettings.isLensBlurEnabled()) {
				lensBlurButton.setImageResource(R.drawable.icon_lensblur);
				lensBlurOn = false;
				if (camera != null) {
					EffectSettings.setLensBlurEnabled(false);
					camera.updateFilter();
				}
				// White marks neither level as chosen.
				highText.setTextColor(Color.parseColor("#ffffff"));
				lowText.setTextColor(Color.parseColor("#ffffff"));
			}else {
				showLensBlurLayoutNow();
			}
			break;
		case R.id.iv_delay:
			// Created lazily here; delayEnabled can only become true in this case, so the handler
			// exists before the shutter posts countdownTask.
			if (countdownHandler == null) {
				countdownHandler = new Handler();
			}
			delayIndex++;
			// Each press cycles off, 2 s, 5 s, 10 s; the first press makes delayIndex 1 and picks
			// 2 s.
			switch (delayIndex % 4) {
			case 0:
				delayButton.setImageResource(R.drawable.icon_timer);
				countdownLeft = 0;
				break;
			case 1:
				delayButton.setImageResource(R.drawable.icon_timer2);
				countdownLeft = 2;
				break;
			case 2:
				delayButton.setImageResource(R.drawable.icon_timer5);
				countdownLeft = 5;
				break;
			case 3:
				delayButton.setImageResource(R.drawable.icon_timer10);
				countdownLeft = 10;
				break;
			default:
				countdownLeft = 0;
				break;
			}
			countdownTotal = countdownLeft;
			delayEnabled = countdownLeft > 0;
			break;
		// High sets blur level 1 and low sets level 0; each highlights the chosen word in orange
		// and fades the options out at once.
		case R.id.high:
			filterText.setVisibility(View.VISIBLE);
			filterText.setText(getResources().getText(R.string.filter_lens));
			filterTextHandler.postDelayed(hideFilterTextTask, 2000);
			highText.setTextColor(Color.parseColor("#fa9c14"));
			lowText.setTextColor(Color.parseColor("#ffffff"));
			hideLensBlurLayout();
			
			lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
			lensBlurOn = true;
			if (camera != null) {
				EffectSettings.setLensBlurEnabled(true);
				EffectSettings.setLensBlurLevel(1);
				camera.updateFilter();
			}
			break;
		case R.id.low:
			filterText.setVisibility(View.VISIBLE);
			filterText.setText(getResources().getText(R.string.filter_lens));
			filterTextHandler.postDelayed(hideFilterTextTask, 2000);
			highText.setTextColor(Color.parseColor("#ffffff"));
			lowText.setTextColor(Color.parseColor("#fa9c14"));
			hideLensBlurLayout();
			
			lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
			lensBlurOn = true;
			if (camera != null) {
				EffectSettings.setLensBlurEnabled(true);
				EffectSettings.setLensBlurLevel(0);
				camera.updateFilter();
			}
			break;
		case R.id.btn_camera_album:
			showFilterTab();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_APP_GALLERY);
			startActivity(intent);
			break;
		case R.id.btn_appwall:
			AppWall.open(this);
		break;
		case R.id.ivShutter:
			showFilterTab();
			// A press during a countdown only shows a toast; without a timer the progress bar
			// stays visible until the picture callback hides it.
			if (!counting) {
				if (delayEnabled) {
					countdownText.setVisibility(View.VISIBLE);
					countdownHandler.post(countdownTask);
				} else {
					takingPicBar.setVisibility(View.VISIBLE);
					takePicture();
				}
			} else {
				Toast.makeText(this,
						getResources().getText(R.string.count_down),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_camera_filter:
			if (!filterTabHidden) {
				hideFilterTab();
			} else {
				showFilterTab();
			}
			break;
		case R.id.iv_random_filter_btn:
			// Takes the first shuffled index and removes it, refilling the list when empty, so all
			// 25 filters come up once before any repeats.
			showFilterTab();
			if(randomFilters == null || randomFilters.size() <= 0) {
				randomFilters = shuffleFilters();
			}
			int index = randomFilters.get(0);
			Log.i("camdev-random", "" + index);
			selectFilter(index, true);
			randomFilters.remove(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first brings a hidden tab strip back; only when the strip is showing does it leave,
		// through the callback passed to showExitAd.
		if (filterTabHidden) {
			showFilterTab();
		} else {
			AdManager.getInstance().showExitAd(this, new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	// snaps the sensor angle to the nearest quarter turn
	private Handler sensorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 888:
				int temp = msg.arg1;
				// Angles exactly on a boundary, such as 45, 135, 225, 315 or 0, keep the previous
				// orientation; 100 gives 90 and 300 gives 270.
				if ((temp > 45) && (temp < 135)) {
					orientation = 90;
				} else if ((temp > 135) && (temp < 225)) {
					orientation = 180;
				} else if ((temp > 225) && (temp < 315)) {
					orientation = 270;
				} else if (((temp > 315) && (temp < 360))
						|| ((temp > 0) && (temp < 45))) {
					orientation = 0;
				}
				break;
			default:
				break;
			}
		};
	};

	// 拍照
	private void takePicture() {
		// A missing engine or a shot within 2 s of the last one is ignored.
		if (camera == null) {
			return;
		}
		if (isTooFrequent()) {
			return;
		}
		lastShutterTime = System.currentTimeMillis();
		Log.e("!", "点击 开始计时:" + lastShutterTime);
		// The file may be null, in which case a null path goes to the engine and to the next
		// screen.
		final File file = PictureFiles.newPictureFile();
		String filePath = null;
		if (file != null) {
			filePath = file.getAbsolutePath();
		}
		camera.setSavePath(filePath);
		final String path = filePath;
		// The bitmap travels through BitmapCache under the key "bitmap" while the Intent carries
		// only the path; isFront is passed along with the callback.
		camera.takePicture(new CameraEngine.PictureCallback() {
			@Override
			public void onPictureTaken(Bitmap bitmap) {
				BitmapCache.put("bitmap", bitmap);
				Intent intent = new Intent(CameraActivity.this,
						ShowImgActivity.class);
				intent.putExtra("filePath", path);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				takingPicBar.setVisibility(View.GONE);
			}
		}, isFront);
	}

	private void setupSeekBar() {
		// A zero maximum is taken as no exposure control and hides the bar.
		if (maxProgress != 0) {

			// Bar range spans min to max, e.g. -12 to 12 gives 0 to 24.
			progressSeekBar.setMax(maxProgress - minProgress);
			// setExposure is skipped at the neutral position, the absolute value of minProgress.
			if (currentProgress != Math.abs(minProgress)) {
				camera.setExposure(currentProgress - Math.abs(minProgress));
			}
			progressSeekBar.setProgress(currentProgress);
			progressSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
		} else {
			progressSeekBar.setVisibility(View.GONE);
		}
	}

	Handler beautyHandler = new Handler();
	Runnable resetBeautyTask = new Runnable() {

		@Override
		public void run() {
			// Runs 2 s after onResume unless onPause removes it first; the flag is cleared after use
			// so filter 1 is only restored once.
			if (prefs.getBoolean("isBeauty", false)) {
				// The tab is selected for the strip, then filter 1 is applied directly through
				// EffectSettings and pushed to the engine.
				filterTabList.getTabAt(1).select();
				EffectSettings.applyFilter(CameraActivity.this, 1, false, false);
				camera.updateFilter();

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isBeauty", false);
				editor.apply();
			}
		}
	};

	/**
	 * Fades the lens blur options over 1 s, keeps them transparent through fillAfter, and disables
	 * both words so taps on them do nothing.
	 */
	private Runnable hideLensBlurTask = new Runnable() {
		@Override
		public void run() {
			lensBlurLayout.clearAnimation();
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(1000);
			alphaAnimation.setFillAfter(true);
			lensBlurLayout.setAnimation(alphaAnimation);
			alphaAnimation.start();
			highText.setEnabled(false);
			lowText.setEnabled(false);
		}
	};

	/**
	 * Shows the exposure bar unless setupSeekBar hid it for lack of an exposure range.
	 */
	private void fadeSeekBar() {
		if (progressSeekBar.getVisibility() != View.GONE) {
			progressSeekBar.show(true);
		}
	}

	/**
	 * Re-enables both options and shows them with the 2 s auto-hide, unless the layout is GONE.
	 */
	private void showLensBlurLayoutNow() {
		highText.setEnabled(true);
		lowText.setEnabled(true);

		if (lensBlurLayout.getVisibility() != View.GONE) {
			showLensBlurLayout(true);
		}
	}

	/**
	 * Cancels a pending fade, makes the layout fully opaque and, with autoHide, fades it again
	 * after 2 s, so repeated calls restart the 2 s.
	 */
	public void showLensBlurLayout(boolean autoHide) {
		lensBlurLayout.removeCallbacks(hideLensBlurTask);
		lensBlurLayout.clearAnimation();
		lensBlurLayout.setAlpha(1.0f);
		if (autoHide)
			lensBlurLayout.postDelayed(hideLensBlurTask, 2000L);
	}
	
	/**
	 * Same reset as showLensBlurLayout but posts the fade with no delay, so the options fade out
	 * right away from full opacity.
	 */
	public void hideLensBlurLayout() {
		lensBlurLayout.removeCallbacks(hideLensBlurTask);
		lensBlurLayout.clearAnimation();
		lensBlurLayout.setAlpha(1.0f);
		lensBlurLayout.postDelayed(hideLensBlurTask, 0L);
	}
	
	/**
	 * Returns a new list of the indices 0 to 24 in random order, matching the 25 tabs built in
	 * initCamera.
	 */
	public List<Integer> shuffleFilters() {
		List<Integer> filters = new ArrayList<Integer>();
		for (int i = 0; i < 25; i++) {
			filters.add(i);
		}
		Collections.shuffle(filters);
		return filters;
	}
}
