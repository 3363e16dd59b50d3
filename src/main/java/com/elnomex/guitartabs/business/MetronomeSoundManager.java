package com.elnomex.guitartabs.business;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.elnomex.guitartabs.vo.GuitarTabsApp;

/**
 * Wraps a one-stream SoundPool holding a single metronome click. initSounds must run before either
 * play method.
 */
public class MetronomeSoundManager {
	public static float RATE = 1.5f;
	public static int MAX_STREAMS = 1;

	private SoundPool soundPool;
	private int soundId;
	private AudioManager audioManager;
	private float streamVolume;
	private GuitarTabsApp context;

	/**
	 * Initializes the sound pool and loads the metronome sound
	 *
	 * @param app
	 * @param soundResource
	 */

	public void initSounds(GuitarTabsApp app, int soundResource) {
		// create new SoundPool
		soundPool = new SoundPool(MetronomeSoundManager.MAX_STREAMS,
				AudioManager.STREAM_MUSIC, 0);
		// SoundPool loads asynchronously, so a play call made before loading finishes plays
		// nothing.
		soundId = soundPool.load(app, soundResource, 1);
		audioManager = (AudioManager) app
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		context = app;
	}

	/**
	 * Plays the metronome sound once
	 */
	public void playSound() {
		updateVolume();
		// Loop 0 plays the click once. Rate 1.5 plays it one and a half times faster than the
		// recording.
		soundPool.play(soundId, streamVolume, streamVolume, 1, 0,
				MetronomeSoundManager.RATE);
	}

	public void playLoopedSound() {
		updateVolume();
		// Loop -1 repeats the click until the stream is stopped.
		soundPool.play(soundId, streamVolume, streamVolume, 1, -1,
				MetronomeSoundManager.RATE);
	}

	private void updateVolume() {
		streamVolume = 1;
	}

	/**
	 * Release the resources used by the sound pool
	 */
	public void release() {

		if (soundPool != null) {
			soundPool.release();
			// After release the play methods need initSounds again, because soundPool is null.
			soundPool = null;
		}
	}
}
