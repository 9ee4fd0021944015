/*
 * Robolectric tests for the scrolling game screen. Setup launches the activity and makes an
 * offscreen canvas the size of its screen fields. Helpers play one frame by idling the main looper
 * and drawing the content view, walk the hunter to just before his shot, send taps, and read a
 * player's shadow state. Tests cover the window and first frames, hits that cost the deer lives,
 * the fifth hit opening game_over with the score, taps that do or do not score, and the sounds and
 * bitmaps across pause, resume and destroy.
 */
package com.obdezo.ohdeer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	ActivityController<main> controller;
	main game;
	Canvas screen;

	@Before
	public void start() {
		// The host's media player knows the placeholder sounds: each lasts 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		// The canvas below reads screenWidth and screenHeight, so they must already be set once
		// setup() has reached resume.
		controller = Robolectric.buildActivity(main.class).setup();
		game = controller.get();
		screen = new Canvas(Bitmap.createBitmap(game.screenWidth, game.screenHeight,
				Bitmap.Config.ARGB_8888));
	}

	View content() {
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** One frame as the renderer plays it: the loop's 33 ms pass, then the content view draws. */
	void frame() {
		// One millisecond past the 33 ms pass, so the pass is due before idling ends.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(34));
		content().draw(screen);
	}

	/** Walks the hunter up to the frame before his bullet first moves. */
	void walkToShot() {
		// The hunter moves 7 px a frame, so the loop stops once the next step would put him past
		// screenWidth - enemyDistCovered + 100.
		while (game.enemyX - 7 >= game.screenWidth - game.enemyDistCovered + 100) {
			frame();
		}
	}

	void tap(int x, int y) {
		// Down time, event time and meta state are all 0; dispatching through the activity reaches
		// the game's touch handling.
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	State state(MediaPlayer player) {
		return shadowOf(player).getState();
	}

	@Test
	public void startShowsTheScrollingGame() {
		Intent launch = game.getPackageManager().getLaunchIntentForPackage("com.obdezo.ohdeer");
		assertEquals(main.class.getName(), launch.getComponent().getClassName());
		assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((game.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(content() instanceof main.ballView);
		for (Bitmap deer : game.deer) {
			assertFalse(deer.isRecycled());
		}
		assertEquals(game.newWidth, game.clouds.getWidth());
		assertEquals(game.screenHeight, game.mountains.getHeight());
		assertEquals(game.newWidth, game.grass.getWidth());
		assertTrue(game.bgMusic.isPlaying() && game.bgMusic.isLooping());

		View first = content();
		frame();
		frame();
		// After two frames the content child is no longer the view first found.
		assertNotEquals(first, content());
		// Per-frame steps, traced over two frames: hunter 7 px, clouds 3, mountains 2, grass 6,
		// and the deer frame goes up by 1 from 0.
		assertEquals(game.screenWidth - 14, game.enemyX);
		assertEquals(-6, game.cloudsX);
		assertEquals(-4, game.mountainsX);
		assertEquals(-12, game.grassX);
		assertEquals(2, game.deerFrame);
		for (int i = 0; i < 17; i++) {
			frame();
		}
		// After 19 frames the deer frame index is back at 1 rather than growing without bound.
		assertEquals(1, game.deerFrame);
	}

	@Test
	public void theHunterShootsTheDeerOnceAWalk() {
		walkToShot();
		int start = game.buletX;
		assertEquals(State.PREPARED, state(game.shot));
		frame();
		// The bullet moves 60 px left on the first frame after walkToShot.
		assertEquals(start - 60, game.buletX);
		assertTrue(game.shot.isPlaying());
		// The hit lands once buletX reaches deerWidth - 50; until then the deer keeps all 5 lives.
		while (game.buletX > game.deerWidth - 50) {
			assertEquals(5, game.deerLife);
			frame();
		}
		assertEquals(4, game.deerLife);
		assertTrue(game.killDeer.isPlaying());
		// Leaving PREPARED shows the shell sound has been started.
		assertNotEquals(State.PREPARED, state(game.shell));

		// The rest of this walk costs no more lives; the next walk's shot costs one.
		while (game.enemyX != game.screenWidth) {
			frame();
		}
		assertEquals(4, game.deerLife);
		walkToShot();
		do {
			frame();
		} while (game.buletX > game.deerWidth - 50);
		assertEquals(3, game.deerLife);
		// Three lives left, so no next activity has started.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void theFifthHitEndsTheGameWithTheScore() {
		// With one life the next hit ends the game; the points are set directly so the extra can
		// be checked.
		game.deerLife = 1;
		game.points = 30;
		walkToShot();
		do {
			frame();
		} while (game.buletX > game.deerWidth - 50);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(game_over.class.getName(), next.getComponent().getClassName());
		// The -1 default would show up if the extra were missing.
		assertEquals(30, next.getLongExtra("points", -1));
		assertTrue(game.isFinishing());
	}

	@Test
	public void tappingTheHunterBeforeHeFiresScores() {
		walkToShot();
		// Taps the centre of the hunter, who stands at the bottom of the screen at killX.
		tap(game.killX + game.enemyWidth / 2, game.screenHeight - game.enemyHeight / 2);
		assertEquals(10, game.points);
		assertEquals("Hurrey!!!", ShadowToast.getTextOfLatestToast());
		assertTrue(game.cheerful.isPlaying());
		frame();
		// A scoring tap sends the hunter back to screenWidth before he fires, so no life is lost.
		assertEquals(game.screenWidth, game.enemyX);
		assertEquals(5, game.deerLife);
	}

	@Test
	public void tapsOutsideTheKillZoneOrAfterTheShotScoreNothing() {
		walkToShot();
		// Taps 5 px above the hunter, then 5 px to his right, then on the deer, and last on his
		// centre after the shot frame.
		tap(game.killX + game.enemyWidth / 2, game.screenHeight - game.enemyHeight - 5);
		tap(game.killX + game.enemyWidth + 5, game.screenHeight - 5);
		tap(game.deerWidth / 2, game.screenHeight - 5);
		frame();
		tap(game.killX + game.enemyWidth / 2, game.screenHeight - game.enemyHeight / 2);
		assertEquals(0, game.points);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(State.PREPARED, state(game.cheerful));
	}

	@Test
	public void leavingStopsTheSoundsReturningPlaysThemAndClosingFreesAll() {
		MediaPlayer[] players = { game.bgMusic, game.shot, game.shell, game.killDeer,
				game.cheerful };
		for (MediaPlayer player : players) {
			// As on a device, a player started in the wrong state fails instead of playing.
			shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		}
		controller.pause();
		for (MediaPlayer player : players) {
			assertFalse(player.isPlaying());
		}
		controller.resume();
		assertTrue(game.bgMusic.isPlaying());
		walkToShot();
		// Under EMULATE, starting a player in the wrong state fails, so playing here shows that
		// pause and resume left the shot sound startable.
		frame();
		assertTrue(game.shot.isPlaying());

		controller.pause().stop().destroy();
		for (MediaPlayer player : players) {
			// END means each player has been released.
			assertEquals(State.END, state(player));
		}
		// No redraw message is still queued on the handler after destroy.
		assertFalse(game.mRedrawHandler.hasMessages(0));
		assertTrue(game.clouds.isRecycled() && game.mountains.isRecycled()
				&& game.grass.isRecycled() && game.ball.isRecycled());
		for (Bitmap deer : game.deer) {
			assertTrue(deer.isRecycled());
		}
	}
}
