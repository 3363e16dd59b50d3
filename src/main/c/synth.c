/*
 * synth: the native MIDI synthesizer behind util/JNILibrary's ...JNISynth methods, built on
 * libfluidsynth and linked into the same library (gpparser) as the Guitar Pro reader.
 *
 * There is one settings object, one synthesizer and one MIDI file player for the whole process
 * (Java passes no handles). Java calls in from several threads at once: the UI thread (create,
 * reset, countdown clicks, unload), the game-loop thread (notes and controllers), the font-loader
 * thread (sound fonts), the audio writer thread (fluidWrite, in a tight loop) and the sample-MIDI
 * thread, so every call holds one mutex while it touches these objects. Nothing here calls back
 * into Java, and fluidsynth starts no threads of its own: it has no audio driver here, and the
 * MIDI file player is timed by the samples fluidWrite renders.
 *
 * Units as Java sends them:
 *   - sample rate (updateSettings 0): half the AudioTrack rate (11025 for 22050), so the synth
 *     renders at twice the value it is given, the rate of the AudioTrack that plays its output;
 *   - fluidWrite(audio, len): len shorts of interleaved 16-bit stereo, len / 2 frames;
 *   - pitch bend: 7 bits with 64 as the centre (MidiReceiver.reset sends 64), so it is scaled to
 *     fluidsynth's 14 bits (64 -> 8192);
 *   - keys, velocities, controller values and programs are 7-bit MIDI values; values outside
 *     0..127 (the countdown click can ask for more) are clamped.
 *
 * Return values: 0 (FLUID_OK) for success and -1 (FLUID_FAILED) for failure or a missing object;
 * the is*Null calls return 1 when the object is absent and 0 when it exists; loading a sound font
 * returns fluidsynth's font id, which starts at 1.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <fluidsynth.h>

/* Sample rate of AudioDriver's AudioTrack, used until Java sends one. */
#define SYNTH_DEFAULT_SAMPLE_RATE 22050.0
/* Shorts rendered per pass of fluidWrite into a local buffer before they are copied to Java. */
#define SYNTH_WRITE_CHUNK 1024

static pthread_mutex_t synth_lock = PTHREAD_MUTEX_INITIALIZER;
static fluid_settings_t *settings;
static fluid_synth_t *synth;
static fluid_player_t *player;

/* Limits a 7-bit MIDI value to 0..127. */
static int midi7(int value)
{
	return value < 0 ? 0 : (value > 127 ? 127 : value);
}

/* 0 for FLUID_OK, -1 for anything else. */
static int status(int fluid_result)
{
	return fluid_result == FLUID_OK ? 0 : -1;
}

/* Deletes the MIDI file player, if any. Called with the lock held. */
static void drop_player(void)
{
	if (player != NULL) {
		delete_fluid_player(player);
		player = NULL;
	}
}

/*
 * Plays a Standard MIDI File through a new player on the synthesizer (an earlier player is
 * dropped), playing it loop times (-1: forever). Returns at once: the player advances as fluidWrite
 * renders samples. -1 when the path is no MIDI file or there is no synthesizer.
 */
static int play_midi_file(JNIEnv *env, jstring jpath, int loop)
{
	const char *path;
	int ret = -1;

	if (jpath == NULL) {
		return -1;
	}
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	if (path == NULL) {
		return -1;
	}
	if (fluid_is_midifile(path)) {
		pthread_mutex_lock(&synth_lock);
		if (synth != NULL) {
			drop_player();
			player = new_fluid_player(synth);
			if (player != NULL && fluid_player_add(player, path) == FLUID_OK) {
				fluid_player_set_loop(player, loop);
				ret = status(fluid_player_play(player));
			}
		}
		pthread_mutex_unlock(&synth_lock);
	}
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return ret;
}

/* Sends a note on, or -1 without a synthesizer. */
static int note_on(int channel, int key, int velocity)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = status(fluid_synth_noteon(synth, channel, midi7(key), midi7(velocity)));
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* Sends a note off (fluidsynth has no release velocity), or -1 without a synthesizer. */
static int note_off(int channel, int key)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = status(fluid_synth_noteoff(synth, channel, midi7(key)));
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_isSynthNullJNISynth(JNIEnv *env, jclass cls)
{
	int ret;

	pthread_mutex_lock(&synth_lock);
	ret = synth == NULL;
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_isSettingsNullJNISynth(JNIEnv *env, jclass cls)
{
	int ret;

	pthread_mutex_lock(&synth_lock);
	ret = settings == NULL;
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_isPlayerNullJNISynth(JNIEnv *env, jclass cls)
{
	int ret;

	pthread_mutex_lock(&synth_lock);
	ret = player == NULL;
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* Creates the settings, at the AudioTrack's sample rate until updateSettings changes it. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_createSettingsJNISynth(JNIEnv *env, jclass cls)
{
	int ret = 0;

	pthread_mutex_lock(&synth_lock);
	if (settings == NULL) {
		settings = new_fluid_settings();
		if (settings == NULL) {
			ret = -1;
		} else {
			fluid_settings_setnum(settings, "synth.sample-rate", SYNTH_DEFAULT_SAMPLE_RATE);
		}
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* Creates the synthesizer from the settings; -1 when there are no settings. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_createSynthJNISynth(JNIEnv *env, jclass cls)
{
	int ret = 0;

	pthread_mutex_lock(&synth_lock);
	if (synth == NULL) {
		synth = settings != NULL ? new_fluid_synth(settings) : NULL;
		ret = synth != NULL ? 0 : -1;
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* Creates an empty MIDI file player; -1 when there is no synthesizer. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_createPlayerJNISynth(JNIEnv *env, jclass cls)
{
	int ret = 0;

	pthread_mutex_lock(&synth_lock);
	if (player == NULL) {
		player = synth != NULL ? new_fluid_player(synth) : NULL;
		ret = player != NULL ? 0 : -1;
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_deletePlayerJNISynth(JNIEnv *env, jclass cls)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (player != NULL) {
		drop_player();
		ret = 0;
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* Deletes the synthesizer with its sound fonts and voices, and the player that drives it. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_deleteSynthJNISynth(JNIEnv *env, jclass cls)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		drop_player();
		delete_fluid_synth(synth);
		synth = NULL;
		ret = 0;
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* Deletes the settings; -1 while a synthesizer still uses them. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_deleteSettingsJNISynth(JNIEnv *env, jclass cls)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (settings != NULL && synth == NULL) {
		delete_fluid_settings(settings);
		settings = NULL;
		ret = 0;
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* Silences every voice at once, without the release phase. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_clearJNISynth(JNIEnv *env, jclass cls)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = status(fluid_synth_all_sounds_off(synth, -1));
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/*
 * Stores one setting for the synthesizer created next (MidiSynth sends them before createSynth):
 * 0 sample rate (half the output rate, see above), 1 reverb on/off, 2 chorus on/off, 3 polyphony,
 * 4 audio periods, 5 audio period size. -1 for another what, a value out of range or no settings.
 */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_updateSettingsJNISynth(JNIEnv *env, jclass cls,
		jint what, jint value)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (settings != NULL) {
		switch (what) {
		case 0:
			ret = status(fluid_settings_setnum(settings, "synth.sample-rate", 2.0 * value));
			break;
		case 1:
			ret = status(fluid_settings_setint(settings, "synth.reverb.active", value != 0));
			break;
		case 2:
			ret = status(fluid_settings_setint(settings, "synth.chorus.active", value != 0));
			break;
		case 3:
			ret = status(fluid_settings_setint(settings, "synth.polyphony", value));
			break;
		case 4:
			ret = status(fluid_settings_setint(settings, "audio.periods", value));
			break;
		case 5:
			ret = status(fluid_settings_setint(settings, "audio.period-size", value));
			break;
		}
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/*
 * Loads a SoundFont 2 file on top of the fonts already loaded (its presets win) and returns its
 * id (1, 2, ...); -1 for a null path, a file that is not a sound font or no synthesizer.
 */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_loadFontFromFontPathJNISynth(JNIEnv *env, jclass cls,
		jstring jpath)
{
	const char *path;
	int ret = -1;

	if (jpath == NULL) {
		return -1;
	}
	path = (*env)->GetStringUTFChars(env, jpath, NULL);
	if (path == NULL) {
		return -1;
	}
	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = fluid_synth_sfload(synth, path, 1);
		if (ret < 0) {
			ret = -1;
		}
	}
	pthread_mutex_unlock(&synth_lock);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return ret;
}

/* Unloads the font with this id; 0 when done, -1 for an unknown id or no synthesizer. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_unloadFontJNISynth(JNIEnv *env, jclass cls, jint id)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = status(fluid_synth_sfunload(synth, id, 1));
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* A font built into the library, chosen by number: this library has none, so always -1. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_loadFontJNISynth(JNIEnv *env, jclass cls, jint drawable)
{
	return -1;
}

/* A MIDI file built into the library, chosen by number: this library has none, so always -1. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_playMidiJNISynth(JNIEnv *env, jclass cls, jint midiIndex)
{
	return -1;
}

/* Plays the MIDI file at the path loopCount times (-1: forever). */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_playMidiFileJNISynth(JNIEnv *env, jclass cls,
		jstring path, jint loopCount)
{
	return play_midi_file(env, path, loopCount);
}

/* Plays the MIDI file at the path once. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_playMidiAtLocationJNISynth(JNIEnv *env, jclass cls,
		jstring path)
{
	return play_midi_file(env, path, 1);
}

/* Stops the MIDI file player and ends the notes it left on; -1 when there is no player. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_stopMidiJNISynth(JNIEnv *env, jclass cls)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (player != NULL) {
		ret = status(fluid_player_stop(player));
		fluid_synth_all_notes_off(synth, -1);
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/*
 * Renders len / 2 frames of interleaved 16-bit stereo into audio (at most its length); without a
 * synthesizer the frames are silence and the result is -1.
 */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_fluidWriteJNISynth(JNIEnv *env, jclass cls,
		jshortArray audio, jint len)
{
	short chunk[SYNTH_WRITE_CHUNK];
	int total;
	int done;
	int ret = 0;

	if (audio == NULL) {
		return -1;
	}
	total = (*env)->GetArrayLength(env, audio);
	if (len < total) {
		total = len < 0 ? 0 : len;
	}
	total -= total % 2;
	for (done = 0; done < total; done += SYNTH_WRITE_CHUNK) {
		int n = total - done < SYNTH_WRITE_CHUNK ? total - done : SYNTH_WRITE_CHUNK;

		pthread_mutex_lock(&synth_lock);
		if (synth == NULL || fluid_synth_write_s16(synth, n / 2, chunk, 0, 2, chunk, 1, 2) != FLUID_OK) {
			memset(chunk, 0, n * sizeof(short));
			ret = -1;
		}
		pthread_mutex_unlock(&synth_lock);
		(*env)->SetShortArrayRegion(env, audio, done, n, chunk);
	}
	return ret;
}

/* The test note of the synth test screen: middle C on channel 0. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_noteOnJNISynth(JNIEnv *env, jclass cls)
{
	return note_on(0, 60, 100);
}

JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_noteOffJNISynth(JNIEnv *env, jclass cls)
{
	return note_off(0, 60);
}

/* Sets every channel back to its default program. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_programResetJNISynth(JNIEnv *env, jclass cls)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = status(fluid_synth_program_reset(synth));
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* MIDI system reset: all notes off, controllers, programs and pitch bends back to defaults. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_systemResetJNISynth(JNIEnv *env, jclass cls)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = status(fluid_synth_system_reset(synth));
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* A velocity of 0 ends the note, as in MIDI. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_playNoteOnJNISynth(JNIEnv *env, jclass cls,
		jint channel, jint key, jint velocity)
{
	return note_on(channel, key, velocity);
}

JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_playNoteOffJNISynth(JNIEnv *env, jclass cls,
		jint channel, jint key, jint velocity)
{
	return note_off(channel, key);
}

JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_controlChangeJNISynth(JNIEnv *env, jclass cls,
		jint channel, jint control, jint value)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = status(fluid_synth_cc(synth, channel, control, midi7(value)));
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

/* value: 0..127 with 64 as no bend, scaled to fluidsynth's 0..16383 with 8192 as no bend. */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_pitchBendJNISynth(JNIEnv *env, jclass cls,
		jint channel, jint value)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = status(fluid_synth_pitch_bend(synth, channel, midi7(value) << 7));
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_programChangeJNISynth(JNIEnv *env, jclass cls,
		jint channel, jint program_num)
{
	int ret = -1;

	pthread_mutex_lock(&synth_lock);
	if (synth != NULL) {
		ret = status(fluid_synth_program_change(synth, channel, midi7(program_num)));
	}
	pthread_mutex_unlock(&synth_lock);
	return ret;
}
