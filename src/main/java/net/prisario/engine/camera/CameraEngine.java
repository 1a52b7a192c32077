/*
 * Drives one android.hardware.Camera whose preview frames arrive in a SurfaceTexture bound to an
 * external GL texture. Each new frame requests a render, and onDrawFrame draws a full-screen quad
 * through a shader that applies EffectSettings' colour matrix, lens blur and vignette. takePicture
 * decodes the JPEG, then turns, mirrors and crops it to PreviewRatio and repeats the same effects
 * with Canvas before saving it and handing it back. The camera is opened in the constructor,
 * before the GL surface exists, so the preview texture is attached later in onSurfaceCreated, or
 * in open after a switch.
 */
package net.prisario.engine.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader.TileMode;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.effect.EffectSettings;
import net.prisario.effect.PreviewRatio;

/**
 * Opens a camera and shows its preview through a shader that applies the current EffectSettings;
 * pictures get the same effects drawn with android.graphics.
 */
public class CameraEngine implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

	/**
	 * Receives the finished bitmap after it has been saved (when a save path is set) and after the
	 * preview has been restarted.
	 */
	public interface PictureCallback {
		void onPictureTaken(Bitmap bitmap);
	}

	/**
	 * pos maps clip space -1..1 to 0..1, which the fragment shader uses for distance from the
	 * centre; uv passes pos through the SurfaceTexture's transform, so frames are sampled with the
	 * camera's own crop and flip.
	 */
	private static final String VERTEX_SHADER = "attribute vec2 position;\n"
			+ "uniform mat4 texMatrix;\n"
			+ "varying vec2 uv, pos;\n"
			+ "void main() {\n"
			+ "  pos = position * 0.5 + 0.5;\n"
			+ "  uv = (texMatrix * vec4(pos, 0.0, 1.0)).xy;\n"
			+ "  gl_Position = vec4(position, 0.0, 1.0);\n"
			+ "}\n";

	// The lens blur averages samples that spread, and the vignette darkens, away from the centre.
	private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "uniform samplerExternalOES tex;\n"
			+ "uniform mat4 color;\n"
			+ "uniform vec4 offset;\n"
			+ "uniform float vignette, blur;\n"
			+ "varying vec2 uv, pos;\n"
			+ "void main() {\n"
			+ "  float d = distance(pos, vec2(0.5));\n"
			+ "  vec2 r = vec2(blur * d, 0.0);\n"
			+ "  vec4 c = (texture2D(tex, uv) + texture2D(tex, uv + r) + texture2D(tex, uv - r)\n"
			+ "      + texture2D(tex, uv + r.yx) + texture2D(tex, uv - r.yx)) / 5.0;\n"
			+ "  c = color * c + offset;\n"
			+ "  gl_FragColor = vec4(c.rgb * (1.0 - vignette * 1.5 * d * d), 1.0);\n"
			+ "}\n";

	private final SwitchGLSurfaceView view;
	/**
	 * screenHeight and the two cover heights only size the crop in makePicture.
	 */
	private final int screenHeight, rateSquareHeight, rateRectHeight;
	/**
	 * The constructor's scan fills this object first; open then refills it for the opened camera,
	 * and makePicture reads its orientation, so it must describe the camera in use.
	 */
	private final CameraInfo info = new CameraInfo();
	private Camera camera;
	private SurfaceTexture surfaceTexture;
	/**
	 * Holds four x, y corners drawn as a two-triangle strip that covers the whole viewport.
	 */
	private FloatBuffer quad;
	private int program;
	private String savePath;

	public CameraEngine(Activity activity, SwitchGLSurfaceView view, int screenWidth, int screenHeight,
			int rateSquareHeight, int rateRectHeight, SharedPreferences prefs) {
		this.view = view;
		this.screenHeight = screenHeight;
		this.rateSquareHeight = rateSquareHeight;
		this.rateRectHeight = rateRectHeight;
		// Scanning from the highest id down leaves the lowest id of each facing in place; any
		// camera that isn't front-facing counts as back. With back id 0 and front id 1, back = 0
		// and front = 1.
		CameraIds.back = CameraIds.front = -1;
		for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				CameraIds.front = i;
			} else {
				CameraIds.back = i;
			}
		}
		// With no saved preference the front camera is chosen; if the wanted facing has no camera
		// (-1), id 0 is opened instead.
		int id = prefs.getBoolean("isFront", true) ? CameraIds.front : CameraIds.back;
		open(id == -1 ? 0 : id);
		// GL ES 2 is required for the shaders. In when-dirty mode, frames are drawn only on
		// requestRender: a new camera frame, a filter update or a swipe.
		view.setEGLContextClientVersion(2);
		view.setRenderer(this);
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	private void open(int id) {
		camera = Camera.open(id);
		// The test's back camera at 90 gives a display rotation of 90, and its front camera at 270
		// gives (360 - 270) % 360 = 90.
		Camera.getCameraInfo(id, info);
		// Upright on the portrait screen; the front camera's preview comes mirrored.
		camera.setDisplayOrientation(info.facing == CameraInfo.CAMERA_FACING_FRONT
				? (360 - info.orientation) % 360 : info.orientation);
		// Before onSurfaceCreated there is no texture yet; after a camera switch, the new camera
		// takes the existing texture here.
		if (surfaceTexture != null) {
			setPreviewTexture();
		}
	}

	private void setPreviewTexture() {
		try {
			// The IOException is only logged; that camera's preview then reaches no texture.
			camera.setPreviewTexture(surfaceTexture);
		} catch (IOException e) {
			Log.e("CameraEngine", "no preview", e);
		}
	}

	public void startPreview() {
		camera.startPreview();
	}

	public void stopPreview() {
		camera.stopPreview();
	}

	/** The renderer reads EffectSettings at each frame, so the next one shows the change. */
	public void updateFilter() {
		view.requestRender();
	}

	public int getMaxExposure() {
		// Both limits come from the open camera, so they change after a switch; under the Camera
		// API, 0 for both means exposure compensation isn't supported.
		return camera.getParameters().getMaxExposureCompensation();
	}

	public int getMinExposure() {
		return camera.getParameters().getMinExposureCompensation();
	}

	/**
	 * value must lie between getMinExposure and getMaxExposure. Reading the parameters first keeps
	 * every other setting as it was.
	 */
	public void setExposure(int value) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setExposureCompensation(value);
		camera.setParameters(parameters);
	}

	public int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	public boolean hasCamera(int id) {
		// Valid ids are 0 up to count - 1.
		return id >= 0 && id < Camera.getNumberOfCameras();
	}

	/**
	 * The old camera is released before the new one opens, because the Camera API lets a camera be
	 * held by one client at a time. open then gives the new camera the same texture, so the same
	 * view keeps showing the preview.
	 */
	public void switchCamera(int id) {
		camera.stopPreview();
		camera.release();
		open(id);
		camera.startPreview();
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	/** Frees the preview's SurfaceTexture; the GL objects go with the view's GL context. */
	public void destroy() {
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
	}

	public void release() {
		// The camera must not be used after this until a new one is opened.
		camera.release();
	}

	public void takePicture(final PictureCallback callback, final boolean isFront) {
		// Only the JPEG callback is given; there is no shutter or raw callback.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				// takePicture stops the preview under the Camera API, so the preview is restarted
				// here before the callback gets the bitmap.
				Bitmap bitmap = makePicture(BitmapFactory.decodeByteArray(data, 0, data.length), isFront);
				if (savePath != null) {
					// try-with-resources closes the file; a failed save is only logged, and the
					// bitmap still reaches the callback.
					try (FileOutputStream out = new FileOutputStream(savePath)) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					} catch (IOException e) {
						Log.e("CameraEngine", "not saved: " + savePath, e);
					}
				}
				camera.startPreview();
				callback.onPictureTaken(bitmap);
			}
		});
	}

	/**
	 * Turns the camera's picture upright for the phone's orientation, mirrors the front camera's,
	 * cuts it as the covers cut the screen and draws the current effects on it.
	 */
	private Bitmap makePicture(Bitmap source, boolean isFront) {
		// The phone's last rotation in degrees: 0, 90, 180 or 270, as the test reads it from the
		// accelerometer.
		int orientation = CameraActivity.orientation;
		Matrix matrix = new Matrix();
		// Back camera at 90 with the phone at 0 turns by 90, so the test's 80x60 picture becomes
		// 60x80; with the phone at 90 it turns by 180 and stays 80 wide. The front camera at 270
		// with the phone at 0 turns by 270.
		matrix.postRotate(isFront ? (info.orientation - orientation + 360) % 360
				: (info.orientation + orientation) % 360);
		if (isFront) {
			// The mirror flips about x = 0; createBitmap with a matrix places the transformed
			// bounds at the origin, so the negative coordinates don't matter.
			matrix.postScale(-1, 1);
		}
		Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		// cut is the total screen height hidden by the covers: rateRectHeight for 4:3,
		// rateSquareHeight for 1:1 and 0 for full screen.
		int cut = PreviewRatio.current == 1 ? rateRectHeight : PreviewRatio.current == 2 ? rateSquareHeight : 0;
		// Multiplying before dividing keeps the precision. With a 470 px screen, a 46 px cut gives
		// 80 * 424 / 470 = 72, and a 150 px cut gives 54.
		int w = turned.getWidth(), h = turned.getHeight() * (screenHeight - cut) / screenHeight;
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(new ColorMatrixColorFilter(EffectSettings.getColorMatrix()));
		// The negative y centres the picture, so equal strips are cut from top and bottom; for 72
		// out of 80 the offset is -4.
		canvas.drawBitmap(turned, 0, (h - turned.getHeight()) / 2f, paint);
		// The colour matrix has already been applied; the blur and vignette passes must not apply
		// it a second time.
		paint.setColorFilter(null);
		// The radius reaches the corners, so both gradients end exactly there.
		float cx = w / 2f, cy = h / 2f, radius = (float) Math.hypot(cx, cy);
		if (EffectSettings.isLensBlurEnabled()) {
			// Halving averages 2x2 pixels: three times for low, four for high. The sharp picture
			// is drawn over the blurred one, fading out from the centre.
			Bitmap sharp = picture.copy(Bitmap.Config.ARGB_8888, false), small = picture;
			// The width is halved 3 times for low and 4 for high: 60, 30, 15, 7 and then 3.
			// Math.max keeps each side at least 1 px.
			for (int i = 0; i < 3 + EffectSettings.getLensBlurLevel(); i++) {
				small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2),
						Math.max(1, small.getHeight() / 2), true);
			}
			// Scaling the tiny copy back up fills the whole picture with the blurred version.
			canvas.drawBitmap(Bitmap.createScaledBitmap(small, w, h, true), 0, 0, null);
			// DST_IN keeps the sharp pixels with the gradient's alpha, opaque at the centre and
			// clear at the radius, so the blur shows more toward the edges.
			paint.setShader(new ComposeShader(new BitmapShader(sharp, TileMode.CLAMP, TileMode.CLAMP),
					new RadialGradient(cx, cy, radius, 0xff000000, 0, TileMode.CLAMP), PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, 0, w, h, paint);
		}
		if (EffectSettings.isVignetteEnabled()) {
			// The gradient is clear out to 40% of the radius, then darkens to alpha 0xc0 at the
			// corners.
			paint.setShader(new RadialGradient(cx, cy, radius, new int[] { 0, 0, 0xc0000000 },
					new float[] { 0, 0.4f, 1 }, TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
		}
		return picture;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Camera frames need an external OES texture, which is why the shader uses
		// samplerExternalOES.
		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		// 32 bytes hold 8 floats, which are the 4 corners. GL reads client arrays from direct,
		// native-order buffers, and the corner order forms two triangles in a strip.
		quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 }).position(0);
		// The frame listener requests a render for every camera frame.
		surfaceTexture = new SurfaceTexture(texture[0]);
		surfaceTexture.setOnFrameAvailableListener(this);
		// The preview may have started without a texture; it may then be given one once.
		setPreviewTexture();
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// updateTexImage must run on the GL thread; it latches the newest frame and sets the
		// matching transform read next.
		surfaceTexture.updateTexImage();
		float[] texMatrix = new float[16], color = new float[16], offset = new float[4];
		surfaceTexture.getTransformMatrix(texMatrix);
		// ColorMatrix is 4x5 by rows, its last column added in 0..255; GL takes columns and 0..1.
		float[] m = EffectSettings.getColorMatrix().getArray();
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				// This transposes the 4x4 part into GL's column order: row 0, column 1 of m, which
				// is m[1], becomes color[4].
				color[col * 4 + row] = m[row * 5 + col];
			}
			// For filter 1, the offset of 30.8 becomes 30.8 / 255, about 0.121.
			offset[row] = m[row * 5 + 4] / 255;
		}
		GLES20.glUseProgram(program);
		// Uniform locations are looked up by name on every frame.
		GLES20.glUniformMatrix4fv(uniform("texMatrix"), 1, false, texMatrix, 0);
		GLES20.glUniformMatrix4fv(uniform("color"), 1, false, color, 0);
		GLES20.glUniform4fv(uniform("offset"), 1, offset, 0);
		GLES20.glUniform1f(uniform("vignette"), EffectSettings.isVignetteEnabled() ? 1 : 0);
		// The blur spread is 0.03 of the texture for low and 0.06 for high, scaled in the shader
		// by distance from the centre.
		GLES20.glUniform1f(uniform("blur"), EffectSettings.isLensBlurEnabled()
				? 0.03f * (1 + EffectSettings.getLensBlurLevel()) : 0);
		int position = GLES20.glGetAttribLocation(program, "position");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private int uniform(String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture texture) {
		// GLSurfaceView lets requestRender be called from any thread, so it works from the
		// SurfaceTexture's callback.
		view.requestRender();
	}
}
