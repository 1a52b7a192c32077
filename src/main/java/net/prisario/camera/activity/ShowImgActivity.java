/*
 * Shows one picture full-screen: the bitmap left in BitmapCache under "bitmap" when there is one,
 * otherwise the file named by the intent's "filePath" extra.
 */
package net.prisario.camera.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.oppo.camera.f11.R;

import net.prisario.engine.camera.BitmapCache;

/** Shows the picture just taken. */
public class ShowImgActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_img);
		Bitmap bitmap = BitmapCache.get("bitmap");
		// A cache entry set to null also falls back to the file; if decodeFile returns null, the
		// view is left with no image.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
		}
		((ImageView) findViewById(R.id.iv_show_img)).setImageBitmap(bitmap);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
