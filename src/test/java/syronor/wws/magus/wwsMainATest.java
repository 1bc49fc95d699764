/*
 * Tests wwsMainA as wwsStartA and wwsStartKMC drive it through launch, pause, stop, resume, window
 * focus and destroy under Robolectric. Tests loop over both start activities and check the view's
 * pause flag, its looping title music, the vibrator and the language. The media info provider set
 * before each test makes the title resource playable unless a test replaces it.
 */
package syronor.wws.magus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

/** The game view as both start activities run it. */
@RunWith(RobolectricTestRunner.class)
public class wwsMainATest {
	/**
	 * Both start activities are expected to handle the view alike, so most tests loop over this
	 * pair.
	 */
	private static final Class<?>[] STARTS = { wwsStartA.class, wwsStartKMC.class };

	@Before
	public void media() {
		// Gives every source a 1000 ms duration and no preparation delay, so MediaPlayer.create
		// returns a player for the title music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> launch(Class<?> start) {
		// a device gives the window focus once it is shown
		return Robolectric.buildActivity((Class<Activity>) start).setup().windowFocusChanged(true);
	}

	private static wwsMainA view(Activity activity) {
		return (wwsMainA) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void launchShowsTheGameViewWithItsMusic() {
		for (Class<?> start : STARTS) {
			wwsMainA main = view(launch(start).get());
			// The default test locale is not ja, so the language falls back to English.
			assertEquals(1, main.KDDI);
			assertEquals(0, main.pause_flg);
			assertTrue(main.bgm.isPlaying());
			assertTrue(main.bgm.isLooping());
			assertEquals(wwsMainA.Language.ENGLISH, main.lang);
		}
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseDeviceGivesJapanese() {
		assertEquals(wwsMainA.Language.JAPANESE, view(launch(wwsStartA.class).get()).lang);
	}

	@Test
	public void pauseAndStopSilenceMusicAndVibrator() {
		for (Class<?> start : STARTS) {
			ActivityController<Activity> controller = launch(start);
			wwsMainA main = view(controller.get());
			Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
			// Started for 5000 ms so the vibrator is still running when the pause arrives.
			vibrator.vibrate(5000);
			controller.pause();
			assertEquals(1, main.pause_flg);
			assertFalse(main.bgm.isPlaying());
			assertFalse(shadowOf(vibrator).isVibrating());

			// onStop does the same on its own, after a pause whose effects are undone here
			main.pause_flg = 0;
			// Restarts the player that the pause stopped, so the stop below has music to silence.
			main.resumeSound();
			vibrator.vibrate(5000);
			controller.stop();
			assertEquals(1, main.pause_flg);
			assertFalse(main.bgm.isPlaying());
			assertFalse(shadowOf(vibrator).isVibrating());
		}
	}

	@Test
	public void resumeWithFocusAndFocusGainedPlayAgain() {
		for (Class<?> start : STARTS) {
			ActivityController<Activity> controller = launch(start);
			wwsMainA main = view(controller.get());
			controller.pause();
			controller.resume();
			assertEquals(0, main.pause_flg);
			assertTrue(main.bgm.isPlaying());

			// Losing focus while paused makes resume leave pause_flg at 1 and the music off.
			// Regaining focus alone clears the flag and plays again.
			controller.pause();
			controller.windowFocusChanged(false);
			controller.resume();
			assertEquals(1, main.pause_flg);
			assertFalse(main.bgm.isPlaying());
			controller.windowFocusChanged(true);
			assertEquals(0, main.pause_flg);
			assertTrue(main.bgm.isPlaying());
		}
	}

	@Test
	public void noSoundWhereTheFileCannotBePlayed() {
		// Without media info, MediaPlayer.create returns null, so bgm stays null and stopSound
		// must cope with a null player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		ShadowMediaPlayer.resetStaticState();
		for (Class<?> start : STARTS) {
			wwsMainA main = view(launch(start).get());
			assertEquals(null, main.bgm);
			main.stopSound();
		}
	}

	@Test
	public void destroyReleasesThePlayerAndKillsTheProcess() {
		for (Class<?> start : STARTS) {
			// Clears the kill record from the previous loop pass, so wasKilled reflects only this
			// activity's destroy.
			ShadowProcess.reset();
			ActivityController<Activity> controller = launch(start);
			// Kept before destroy because onDestroy releases the player and sets bgm to null; the
			// END state shows the release happened.
			MediaPlayer player = view(controller.get()).bgm;
			controller.pause().stop().destroy();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		}
	}
}
