/*
 * Checks Logger against a file in a temporary folder. A Resources override points log_folder_path
 * there, and Robolectric's external storage is set to mounted with registered block counts. After
 * init returns true, one info call must append a tab-separated INFO line to the file named from
 * log_file and log_extension.
 */
package com.valrorex.app.logger;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Environment;

import com.valrorex.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void initMakesTheLogFileAndInfoAppendsALineWhenStorageIsMounted() throws Exception {
		final File logs = new File(folder.getRoot(), "Logs");
		final Context app = RuntimeEnvironment.getApplication();
		// the app's resources, with the log folder moved from the device's storage into the test's folder
		final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.log_folder_path ? logs.getPath() : super.getString(id);
			}
		};
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Any StatFs query on the external storage directory now sees 1000 blocks, of which 500
		// are free and 500 available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);

		// Only getResources is overridden, so every other Context call reaches the real
		// application.
		assertTrue(Logger.init(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		}));
		Logger.info("coupon redeemed");

		File log = new File(logs, app.getString(R.string.log_file) + "." + app.getString(R.string.log_extension));
		String written = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// Only the end of the written text is fixed; whatever comes before the tabs is not
		// checked.
		assertTrue(written, written.endsWith("\t\tINFO\t\tcoupon redeemed"));
	}
}
