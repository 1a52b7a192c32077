package net.prisario.engine.storage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureFiles {

	/** A new .jpg file in DCIM/Camera, named by the time; null when the folder can't be made. */
	public static File newPictureFile() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		// mkdirs is tried only when the folder is missing.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		// Named to the second, so two pictures in one second get the same name.
		return new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
	}
}
