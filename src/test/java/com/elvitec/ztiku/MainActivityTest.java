/*
 * Robolectric tests that start MainActivity and check what startup does: it loads the launch page
 * into the WebView with id 100, copies three databases byte for byte from assets, keeps an
 * existing copy on a later start, and logs then retries a failed copy. Files written by one start
 * stay for the next start within the same test.
 */
package com.elvitec.ztiku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void assertLoaded(MainActivity activity) {
		assertEquals("file:///android_asset/www/index.html",
				shadowOf((android.webkit.WebView) activity.findViewById(100)).getLastLoadedUrl());
	}

	@Test
	public void startLoadsLaunchPageAndCopiesDatabases() throws Exception {
		MainActivity activity = start();
		assertLoaded(activity);
		for (String name : new String[] {"user.db", "al.db", "jla.db"}) {
			InputStream asset = activity.getAssets().open(name);
			// The buffer is sized from available(), and the check that follows makes sure one read
			// filled all of it.
			byte[] expected = new byte[asset.available()];
			assertEquals(expected.length, asset.read(expected));
			assertArrayEquals(expected, Files.readAllBytes(activity.getDatabasePath(name).toPath()));
		}
	}

	@Test
	public void laterStartKeepsChangedDatabase() {
		File db = start().getDatabasePath("al.db");
		// Setting version 7 marks the copy as changed, so a second start that re-copied would
		// reset it.
		SQLiteDatabase.openDatabase(db.getPath(), null, 0).setVersion(7);
		start();
		assertEquals(7, SQLiteDatabase.openDatabase(db.getPath(), null, 0).getVersion());
	}

	public static class NoAssets extends MainActivity {
		@Override
		public AssetManager getAssets() {
			// An empty AssetManager makes every asset open fail.
			return new AssetManager();
		}
	}

	@Test
	public void failedCopyIsLoggedAndRedoneAtNextStart() throws Exception {
		assertLoaded(Robolectric.buildActivity(NoAssets.class).setup().get());
		// One log entry is expected for each of the three databases.
		assertEquals(3, ShadowLog.getLogsForTag("dan").size());
		// A normal start in the same test must then finish the copy that failed.
		startLoadsLaunchPageAndCopiesDatabases();
	}

	@Test
	public void rootMakesFolderRwxForAll() throws Exception {
		File dir = Files.createTempDirectory("db").toFile();
		start().root(dir.getPath());
		String mode = "";
		// The mode is polled up to 100 times, 20 ms apart (about 2 seconds), because the change
		// may finish after root returns.
		for (int i = 0; i < 100 && !mode.equals("rwxrwxrwx"); i++, Thread.sleep(20))
			mode = PosixFilePermissions.toString(Files.getPosixFilePermissions(dir.toPath()));
		assertEquals("rwxrwxrwx", mode);
	}
}
