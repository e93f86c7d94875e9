/*
 * Stand-in for the SIP engine org.fenvavia.ngn, which is outside code that no registry serves. It
 * keeps the one engine and its sound service; the tones are logged, not played.
 */
package org.fenvavia.ngn;

import android.util.Log;

public class NgnEngine {
	private static final NgnEngine sInstance = new NgnEngine();
	private final SoundService mSoundService = new SoundService();

	public static NgnEngine getInstance() {
		return sInstance;
	}

	public SoundService getSoundService() {
		return mSoundService;
	}

	public static class SoundService {
		private static final String TAG = SoundService.class.getSimpleName();
		public void startRingBackTone() {
			Log.i(TAG, "ringback tone on");
		}

		public void stopRingBackTone() {
			Log.i(TAG, "ringback tone off");
		}

		public void stopRingTone() {
			Log.i(TAG, "ring tone off");
		}
	}
}
