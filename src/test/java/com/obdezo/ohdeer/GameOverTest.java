/*
 * Robolectric tests for the game-over screen. Setup seeds a stored best of 50 under "pointsSP"
 * before each launch. Each test then opens the screen with a "points" extra and checks the shown
 * score and best, whether the stored best changes, what the two image buttons do, and that the
 * music stops on pause.
 */
package com.obdezo.ohdeer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	SharedPreferences preferences;

	@Before
	public void storeBest() {
		// Gives every media source a 100 ms length and no preparation delay, so the screen's
		// player can be set up and started under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		preferences = PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the best is stored before any activity reads it; 50 lies
		// between the scores 30 and 70 used below, so one test beats it and the others do not.
		preferences.edit().putLong("pointsSP", 50).commit();
	}

	/**
	 * setup() drives the activity through create, start and resume. The controller is returned so
	 * a test can push later lifecycle steps such as pause.
	 */
	ActivityController<game_over> finish(long points) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), game_over.class);
		intent.putExtra("points", points);
		return Robolectric.buildActivity(game_over.class, intent).setup();
	}

	/**
	 * Throws ClassCastException if the id does not belong to a TextView.
	 */
	String text(game_over screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheScoreAndTheEarlierBestAndStoresANewBest() {
		game_over screen = finish(70).get();
		assertEquals("70", text(screen, R.id.textView1));
		// The earlier best is shown, even though the next line finds 70 already stored.
		assertEquals(" / 50", text(screen, R.id.textView3));
		assertEquals(70, preferences.getLong("pointsSP", 0));
		assertTrue(screen.mp.isPlaying());
	}

	@Test
	public void aLowerScoreKeepsTheBest() {
		game_over screen = finish(30).get();
		assertEquals("30", text(screen, R.id.textView1));
		assertEquals(" / 50", text(screen, R.id.textView3));
		assertEquals(50, preferences.getLong("pointsSP", 0));
	}

	@Test
	public void restartStartsTheGameAgain() {
		game_over screen = finish(30).get();
		// performClick returns true only when a click listener is attached, so this also checks
		// that the image is wired.
		assertTrue(screen.findViewById(R.id.imageView2).performClick());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(main.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exitClosesTheScreen() {
		game_over screen = finish(30).get();
		assertTrue(screen.findViewById(R.id.imageView3).performClick());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pausingStopsTheMusic() {
		ActivityController<game_over> controller = finish(30);
		controller.pause();
		// Pausing must stop the player that the first test finds playing after setup.
		assertFalse(controller.get().mp.isPlaying());
	}
}
