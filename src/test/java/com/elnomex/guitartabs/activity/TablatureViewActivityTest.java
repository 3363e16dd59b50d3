package com.elnomex.guitartabs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.renderer.BasicRenderer;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.view.MeasureView;
import com.elnomex.guitartabs.view.MusicalScoreView;
import com.elnomex.guitartabs.vo.GpSongVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening a tab from its info screen on a phone: TablatureViewActivity parses the sample and
 * shows its measures as tablature, or as a score when the score is on. Screens are saved to
 * target/tablature.png and target/tablature-score.png.
 */
@RunWith(RobolectricTestRunner.class)
public class TablatureViewActivityTest {

	/** Idles the main looper until the song is parsed and its measures are laid out (at most 20 s). */
	static void settleUntilDrawn(TablatureViewActivity activity) throws InterruptedException {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.scrollview_content);
		for (int i = 0; i < 400 && content.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		TabBrowserActivityTest.settle();
	}

	/** Counts the children of the scroll content that are of the given class. */
	static int count(TablatureViewActivity activity, Class<?> cls) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.scrollview_content);
		int n = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (cls.isInstance(content.getChildAt(i))) {
				n++;
			}
		}
		return n;
	}

	/** Draws the activity's window into target/NAME.png. */
	static void screenshot(TablatureViewActivity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void playOnTabInfoOpensTheTabAndShowsItsTablatureAndScore() throws Exception {
		TabBrowserActivity browser = TabBrowserActivityTest.start();
		shadowOf(browser.getListView()).performItemClick(3); // Simple Scale
		Intent infoIntent = shadowOf(browser).getNextStartedActivity();
		TabSongInfoActivity info = Robolectric.buildActivity(TabSongInfoActivity.class, infoIntent).setup().get();
		TabBrowserActivityTest.settle();

		info.findViewById(R.id.toggle_play_button).performClick();
		Intent tabIntent = shadowOf(info).getNextStartedActivity();
		assertEquals(TablatureViewActivity.class.getName(), tabIntent.getComponent().getClassName());
		TablatureViewActivity tab = Robolectric.buildActivity(TablatureViewActivity.class, tabIntent).setup().get();
		settleUntilDrawn(tab);
		screenshot(tab, "tablature");

		GpSongVo song = ((GuitarTabsApp) tab.getApplication()).getGpSong();
		assertNotNull(song);
		// The sample: one guitar track, four measures, starting with C on the A string (fret 3).
		assertEquals(1, song.getTracksCount());
		assertEquals(4, song.getMeasuresCount());
		assertEquals(3, song.getMeasureTrackPairs().get(0).get(0).getBeats().get(0).getNotes().get(0).getFretNumber());
		assertEquals("Simple Scale", ((TextView) tab.findViewById(R.id.tablature_title)).getText().toString());
		assertEquals(4, count(tab, MeasureView.class));
		assertTrue(tab.findViewById(R.id.scrollview_content).getWidth() > 0);

		// With the score on (the settings screen stores this), the same tab opens as a score.
		tab.getSharedPreferences("GTAPrefFile", Context.MODE_PRIVATE).edit().putBoolean("musicalScoreOn", true).commit();
		TablatureViewActivity score = Robolectric.buildActivity(TablatureViewActivity.class, tabIntent).setup().get();
		settleUntilDrawn(score);
		screenshot(score, "tablature-score");
		assertEquals(4, count(score, MusicalScoreView.class));

		// A tab whose file was cut short cannot be read: its screen closes instead of crashing.
		File file = new File(tab.getFilesDir(), "simple-scale.gp5");
		Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), 100));
		((GuitarTabsApp) tab.getApplication()).setPreviousTabID(-1);
		TablatureViewActivity broken = Robolectric.buildActivity(TablatureViewActivity.class, tabIntent).setup().get();
		TabBrowserActivityTest.settle();
		assertTrue(broken.isFinishing());
	}

	@Test
	public void theStaffHasARowForTheLowestNoteSoItIsNotDrawnAStepTooHigh() {
		// Simple Scale spans G5 (position -1) down to C4 (position 10, one ledger line below).
		int[] rows = BasicRenderer.getInstance().drawStaff(null, 0, null, Configuration.ORIENTATION_PORTRAIT,
				-1, 10, false, Constants.WINDOW_HVGA, false, false, false, 0, 0);
		assertEquals(12, rows.length);
		assertTrue(rows[11] > rows[10]);
	}
}
