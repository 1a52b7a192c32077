/*
 * Drives CameraActivity through Robolectric with two fake cameras (back id 0 at 90 degrees, front
 * id 1 at 270), a fake accelerometer, and a Camera shadow whose takePicture feeds a JPEG of a
 * four-coloured source bitmap. Each test launches the activity from the package's launch intent,
 * works its buttons, tabs and touches, and advances the main looper's clock. The checks cover the
 * saved picture's size and the colour at each quarter's centre, plus views, preferences and
 * EffectSettings. setUp rebuilds the cameras, source and orientation before each test, and
 * tearDown destroys any activity left alive.
 */
package net.prisario.camera.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oppo.camera.f11.R;
import com.prisario.appwall.AppWallCountObserver;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.prisario.camera.data.filter.FilterResources;
import net.prisario.effect.EffectSettings;
import net.prisario.engine.camera.BitmapCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the app, started as the launcher starts it, on Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Instrumented, the activity reads the test's clock through System.currentTimeMillis.
@Config(shadows = CameraActivityTest.PictureCamera.class, instrumentedPackages = "net.prisario.camera.activity")
public class CameraActivityTest {

	/** The camera's picture: 80x60, its quarters red, green (top), blue, white (bottom). */
	static Bitmap source;

	/** Hands the JPEG callback a real picture made from source. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * The JPEG callback runs at once, inside the shutter click, so the picture is already
		 * saved and shown when click returns. Quality 100 keeps colours within assertQuarter's
		 * tolerance of 60.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			source.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// CameraEngine's callback ignores its Camera argument, so null is enough here.
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ActivityController<CameraActivity> controller;
	private CameraActivity activity;

	@Before
	public void setUp() {
		sensors().addSensor(accelerometer);
		// orientation is static, so a rotation set in one test would otherwise carry into the
		// next.
		CameraActivity.orientation = 0;
		camera(0, CameraInfo.CAMERA_FACING_BACK, 90);
		camera(1, CameraInfo.CAMERA_FACING_FRONT, 270);
		// The loop paints red at (0,0)-(40,30), green at (40,0)-(80,30) and blue at
		// (0,30)-(40,60); the bottom right keeps the white fill.
		source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.WHITE);
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		Paint paint = new Paint();
		for (int i = 0; i < 3; i++) {
			paint.setColor(colors[i]);
			new Canvas(source).drawRect(i % 2 * 40, i / 2 * 30, i % 2 * 40 + 40, i / 2 * 30 + 30, paint);
		}
	}

	@After
	public void tearDown() {
		// This skips tests that have already destroyed their activity.
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private static void camera(int id, int facing, int orientation) {
		CameraInfo info = new CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	private static SharedPreferences prefs() {
		// This is the preferences file in which the tests read and write isFront.
		return RuntimeEnvironment.getApplication().getSharedPreferences("front_rear", 0);
	}

	/** Starts the app as the launcher does. */
	private void start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This checks that the manifest's launcher entry is CameraActivity before building it.
		assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(CameraActivity.class, launch).setup();
		activity = controller.get();
	}

	private static void idle(long millis) {
		// The main looper is paused, so time only passes here; delayed posts due within millis
		// then run.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private int icon(int id) {
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private TabLayout tabs() {
		return (TabLayout) view(R.id.tab_filter_list);
	}

	private Camera device() {
		// The activity's private camera field holds the engine, and that object's camera field is
		// the open Camera.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "camera"), "camera");
	}

	private void touch(int action, float x, float y) {
		// Dispatching to the preview view lets its swipe check see the event before its touch
		// listener.
		view(R.id.glsurfaceview_camera).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Taps the shutter 2 s after any earlier shot; returns the picture saved. */
	private Bitmap shoot() {
		idle(2000);
		click(R.id.ivShutter);
		return shown();
	}

	private Intent shown;

	private Bitmap shown() {
		// getNextStartedActivity removes the intent it returns, so a second call gives null unless
		// another activity has started.
		shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowImgActivity.class.getName(), shown.getComponent().getClassName());
		return BitmapFactory.decodeFile(shown.getStringExtra("filePath"));
	}

	private Bitmap showImg() {
		// The same intent is used, so ShowImgActivity reads the same filePath extra.
		ShowImgActivity show = Robolectric.buildActivity(ShowImgActivity.class, shown).setup().get();
		return ((BitmapDrawable) ((ImageView) show.findViewById(R.id.iv_show_img)).getDrawable()).getBitmap();
	}

	/** Quarters: 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
	private static void assertQuarter(int expected, Bitmap picture, int quarter) {
		// This is the centre of each quarter; for quarter 3 of a 60x80 picture it is x = 45, y =
		// 60.
		int pixel = picture.getPixel(picture.getWidth() * (1 + quarter % 2 * 2) / 4,
				picture.getHeight() * (1 + quarter / 2 * 2) / 4);
		for (int shift = 0; shift < 24; shift += 8) {
			// Shifts 0, 8 and 16 compare blue, green and red within 60 each; alpha isn't compared,
			// and the pixel's hex value is the failure message.
			assertEquals(Integer.toHexString(pixel), expected >> shift & 255, pixel >> shift & 255, 60);
		}
	}

	@Test
	public void startsWithTheFrontCameraTheFilterTabsAndTheExposureBar() {
		start();
		assertEquals(25, tabs().getTabCount());
		for (int i = 0; i < 25; i++) {
			View tab = tabs().getTabAt(i).getCustomView();
			assertEquals(activity.getString(FilterResources.getNameRes(i)), ((TextView) tab.findViewById(android.R.id.text1)).getText());
			assertEquals(FilterResources.getIconRes(i), shadowOf(((ImageView) tab.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
		}
		// With no saved preference the front camera, id 1, opens.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(device()).isPreviewing());
		SeekBar bar = (SeekBar) view(R.id.vsb);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The shadow camera's exposure range is -6..6, so the bar has 12 steps and its middle, 6,
		// is exposure 0.
		assertEquals(12, bar.getMax());
		assertEquals(6, bar.getProgress());
		assertEquals("0", text(R.id.adv_num));
		assertTrue(sensors().hasListener((OrientationSensorListener) ReflectionHelpers.getField(activity, "sensorListener"), accelerometer));
	}

	@Test
	public void oneCameraWithoutExposureHidesSwitchAndBar() {
		ShadowCamera.clearCameraInfo();
		camera(0, CameraInfo.CAMERA_FACING_BACK, 90);
		// With max 0 there is no exposure range, so the bar must be GONE; with a single camera the
		// switch button must be GONE as well.
		Camera.open(0).getParameters().set("max-exposure-compensation", 0);
		start();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, view(R.id.switch_camera).getVisibility());
		assertEquals(View.GONE, view(R.id.vsb).getVisibility());
	}

	@Test
	public void shutterSavesTheTurnedMirroredPictureAndShowsIt() {
		start();
		Bitmap saved = shoot();
		// The front camera's sensor is turned 270 degrees, and its picture is mirrored.
		assertEquals(60, saved.getWidth());
		assertEquals(80, saved.getHeight());
		// Turned by 270 and then mirrored, the 80x60 source becomes 60x80 with these quarter
		// colours.
		int[] quarters = { Color.WHITE, Color.GREEN, Color.BLUE, Color.RED };
		for (int i = 0; i < 4; i++) {
			assertQuarter(quarters[i], saved, i);
		}
		// A tap right after a shot, within its 2 s, starts nothing.
		click(R.id.ivShutter);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// When the cache holds a bitmap it is shown as is; with the entry set to null the saved
		// file is decoded, and its top left is still white.
		assertSame(BitmapCache.get("bitmap"), showImg());
		BitmapCache.put("bitmap", null);
		assertQuarter(Color.WHITE, showImg(), 0);
	}

	@Test
	public void accelerometerReadingsTurnTheBackCamerasPictures() {
		// commit writes at once, so the activity reads isFront as false when it starts.
		prefs().edit().putBoolean("isFront", false).commit();
		start();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Left side up, upside down, right side up, lying flat (no change), upright and tilted.
		float[][] readings = { { -9.8f, 0, 0 }, { 0, -9.8f, 0 }, { 9.8f, 0, 0 }, { 0, 0, 9.8f }, { -1, 9.8f, 0 } };
		// The listener gives 90, 180 and 270 for the first three readings. The flat reading fails
		// the z check and sends nothing, so 270 stays. The last gives 90 - 84 = 6, which the
		// activity must report as 0.
		int[] orientations = { 90, 180, 270, 270, 0 };
		for (int i = 0; i < 5; i++) {
			sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, readings[i]).build());
			idle(0);
			// idle(0) runs the handler message that updates orientation.
			assertEquals(orientations[i], CameraActivity.orientation);
		}
		// The back camera's sensor is turned 90 degrees; the phone's 90 turns the picture further.
		Bitmap upright = shoot();
		// Phone at 0: turned by 90 to 60 wide with blue at the top left. Phone at 90: turned by
		// 180 to 80 wide with white at the top left.
		assertEquals(60, upright.getWidth());
		assertQuarter(Color.BLUE, upright, 0);
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, readings[0]).build());
		idle(0);
		Bitmap turned = shoot();
		assertEquals(80, turned.getWidth());
		assertQuarter(Color.WHITE, turned, 0);
	}

	@Test
	public void selfTimerCountsDownThenShoots() {
		start();
		// Each tap steps the timer through 2, 5 and 10 s and then off; one more tap sets it back
		// to 2 s.
		int[] icons = { R.drawable.icon_timer2, R.drawable.icon_timer5, R.drawable.icon_timer10, R.drawable.icon_timer };
		for (int icon : icons) {
			click(R.id.iv_delay);
			assertEquals(icon, icon(R.id.iv_delay));
		}
		click(R.id.iv_delay);
		idle(2000);
		click(R.id.ivShutter);
		idle(0);
		// The count shows 2 right away; a second tap during a count only toasts the count_down
		// message.
		assertEquals("2", text(R.id.tv_counting_down));
		click(R.id.ivShutter);
		assertEquals(activity.getString(R.string.count_down), ShadowToast.getTextOfLatestToast());
		idle(1000);
		assertEquals("1", text(R.id.tv_counting_down));
		assertNull(shadowOf(activity).getNextStartedActivity());
		idle(1000);
		// After two 1 s steps the counter hides and the picture is taken and shown.
		assertEquals(View.GONE, view(R.id.tv_counting_down).getVisibility());
		shown();

		// Leaving the screen cancels a count.
		idle(2000);
		click(R.id.ivShutter);
		// Pausing and stopping during a count means nothing starts, even after 3 s.
		controller.pause().stop();
		idle(3000);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void switchCameraFlipsAndSavesTheCamera() {
		start();
		// The first switch opens back camera 0 with the preview running and saves isFront as
		// false; the second returns to front camera 1. The bar's range still has 12 steps.
		click(R.id.switch_camera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(device()).isPreviewing());
		assertFalse(prefs().getBoolean("isFront", true));
		click(R.id.switch_camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(prefs().getBoolean("isFront", false));
		assertEquals(12, ((SeekBar) view(R.id.vsb)).getMax());
	}

	@Test
	public void filtersComeFromTabsRandomPicksAndSwipes() {
		start();
		tabs().getTabAt(3).select();
		// Filter 3 has saturation 0, so red becomes its luminance, 0.213 * 255, about 54. The
		// front camera's picture has red in quarter 3.
		assertEquals(3, EffectSettings.getFilter());
		// The mono filter turns the red quarter grey.
		assertQuarter(Color.rgb(54, 54, 54), shoot(), 3);

		Set<Integer> picked = new HashSet<Integer>();
		// Twenty-five taps must give all 25 filters, each once, with the selected tab and the name
		// label following each pick.
		for (int i = 0; i < 25; i++) {
			click(R.id.iv_random_filter_btn);
			int filter = EffectSettings.getFilter();
			picked.add(filter);
			assertEquals(filter, tabs().getSelectedTabPosition());
			assertEquals(activity.getString(FilterResources.getNameRes(filter)), text(R.id.filter_text));
		}
		assertEquals(25, picked.size());
		idle(2000);
		// The filter name label hides within 2 s.
		assertEquals(View.GONE, view(R.id.filter_text).getVisibility());

		click(R.id.btn_camera_filter);
		// The filter button opens the list; 100 ms lets its slide finish.
		idle(100);
		tabs().getTabAt(24).select();
		// A 200 px left swipe on the 320 px view beats 80 px and the vertical move of 0, so filter
		// 24 steps to (24 + 1) % 25 = 0, and the list slides closed.
		touch(MotionEvent.ACTION_DOWN, 250, 200);
		touch(MotionEvent.ACTION_UP, 50, 200);
		assertEquals(0, EffectSettings.getFilter());
		idle(100);
		assertEquals(0, tabs().getTranslationY(), 0);
		touch(MotionEvent.ACTION_DOWN, 50, 200);
		// Swiping right steps to (0 + 24) % 25 = 24.
		touch(MotionEvent.ACTION_UP, 250, 200);
		assertEquals(24, EffectSettings.getFilter());
	}

	/** How much neighbouring pixels differ along the picture's top row. */
	private static int sharpness(Bitmap picture) {
		int sum = 0;
		// The sum stays large while the picture's dark stripes have sharp edges.
		for (int x = 1; x < picture.getWidth(); x++) {
			sum += Math.abs(Color.green(picture.getPixel(x, 0)) - Color.green(picture.getPixel(x - 1, 0)));
		}
		return sum;
	}

	@Test
	public void vignetteAndLensBlurShowInPictures() {
		// A grey source makes darkening measurable in both the corners and the centre.
		source.eraseColor(Color.GRAY);
		start();
		click(R.id.iv_vignette);
		assertEquals(R.drawable.icon_vignette_on, icon(R.id.iv_vignette));
		assertEquals(activity.getString(R.string.filter_vignette), text(R.id.filter_text));
		Bitmap dark = shoot();
		// (30, 40) is the centre of the 60x80 picture; the corner must be more than 50
		// greener-darker.
		assertTrue(Color.green(dark.getPixel(0, 0)) + 50 < Color.green(dark.getPixel(30, 40)));
		click(R.id.iv_vignette);
		assertFalse(EffectSettings.isVignetteEnabled());
		assertEquals(R.drawable.icon_vignette, icon(R.id.iv_vignette));

		// These are black 8 px stripes every 16 rows; after the camera's turn they become columns
		// that the picture's top row crosses.
		for (int y = 0; y < 60; y += 16) {
			new Canvas(source).drawRect(0, y, 80, y + 8, new Paint());
		}
		int sharp = sharpness(shoot());
		click(R.id.iv_lens_blur);
		assertEquals(1, view(R.id.lens_blur_layout).getAlpha(), 0);
		click(R.id.high);
		assertEquals(1, EffectSettings.getLensBlurLevel());
		// The chosen level's text takes this accent colour.
		assertEquals(0xfffa9c14, ((TextView) view(R.id.high)).getCurrentTextColor());
		assertEquals(R.drawable.icon_lensblur_on, icon(R.id.iv_lens_blur));
		int high = sharpness(shoot());
		click(R.id.iv_lens_blur);
		assertFalse(EffectSettings.isLensBlurEnabled());
		assertEquals(R.drawable.icon_lensblur, icon(R.id.iv_lens_blur));
		click(R.id.iv_lens_blur);
		click(R.id.low);
		assertEquals(0, EffectSettings.getLensBlurLevel());
		int low = sharpness(shoot());
		// A picture with no blur must be sharper than one with low blur, and low sharper than
		// high.
		assertTrue(sharp + " " + low + " " + high, sharp > low && low > high);
	}

	@Test
	public void ratioButtonCyclesCoversAndCutsPictures() {
		start();
		int[] icons = { R.drawable.icon_rate_rect, R.drawable.icon_rate_squre, R.drawable.icon_rate_full };
		// The screen is 320x470: 4:3 leaves 46 px to cover, 1:1 leaves 150.
		int[] covers = { 23, 75, 0 };
		// 80 * (470 - 46) / 470 = 72, 80 * (470 - 150) / 470 = 54, and 80 at full screen; each
		// cover is half the cut.
		int[] heights = { 72, 54, 80 };
		for (int i = 0; i < 3; i++) {
			click(R.id.iv_show_rate);
			assertEquals(icons[i], icon(R.id.iv_show_rate));
			// 300 ms lets the covers' resize finish.
			idle(300);
			assertEquals(covers[i], view(R.id.top_view_cover).getLayoutParams().height);
			assertEquals(covers[i], view(R.id.bottom_view_cover).getLayoutParams().height);
			assertEquals(heights[i], shoot().getHeight());
		}
	}

	@Test
	public void verticalDragsStepTheExposureWithinItsRange() {
		start();
		SeekBar bar = (SeekBar) view(R.id.vsb);
		// A 70 px upward drag steps once, to progress 7 and exposure 1, while a further 30 px
		// doesn't step. Repeated 61 px moves then reach 12 and stay there, and moves downward
		// reach 0, exposure -6.
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 100, 230);
		assertEquals(7, bar.getProgress());
		assertEquals(1, device().getParameters().getExposureCompensation());
		touch(MotionEvent.ACTION_MOVE, 100, 200);
		assertEquals(7, bar.getProgress());
		for (int y = 139; y > -1000; y -= 61) {
			touch(MotionEvent.ACTION_MOVE, 100, y);
		}
		assertEquals(12, bar.getProgress());
		assertEquals(6, device().getParameters().getExposureCompensation());
		for (int y = -900; y < 1000; y += 61) {
			touch(MotionEvent.ACTION_MOVE, 100, y);
		}
		assertEquals(0, bar.getProgress());
		assertEquals(-6, device().getParameters().getExposureCompensation());
		idle(2000);
		// Without touches for 2 s the bar starts its fade animation.
		assertNotNull(bar.getAnimation());
	}

	@Test
	public void filterButtonAndBackHideAndShowTheListThenLeave() {
		start();
		click(R.id.btn_camera_filter);
		idle(100);
		// The open list sits above its place, with a negative translation. A first back press
		// closes it, and a second finishes the activity.
		assertTrue(tabs().getTranslationY() < 0);
		click(R.id.btn_camera_filter);
		idle(100);
		assertEquals(0, tabs().getTranslationY(), 0);
		click(R.id.btn_camera_filter);
		idle(100);
		activity.onBackPressed();
		idle(100);
		assertEquals(0, tabs().getTranslationY(), 0);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void albumOpensTheGallery() {
		start();
		click(R.id.btn_camera_album);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_APP_GALLERY));
	}

	@Test
	public void appWallCountFollowsAndButtonOpensIt() {
		start();
		// The broadcast's count shows on the app wall label; the button toasts when there are no
		// apps.
		activity.sendBroadcast(new Intent(AppWallCountObserver.ACTION).putExtra("count", "5"));
		idle(0);
		assertEquals("5", text(R.id.adv_num));
		click(R.id.btn_appwall);
		assertEquals("App wall: no apps", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void beautyFilterComesBackOnceAfterTheNextStart() {
		// After filter 1 is chosen, the next start shows 0 first and returns to 1 within 2 s.
		// Choosing 0 and then pausing and resuming leaves it at 0.
		start();
		tabs().getTabAt(1).select();
		controller.pause().stop().destroy();
		start();
		assertEquals(0, EffectSettings.getFilter());
		idle(2000);
		assertEquals(1, EffectSettings.getFilter());
		assertEquals(1, tabs().getSelectedTabPosition());
		tabs().getTabAt(0).select();
		controller.pause().resume();
		idle(2000);
		assertEquals(0, EffectSettings.getFilter());
	}

	@Test
	public void pauseStopsAndResumeRestartsThePreview() {
		// An exposure range of -4..2: the bar's middle, 3, is exposure -1.
		Camera.open(1).getParameters().set("min-exposure-compensation", -4);
		// The range -4..2 gives the bar 6 steps. After a drag, resume sets it back to the middle,
		// 3, which maps to -4 + 3 = -1.
		Camera.open(1).getParameters().set("max-exposure-compensation", 2);
		start();
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 100, 200);
		controller.pause();
		// Pausing must stop the preview, and resuming must start it again.
		assertFalse(shadowOf(device()).isPreviewing());
		controller.resume();
		assertTrue(shadowOf(device()).isPreviewing());
		assertEquals(3, ((SeekBar) view(R.id.vsb)).getProgress());
		assertEquals(-1, device().getParameters().getExposureCompensation());
	}
}
