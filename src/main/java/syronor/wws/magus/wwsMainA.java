package syronor.wws.magus;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import syronor.webview.test.syronorAdvPop;

/**
 * The game view. It holds what the start activities set and call: the screen's density, the
 * pause state, the price list, the ad, the language, the title music and the vibrator.
 */
public class wwsMainA extends View {
	public enum Language {
		JAPANESE, ENGLISH
	}

	int DPI;
	int KDDI;
	int pause_flg;
	// 1 once the price list has answered, even with an error
	int getPayPointList;
	// point and price of the first five item ids, in pairs
	int[] PayPointList = new int[10];
	syronorAdvPop adv;
	Language lang;
	MediaPlayer bgm;

	public wwsMainA(Context context) {
		super(context);
		// 端末の言語 日本語以外は英語
		lang = "ja".equals(context.getResources().getConfiguration().locale.getLanguage())
				? Language.JAPANESE : Language.ENGLISH;
	}

	/** タイトル曲を再生、一時停止中なら再開 */
	public void resumeSound() {
		if (bgm == null) {
			// null where the file can't be played: then there is no sound
			bgm = MediaPlayer.create(getContext(), R.raw.bgm_00_tittle);
			if (bgm == null)
				return;
			bgm.setLooping(true);
		}
		if (!bgm.isPlaying())
			bgm.start();
	}

	public void stopSound() {
		if (bgm != null && bgm.isPlaying())
			bgm.pause();
	}

	public void stopV() {
		((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}

	public void onDestroy() {
		if (bgm != null) {
			bgm.release();
			bgm = null;
		}
	}
}
