/*
 * Provides a test screen whose buttons drive a native synthesizer through JNILibrary and the
 * SoundEngine singleton. onCreate binds the views and calls prepareUI2, which installs the
 * listeners. Create initializes SoundEngine and loads its default font, clear unloads it, play and
 * stop run a sample MIDI file, and three buttons pick which sample file plays. prepareUI wires the
 * same views to direct JNILibrary calls instead: it builds settings, synth and font, streams
 * rendered samples into an AudioTrack, loops note on/off, and runs a timed loop that posts events
 * to a Handler. The background threads and the click handlers share plain fields such as
 * continuePlaying, continuePlayingNoteOnNoteOff, running, track and sampleBuffer.
 */
package com.elnomex.guitartabs.activity;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.business.SoundEngine;
import com.elnomex.guitartabs.util.Constants;
import com.elnomex.guitartabs.util.DeviceUtil;
import com.elnomex.guitartabs.util.JNILibrary;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings(value = { "unused", "static-access" })
public class JNIFluidsynthActivity extends Activity {

    // Application object cast from getApplicationContext; handed to SoundEngine in onCreate and
    // read for the full-version check and the screen resolution.
    private GuitarTabsApp appContext;

    // Stays -1 until onCreate, then 1 for the full version and 2 otherwise; passed to the native
    // MIDI playback and font-loading calls.
    private int version = -1;

    // Button Declaration
    Button createSynth;
    Button clearSynth;
    Button playNoteButton;
    Button playMidiButton;
    Button stopMidiButton;

    TextView message;

    Button playShortButton;
    Button stopShortButton;
    Button runNoteThread;
    Button stopNoteThread;

    Thread trackThread;
    Thread synthWriteThread;
    Thread thread2;

    boolean useSampleNotes = true;

    // object
    AudioTrack track;
    short[] sampleBuffer;

    // flags and int
    boolean enableDebug = true;

    // Quality presets selected by useQuality and applied in updateSettings; QTY_DEFAULT skips the
    // preset and leaves the update flags and values as they are.
    final int QTY_DEFAULT = 0;
    final int QTY_LOW = 1;
    final int QTY_MEDIUM = 2;
    final int QTY_HIGH = 3;
    int useQuality = QTY_LOW;

    // Each true update flag makes updateSettings send its value to the native side; choosing any
    // preset other than default sets all six to true.
    boolean updateSampleRate = true;
    boolean updateReverb = true;
    boolean enableReverb = false;
    boolean updateChorus = true;
    boolean enableChorus = false;

    boolean updatePolyphony = false;
    boolean updatePeriods = false;
    boolean updatePeriodSize = false;

    // Loop condition for the AudioTrack writer thread; the writer sets it true after its join, and
    // the stop button clears it.
    boolean continuePlaying;

    // Loop condition for the note threads stored in thread2; the loop exits only after finishing
    // its current on/off cycle.
    boolean continuePlayingNoteOnNoteOff;
    // ctr2 counts note cycles and is reset by the note stop button, and ctr1 is reset by the
    // AudioTrack stop button; all three are printed in the note log.
    int ctr = 0;
    int ctr1 = 0;
    int ctr2 = 0;
    // Length in shorts of sampleBuffer, rendered and written in one pass; in 16-bit stereo, 8192
    // shorts are 4096 frames or 16384 bytes.
    int size = 8192;
    int notifyPos = 4 * 1024;

    // Starting values for the polyphony and period settings; a preset in updateSettings overwrites
    // them.
    int valPolyphony = 64;
    int valPeriods = 2;
    int valPeriodSize = 256;

    // Must equal the length of notes and notesStr (22), because keyItr wraps back to 0 when it
    // reaches this value.
    int notesLength = 22;
    int velocity = 100;
    int channel = 0;
    int keyItr = 0;

    // three octaves of the C major scale
    int notes[] = new int[] { 48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67,
            69, 71, 72, 74, 76, 77, 79, 81, 83, 84 };
    // Labels parallel to notes by index, e.g. 48 is "c0", 60 is "c", 72 is "c1" and 84 is "c2".
    String notesStr[] = { "c0", "d0", "e0", "f0", "g0", "a0", "b0", "c", "d",
            "e", "f", "g", "a", "b", "c1", "d1", "e1", "f1", "g1", "a1", "b1",
            "c2" };

    // Settings Keys
    int SET_SRATE = 0;
    // Numeric keys passed as the first argument of updateSettingsJNISynth; the string labels below
    // appear only in status text.
    int SET_REVERB = 1;
    int SET_CHORUS = 2;
    int SET_POLY = 3;
    int SET_PERIODS = 4;
    int SET_PERIOD_SIZE = 5;

    // jni settings labels
    String SRATE = "synth.sample-rate";
    String REVERB = "synth.reverb.active";
    String CHORUS = "synth.chorus.active";
    String POLY = "synth.polyphony";
    String PERIODS = "audio.periods";
    String PERIOD_SIZE = "audio.period-size";

    // java settings labels
    int streamType = AudioManager.STREAM_MUSIC;
    // 22050 Hz is used both for the native sample-rate setting and for the AudioTrack; all three
    // presets keep this value.
    int sampleFreq = 22050;
    int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // Evaluated once at field initialization with 22050 Hz, so later changes to sampleFreq do not
    // resize the buffer; it is eight times the platform minimum.
    int bufferSize = AudioTrack.getMinBufferSize(sampleFreq, channelConfig,
            audioFormat) * 8;
    int streamMode = AudioTrack.MODE_STREAM;

    // Font id from the native loader; values of 0 or less mean no font is loaded, which lets
    // createFluidsynthInstance load one and clearFluidsynthInstance skip unloading.
    int retFontID = -1;

    // Thread variables
    Thread gameLoopThread;
    Button stopGameLoopButton;
    Button startGameLoopButton;
    // Loop condition for gameLoopThread; the start button needs initGameLoop to have built the
    // thread first, and a Thread can be started only once.
    boolean running = false;

    ////////////////////////////////////////////////////////////////////////////////////////
    // INITIALIZE
    ///////////////////////////////////////////////////////////////////////////////////////

    Thread playSampleMidiThread;

    // SoundEngine receives the application context before any listener can use it; prepareUI2 then
    // disables the play, stop and selection buttons until create is pressed.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (GuitarTabsApp) getApplicationContext();
        SoundEngine.getInstance().setAppContext(appContext);

        version = appContext.isFullVersion() ? 1 : 2;

        setContentView(R.layout.jni_fluidsynth);

        message = (TextView) findViewById(R.id.msgFluidsynth);

        createSynth = (Button) findViewById(R.id.createFluidsynth);
        clearSynth = (Button) findViewById(R.id.clearFluidsynth);

        playNoteButton = (Button) findViewById(R.id.playNoteButton);
        playShortButton = (Button) findViewById(R.id.playButtonShort);
        stopShortButton = (Button) findViewById(R.id.stopButtonShort);

        runNoteThread = (Button) findViewById(R.id.runNoteThreadButton);
        stopNoteThread = (Button) findViewById(R.id.stopNoteThreadButton);

        playMidiButton = (Button) findViewById(R.id.playMidiButton);
        stopMidiButton = (Button) findViewById(R.id.stopMidiButton);

        startGameLoopButton = (Button) findViewById(R.id.startGameLoopButton);
        stopGameLoopButton = (Button) findViewById(R.id.stopGameLoopButton);

        prepareUI2();
    }

    // UI Methods
    public void prepareUI() {
        // Each listener is attached only when findViewById returned a view for that id.
        if (createSynth != null) {
            createSynth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createFluidsynthInstance();
                }
            });
        }

        if (clearSynth != null) {
            clearSynth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFluidsynthInstance();
                }
            });
        }

        if (playNoteButton != null) {
            playNoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The note is held for one second on the thread that delivers the click, then
                    // released.
                    JNILibrary.noteOnJNISynth();
                    addSleep(1000);
                    JNILibrary.noteOffJNISynth();
                }
            });
        }

        if (runNoteThread != null) {
            runNoteThread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // useSampleNotes defaults to true, so this button plays the scale loop;
                    // otherwise it repeats the fixed native note.
                    if (useSampleNotes) {
                        playNoteOnNoteOffThread();
                    } else {
                        createNoteOnNoteOffThread();
                    }
                    showStatus("Run Thread for Note ON | OFF");
                }
            });
        }
        if (stopNoteThread != null) {
            stopNoteThread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag lets the note thread exit after its current cycle; setting
                    // thread2 to null does not stop a thread that is already running.
                    ctr2 = 0;
                    continuePlayingNoteOnNoteOff = false;
                    thread2 = null;
                    showStatus("Stop Thread for Note ON | OFF");
                }
            });
        }

        if (playShortButton != null) {
            playShortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: createThread captures the trackThread that initAudioSynth has
                    // just started, so it can wait for the AudioTrack to exist.
                    initAudioSynth();
                    createThread();
                    showStatus("Run Thread for AudioTrack");
                }
            });
        }

        if (stopShortButton != null) {
            stopShortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The track is stopped before the writer's flag is cleared, so the writer ends
                    // after at most one more render-and-write pass.
                    track.stop();
                    continuePlaying = false;
                    synthWriteThread = null;
                    ctr1 = 0;
                    showStatus("Stop Thread for AudioTrack");
                }
            });
        }

        if (playMidiButton != null) {
            playMidiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new thread is created for each click, so the native playback call runs off
                    // the click thread.
                    playSampleMidiThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            JNILibrary.playMidiJNISynth(version);
                        }
                    });
                    playSampleMidiThread.start();
                }
            });
        }
        if (stopMidiButton != null) {
            stopMidiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The native player is stopped first; the interrupt only affects the Java
                    // thread if it is still waiting.
                    JNILibrary.stopMidiJNISynth();
                    if (playSampleMidiThread != null) {
                        playSampleMidiThread.interrupt();
                    }
                }
            });
        }

        if (startGameLoopButton != null) {
            startGameLoopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    running = true;
                    // Starts the thread built by initGameLoop; running must already be true, or
                    // the loop exits at once.
                    gameLoopThread.start();
                }
            });
        }

        if (stopGameLoopButton != null) {
            stopGameLoopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    running = false;
                }
            });
        }

    }

    // Game loop timing
    private static final int FRAME_PERIOD = 33;// Desired FPS = 30
    // FRAME_PERIOD of 33 ms gives roughly 1000 / 30 frames per second; MAX_FRAME_SKIPS caps how
    // many periods the catch-up loop counts.
    private static final int MAX_FPS = 30;
    private static final int MAX_FRAME_SKIPS = 5; // The maximum number of
    // frames which can be skipped in order to catch up

    public void initGameLoop() {
        // Builds the loop thread but does not start it; the start button does that.
        gameLoopThread = new Thread(new Runnable() {

            @Override
            public void run() {

                long beginTime; // The time when the cycle begun
                long timeDiff; // The time it took for the cycle to execute

                // Elapsed milliseconds since the loop began, updated at the end of each frame; it
                // sets the end of the next event window.
                long timeDiffSinceFirstRun = 0;
                long loopStartTime = System.currentTimeMillis();

                int sleepTime; // ms to sleep (<0 if we're behind)
                int framesSkipped; // Number of frames being skipped

                long processStart = 0;

                long endTime = System.currentTimeMillis();

                while (running) {

                    beginTime = System.currentTimeMillis();
                    framesSkipped = 0; // Resetting the frames skipped

                    // The window is (processStart, processEnd) with strict bounds. In the first
                    // frame it is (0, 33). After about 33 ms it becomes (33, 66), which picks up
                    // EVENT 1 at 60. A key exactly equal to a window boundary falls into neither
                    // window.
                    long processEnd = timeDiffSinceFirstRun + FRAME_PERIOD;
                    // The same eight fixed entries are rebuilt in every frame, and only the time
                    // window decides which ones are emitted.
                    HashMap<Long, String> eventCollection = new HashMap<Long, String>();
                    populateHashMap(eventCollection);

                    // arraylist of events to make
                    ArrayList<String> toBeProcessed = new ArrayList<String>();

                    // iterate through the eventCollection, getting all events
                    // to be processed between processStart and processEnd
                    if (eventCollection != null) {
                        for (Map.Entry<Long, String> entry : eventCollection
                                .entrySet()) {
                            if (entry.getKey() > processStart
                                    && entry.getKey() < processEnd) {
                                toBeProcessed.add(entry.getValue());
                                Log.i("SOJ", "Added " + entry.getValue()
                                        + " to be processed between: "
                                        + processStart + " AND " + processEnd);
                            }
                        }
                    }

                    // Each frame sends its own new list, so the handler never sees a list that the
                    // loop is still filling.
                    Message msg = gameLoopHandler.obtainMessage();
                    msg.obj = toBeProcessed;
                    gameLoopHandler.sendMessage(msg);

                    // The next window starts where this one ended, so the windows are contiguous;
                    // a late frame widens the next window instead of dropping events.
                    processStart = processEnd;

                    timeDiff = System.currentTimeMillis() - beginTime;
                    // Calculate sleep time
                    sleepTime = (int) (FRAME_PERIOD - timeDiff);

                    if (sleepTime > 0) {

                        try {
                            // Thread.sleep is static and pauses the calling thread, here the loop
                            // thread; an interrupt is ignored, so only running = false ends the
                            // loop.
                            gameLoopThread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                        }

                    }

                    // Only counts whole periods: -70 becomes -37, -4 and then 29, leaving
                    // framesSkipped at 3; no extra frame work is done here.
                    while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {

                        sleepTime += FRAME_PERIOD;
                        framesSkipped++;
                    }

                    timeDiffSinceFirstRun = System.currentTimeMillis()
                            - loopStartTime;
                }
            }
        });
    }

    private void populateHashMap(HashMap<Long, String> map) {
        // Keys are milliseconds since the loop started, with the l suffix so they box to Long and
        // match the map's key type.
        map.put(60l, "EVENT 1");
        map.put(120l, "EVENT 2");
        map.put(250l, "EVENT 3");
        map.put(600l, "EVENT 4");
        map.put(1500l, "EVENT 5");
        map.put(1800l, "EVENT 6");
        map.put(2400l, "EVENT 7");
        map.put(3000l, "EVENT 8");
    }

    // Handler that receives the events collected by the game loop and logs
    // them
    final Handler gameLoopHandler = new Handler() {

        // The no-argument Handler binds to the Looper of the thread that constructs the activity,
        // so these logs run there and not on the loop thread.
        @Override
        public void handleMessage(Message msg) {

            // The cast relies on the game loop being the only sender of messages to this handler,
            // and it always sends an ArrayList of strings.
            @SuppressWarnings("unchecked")
            ArrayList<String> eventArray = (ArrayList<String>) msg.obj;
            for (int i = 0; i < eventArray.size(); i++) {
                Log.i("SOJ", "Processing : " + eventArray.get(i));
            }

            super.handleMessage(msg);
        }

    };

    // Applies the preset, if any, and then sends each flagged setting in a fixed order: sample
    // rate, reverb, chorus, polyphony, periods, period size. Each native return status is shown,
    // and since showStatus overwrites the text view, only the last status stays on screen while
    // all of them reach the log.
    public void updateSettings() {
        if (useQuality != QTY_DEFAULT) {
            updatePeriodSize = true;
            updatePeriods = true;
            updatePolyphony = true;
            updateChorus = true;
            updateReverb = true;
            updateSampleRate = true;

            switch (useQuality) {
            case QTY_LOW:
                sampleFreq = 22050;
                enableReverb = true;
                enableChorus = true;
                // The low preset limits polyphony to 1 voice, against 128 for medium and 256 for
                // high.
                valPolyphony = 1;
                valPeriods = 2;
                valPeriodSize = 256;
                break;
            case QTY_MEDIUM:
                sampleFreq = 22050;
                enableReverb = true;
                enableChorus = false;
                valPolyphony = 128;
                valPeriods = 2;
                valPeriodSize = 256;
                break;
            case QTY_HIGH:
                sampleFreq = 22050;
                enableReverb = true;
                enableChorus = true;
                valPolyphony = 256;
                valPeriods = 2;
                valPeriodSize = 256;
                break;
            }
        }

        if (updateSampleRate) {
            // the native setting receives half of sampleFreq
            int updateSRate = JNILibrary.updateSettingsJNISynth(SET_SRATE,
                    sampleFreq / 2);
            showStatus("update Settings ( " + SRATE + ", " + sampleFreq
                    + " ) stat: " + updateSRate);
        }

        if (updateReverb) {
            // Booleans are sent as 1 or 0, since the native setter takes an int value.
            int updateReverb = JNILibrary.updateSettingsJNISynth(SET_REVERB,
                    enableReverb ? 1 : 0);
            showStatus("update Settings ( " + REVERB + ","
                    + (enableReverb ? " \"yes\" " : " \"no\" ") + ") stat: "
                    + updateReverb);
        }

        if (updateChorus) {
            int updateChorus = JNILibrary.updateSettingsJNISynth(SET_CHORUS,
                    enableChorus ? 1 : 0);
            showStatus("update Settings ( " + CHORUS + ","
                    + (enableChorus ? " \"yes\" " : " \"no\" ") + ") stat: "
                    + updateChorus);
        }

        if (updatePolyphony) {
            int updatePolyphony = JNILibrary.updateSettingsJNISynth(SET_POLY,
                    valPolyphony);
            showStatus("update Settings ( " + POLY + ", " + valPolyphony
                    + " ) stat: " + updatePolyphony);
        }

        if (updatePeriods) {
            int updatePeriods = JNILibrary.updateSettingsJNISynth(SET_PERIODS,
                    valPeriods);
            showStatus("update Settings ( " + PERIODS + ", " + valPeriods
                    + " ) stat: " + updatePeriods);
        }

        if (updatePeriodSize) {
            int updatePeriodSize = JNILibrary.updateSettingsJNISynth(
                    SET_PERIOD_SIZE, valPeriodSize);
            showStatus("update Settings ( " + PERIOD_SIZE + ", "
                    + valPeriodSize + " ) stat: " + updatePeriodSize);
        }
    }

    // sample steps to implement and build synth
    public void createFluidsynthInstance() {
        // Steps run in this order: ensure settings exist, push the settings, ensure the synth
        // exists, then load a font. Each step checks the native null state first, so repeated
        // clicks do not create duplicates.
        if (enableDebug) {
            Log.i("SoundEngine", ("Quality: " + useQuality) + " Buffer size: "
                    + size + " notifyPos " + notifyPos);
        }

        // 1 = settings null
        int chkSettings = JNILibrary.isSettingsNullJNISynth();
        if (chkSettings == 1) {

            int retCreateSettings = JNILibrary.createSettingsJNISynth();
            showStatus("CREATE SETTINGS : " + retCreateSettings);
        } else {
            showStatus("SETTINGS NOT NULL -> SETTINGS ALREADY INSTANTIATED.");
        }

        // check if settings really not null
        chkSettings = JNILibrary.isSettingsNullJNISynth();
        // proceed if not null
        if (chkSettings == 0) {
            // Runs only after the second null check confirms the settings exist, so the updates
            // have settings to write into; they are sent before the synth is created.
            updateSettings();
            showStatus("UPDATE SETTINGS");

            int chkSynth = JNILibrary.isSynthNullJNISynth();
            if (chkSynth == 1) {
                int retCreateSynth = JNILibrary.createSynthJNISynth();
                showStatus("CREATE SYNTH : " + retCreateSynth);
            } else {
                showStatus("SYNTH NOT NULL -> SYNTH ALREADY INSTANTIATED.");
            }

            // A font is loaded only while no positive id is held, so a second create keeps the
            // existing font.
            if (retFontID <= 0) {
                retFontID = JNILibrary.loadFontJNISynth(version);
                showStatus("LOAD FONT : " + retFontID);
            } else {
                showStatus("ALREADY LOADED A FONT : " + retFontID);
            }
        } else {
            showStatus("SYNTH SETTINGS STILL NULL AFTER CALLING CREATE SETTINGS");
        }
    }

    // Tears down in the reverse order of creation: font, player, synth, then settings, each only
    // when the native check reports it is present.
    public void clearFluidsynthInstance() {
        int chkData = 0;

        if (retFontID > 0) {
            int formerFont = retFontID;
            // retFontID takes whatever the unload call returns; if that is positive, a later
            // create treats a font as still loaded.
            retFontID = JNILibrary.unloadFontJNISynth(retFontID);
            showStatus("FONT UNLOADED: " + formerFont + " into " + retFontID);

        } else {
            showStatus("FONT ALREADY UNLOADED: " + retFontID);
        }

        // 0 = not null
        chkData = JNILibrary.isPlayerNullJNISynth();
        if (chkData == 0) {
            int retClearPlayer = JNILibrary.deletePlayerJNISynth();
            showStatus("DELETED PLAYER : " + retClearPlayer);
        }

        chkData = JNILibrary.isSynthNullJNISynth();
        if (chkData == 0) {
            int retClearSynth = JNILibrary.deleteSynthJNISynth();
            showStatus("DELETED SYNTH : " + retClearSynth);
        } else {
            showStatus("SYNTH IS ALREADY NULL");

        }

        chkData = JNILibrary.isSettingsNullJNISynth();
        if (chkData == 0) {
            int retClearSettings = JNILibrary.deleteSettingsJNISynth();
            showStatus("DELETED SETTINGS : " + retClearSettings);
        } else {
            showStatus("SETTINGS IS ALREADY NULL");
        }
    }

    private void initAudioSynth() {
        // Allocated on the calling thread before the track thread starts, so the writer thread,
        // which joins that thread, always finds a buffer of size shorts.
        sampleBuffer = new short[size];

        AudioTrack.getMinBufferSize(sampleFreq, channelConfig, audioFormat);

        // initialize Thread for AudioTrack
        trackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // initialize AudioTrack
                if (track != null) {
                    // The previous track is released before it is replaced, so repeated play
                    // clicks do not keep older tracks holding audio resources.
                    track.release();
                }
                track = new AudioTrack(streamType, sampleFreq, channelConfig,
                        audioFormat, bufferSize, streamMode);

                track.setStereoVolume(1.0f, 1.0f);
                // Set to the same rate the track was built with, so samples rendered at sampleFreq
                // play at their own speed.
                track.setPlaybackRate(sampleFreq);
                track.play();
                track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                    @Override
                    public void onMarkerReached(AudioTrack track) {
                    }

                    @Override
                    public void onPeriodicNotification(AudioTrack track) {
                    }
                });
            }
        });
        trackThread.start();
    }

    private void createThread() {
        // Copied to a final local so the writer waits on the track thread started by the same
        // click, even if trackThread is reassigned later.
        final Thread trackInitThread = trackThread;
        synthWriteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waiting for the init thread ensures track has been built and started before
                    // the first write; an interrupt during the wait ends the writer without
                    // playing.
                    trackInitThread.join();
                } catch (InterruptedException e) {
                    return;
                }
                continuePlaying = true;
                while (continuePlaying) {
                    // write samples from fluidsynth
                    JNILibrary.fluidWriteJNISynth(sampleBuffer,
                            sampleBuffer.length);
                    // write to AudioTrack for playing
                    track.write(sampleBuffer, 0, sampleBuffer.length);
                }
            }
        });
        synthWriteThread.start();
    }

    private void createNoteOnNoteOffThread() {
        // The flag is set before the thread starts, so the loop condition is already true on its
        // first check.
        continuePlayingNoteOnNoteOff = true;
        thread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each cycle lasts about two seconds: one second on and one second off.
                while (continuePlayingNoteOnNoteOff) {
                    JNILibrary.noteOnJNISynth();
                    addSleep(1000);
                    JNILibrary.noteOffJNISynth();
                    addSleep(1000);
                    ctr2++;
                }
            }
        });
        thread2.start();
    }

    private void playNoteOnNoteOffThread() {
        // keyItr is a field and is not reset here, so a restarted loop continues from the last
        // note played.
        continuePlayingNoteOnNoteOff = true;
        thread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                while (continuePlayingNoteOnNoteOff) {
                    // Wrapping before use keeps the index in 0..21; one full pass over 22 notes at
                    // 1.2 s each takes about 26.4 s.
                    if (keyItr >= notesLength)
                        keyItr = 0;
                    if (enableDebug) {
                        Log.i("SoundEngine", ("( " + notes[keyItr] + " : "
                                + notesStr[keyItr] + " )" + " | P W C : ("
                                + ctr2 + " : " + ctr1 + " : " + ctr + ")"));
                    }
                    // The same channel, note and velocity are used for note off, so it releases
                    // exactly the note started here.
                    JNILibrary
                            .playNoteOnJNISynth(channel, notes[keyItr],
                                    velocity);
                    addSleep(1000);
                    JNILibrary.playNoteOffJNISynth(channel, notes[keyItr],
                            velocity);
                    addSleep(200);
                    keyItr++;
                    ctr2++;
                }
            }
        });
        thread2.start();
    }

    // An interrupt is printed and swallowed, so the caller resumes early and the loops that use
    // this keep running.
    public void addSleep(int milli) {
        try {
            Thread.sleep(milli);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // All callers shown are click handlers or methods called from them, so the text view is
    // updated on the thread that handles clicks; nothing is logged when the view is missing.
    public void showStatus(String msg) {
        if (message != null) {
            message.setText(msg);
            Log.i("SoundEngine", msg);
        }
    }

    // Enables play and stop independently, so prepareUI2 can allow only one of them at a time.
    public void setButtons(boolean enablePlay, boolean enableStop) {
        if (playMidiButton != null) {
            playMidiButton.setEnabled(enablePlay);
        }

        if (stopMidiButton != null) {
            stopMidiButton.setEnabled(enableStop);
        }
    }

    // Covers the three buttons that prepareUI2 turns into sample-MIDI selectors.
    public void choiceButtons(boolean enable) {
        if (playNoteButton != null) {
            playNoteButton.setEnabled(enable);
        }

        if (runNoteThread != null) {
            runNoteThread.setEnabled(enable);
        }
        if (stopNoteThread != null) {
            stopNoteThread.setEnabled(enable);
        }
    }

    // Acts as a simple button state machine. At start everything is disabled. Create enables play
    // and the selectors. Play leaves only stop enabled. Stop or clear disables everything until
    // create is pressed again, and selecting a file disables only the selectors.
    public void prepareUI2() {
        setButtons(false, false);
        choiceButtons(false);

        if (createSynth != null) {
            createSynth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The engine is initialized with a device-dependent setting derived from the
                    // screen resolution, and only then is the default MIDI font loaded into it.
                    SoundEngine
                            .getInstance()
                            .init(DeviceUtil
                                    .soundEngineAlternativeSetting(appContext
                                            .getScreenResolution()));
                    SoundEngine.getInstance().loadDefaultFontForMidiPlayer();
                    setButtons(true, false);
                    choiceButtons(true);
                }
            });
        }

        if (clearSynth != null) {
            clearSynth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundEngine.getInstance().unloadOutputProvider();
                    setButtons(false, false);
                    choiceButtons(false);
                }
            });
        }

        if (playMidiButton != null) {
            playMidiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The instrument change is sent before playSampleMidi, so it is already in
                    // place when playback starts.
                    SoundEngine.getInstance()
                            .changeInstrumentOnTrackForMidiFilePlayer(24, 0);
                    SoundEngine.getInstance().playSampleMidi();

                    setButtons(false, true);
                    choiceButtons(false);
                }
            });
        }

        if (stopMidiButton != null) {
            stopMidiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundEngine.getInstance().stopSampleMidi();
                    showStatus("Stop Thread for AudioTrack");

                    setButtons(false, false);
                    choiceButtons(false);
                }
            });
        }

        if (playNoteButton != null) {
            // Labels and ids come from Constants.midiFileNames indices 0 to 2, so that array needs
            // at least three entries; the id passed matches the label's index.
            playNoteButton.setText("Select " + Constants.midiFileNames[0]);
            playNoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundEngine.getInstance().setSampleMidiId(0);
                    showStatus("Selected " + Constants.midiFileNames[0]);
                    choiceButtons(false);
                }
            });
        }

        if (runNoteThread != null) {
            runNoteThread.setText("Select " + Constants.midiFileNames[1]);
            runNoteThread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundEngine.getInstance().setSampleMidiId(1);
                    showStatus("Selected " + Constants.midiFileNames[1]);
                    choiceButtons(false);
                }
            });
        }

        if (stopNoteThread != null) {
            stopNoteThread.setText("Select " + Constants.midiFileNames[2]);
            stopNoteThread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundEngine.getInstance().setSampleMidiId(2);
                    showStatus("Selected " + Constants.midiFileNames[2]);
                    choiceButtons(false);
                }
            });
        }

        // prepareUI2 gives the AudioTrack and game-loop buttons no listeners, so they are hidden
        // instead.
        if (playShortButton != null) {
            playShortButton.setVisibility(View.GONE);
        }

        if (stopShortButton != null) {
            stopShortButton.setVisibility(View.GONE);
        }
        if (startGameLoopButton != null) {
            startGameLoopButton.setVisibility(View.GONE);
        }
        if (stopGameLoopButton != null) {
            stopGameLoopButton.setVisibility(View.GONE);
        }

    }
}
