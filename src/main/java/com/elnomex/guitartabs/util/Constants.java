package com.elnomex.guitartabs.util;

/**
 * Application wide constants: screen and activity codes, result codes of the web tasks, sound
 * settings, General MIDI instrument groups, note durations, and the pixel geometry used by the
 * renderers and views.
 * <p>
 * Pixel values without a suffix are for the default phone screen (480x800). Portrait phone
 * layouts (except HVGA) push the tablature down by MEASURE_Y_OFFSET; HVGA screens (320x480)
 * shrink by the WINDOW_HVGA_* differences; tablets use fixed literals in the renderers or the
 * TABLET_* and *_TAB7 / *_TAB10 values.
 */
public class Constants {

	// ---------------------------------------------------------------------------------------------
	// Screen resolution codes (GuitarTabsApp.getScreenResolution; -1 means not set yet)
	// ---------------------------------------------------------------------------------------------
	public static final int WINDOW_HVGA = 1;
	public static final int WINDOW_DEFAULT = 2;
	public static final int WINDOW_NEXUS = 3;
	/** 7" tablet, 1024x600. */
	public static final int WINDOW_TAB = 4;
	/** 10" tablet, 1280x800. */
	public static final int WINDOW_TAB_10 = 5;

	// ---------------------------------------------------------------------------------------------
	// Current / previous activity codes (0 means none)
	// ---------------------------------------------------------------------------------------------
	public static final int ACT_BROWSER = 1;
	public static final int ACT_STORE = 2;
	public static final int ACT_SHOPPING = 3;
	public static final int ACT_HELP = 4;
	public static final int ACT_CREDITS = 5;
	public static final int ACT_LOGIN = 6;

	// ---------------------------------------------------------------------------------------------
	// Result codes of the background web tasks; an empty string means success
	// ---------------------------------------------------------------------------------------------
	public static final String HTTP_ERROR = "HTTP_ERROR";
	public static final String HTTP_TIMEOUT_CONNECTION = "HTTP_TIMEOUT_CONNECTION";
	public static final String HTTP_TIMEOUT_SOCKET = "HTTP_TIMEOUT_SOCKET";
	public static final String NETWORK_CONNECTION_ERROR = "NETWORK_CONNECTION_ERROR";

	// ---------------------------------------------------------------------------------------------
	// Ads, threads and feature switches
	// ---------------------------------------------------------------------------------------------
	/** AdMob publisher id of the lite version's banner (placeholder). */
	public static final String AD_UNIT_ID = "a14e0000000000a";
	/** Threads of the image cache loader. */
	public static final int FIXED_THREAD_POOL_SIZE = 3;
	/** Method tracing of the tablature screens. */
	public static final boolean TRACE_ON = false;
	/** Draws a fixed sample chord on the fretboard instead of the current beat. */
	public static final boolean DEBUG_SAMPLE_FRET_GUIDE = false;
	/** Shows the pins of the current beat on the phone fretboard while playing. */
	public static final boolean FINGERGUIDE_ON = true;
	/** The old SoundPool click metronome; the synth plays the metronome track instead. */
	public static final boolean METRONOME_ON = false;

	// ---------------------------------------------------------------------------------------------
	// Tablature screen (phone): recycled measure views, scrubber and view tags
	// ---------------------------------------------------------------------------------------------
	/** Measures added or removed at once when the drawn window of measures moves. */
	public static final int TABLATURE_POOL_SIZE = 5;
	/** Measures drawn when a tab is opened. */
	public static final int TABLATURE_VIEW_INITIAL_SIZE = 15;
	/** Upper bound of the progress seek bar. */
	public static final int SEEKBAR_MAX_PROGRESS = 1000;
	public static final String START_LOOP_TAG = "START_LOOP";
	public static final String END_LOOP_TAG = "END_LOOP";
	public static final String LOOP_BAR_TAG = "LOOP_BAR";
	public static final String HIGHLIGHT_TAG = "HIGHLIGHT";
	/** Left padding of the beat gauge; the current beat is scrolled to it. */
	public static final int BEAT_GAUGE_OFFSET = 40;
	/** Opacity of the tablature, score and highlight layers. */
	public static final int TABLATURE_CANVAS_ALPHA = 255;
	/** Height of the layer the measure views draw into. */
	public static final int TABLATURE_CANVAS_HEIGHT = 600;

	// ---------------------------------------------------------------------------------------------
	// Tablature screen (tablet)
	// ---------------------------------------------------------------------------------------------
	/** Height of one tablature row. */
	public static final int MEASURE_HEIGHT = 200;
	/** Height in dip of the song info section above the tablature. */
	public static final int START_TABLATURE_OFFSET = 70;

	// ---------------------------------------------------------------------------------------------
	// Sample song (Aura Lee)
	// ---------------------------------------------------------------------------------------------
	public static final int SAMPLE_TOTAL_MEASURES = 11;
	public static final int SAMPLE_MEASURE_SIZE = 250;
	public static final int SAMPLE_SONG_SIZE = SAMPLE_TOTAL_MEASURES * SAMPLE_MEASURE_SIZE;

	// ---------------------------------------------------------------------------------------------
	// Sound: AudioTrack buffer sizes in bytes (16-bit stereo, multiples of 4), chosen by
	// DeviceUtil.soundEngineAlternativeSetting: 1 = default/10" tablet, 2 = Kindle Fire,
	// 3 = default phone, 4 = 7" tablet
	// ---------------------------------------------------------------------------------------------
	public static final int DEFAULT_BUFFER_SIZE = 4096;
	public static final int DEFAULT_BUFFER_SIZE_ALT = 8192;
	public static final int DEFAULT_BUFFER_SIZE_ALT_2 = 6144;
	public static final int DEFAULT_BUFFER_SIZE_ALT_3 = 8192;

	// ---------------------------------------------------------------------------------------------
	// Sound fonts: indexes into MidiOutputPort.soundFonts()
	// ---------------------------------------------------------------------------------------------
	public static final int PreloadedSoundFontCount = 7;
	public static final int PreloadedSoundFontNylonStringGuitarIndex = 2;
	public static final int PreloadedSoundFontPercussionIndex = 5;
	public static final int PreloadedSoundFontGeneralIndex = 6;

	/** Sample MIDI files, kept in the parent of the files directory. */
	public static final String[] midiFileNames = { "sample_1.mid", "sample_2.mid", "sample_3.mid",
			"sample_4.mid" };

	// ---------------------------------------------------------------------------------------------
	// Note durations as fractions of a whole note
	// ---------------------------------------------------------------------------------------------
	public static final float DURATION_FACTOR_WHOLE = 1.0f;
	public static final float DURATION_FACTOR_HALF = 0.5f;
	public static final float DURATION_FACTOR_QUARTER = 0.25f;
	public static final float DURATION_FACTOR_EIGHTH = 0.125f;
	public static final float DURATION_FACTOR_SIXTEENTH = 0.0625f;
	public static final float DURATION_FACTOR_THIRTY_SECOND = 0.03125f;
	public static final float DURATION_FACTOR_SIXTY_FOURTH = 0.015625f;
	public static final float DURATION_FACTOR_HUNDRED_TWENTY_EIGHTH = 0.0078125f;

	// MIDI effects, in whole notes
	public static final float ArpeggioDefaultDuration = DURATION_FACTOR_SIXTY_FOURTH;
	public static final float TrillDefaultDuration = DURATION_FACTOR_THIRTY_SECOND;
	/** Step between two expression events of a crescendo or diminuendo; must be above 0. */
	public static final float MIDI_DEFAULT_FADE_INCREMENT = DURATION_FACTOR_SIXTY_FOURTH;

	// ---------------------------------------------------------------------------------------------
	// Note names (semitone 0 = C) and General MIDI programs (0-based) that decide a track's type
	// ---------------------------------------------------------------------------------------------
	public static final String[] KEY_NAMES = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A",
			"A#", "B" };

	/** Choir, voice oohs, synth voice, voice lead, choir pad, halo pad, breath noise. */
	public static final int[] VOICE_INSTRUMENTS = { 52, 53, 54, 85, 91, 94, 121 };
	/** Pianos, harpsichord, clavinet, celesta. */
	public static final int[] PIANO_INSTRUMENTS = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	/** Oboe, English horn, bassoon, clarinet. */
	public static final int[] OBOE_INSTRUMENTS = { 68, 69, 70, 71 };
	/** Sitar to shanai. */
	public static final int[] ETHNIC_INSTRUMENTS = { 104, 105, 106, 107, 108, 109, 110, 111 };
	/** Piccolo, flute, recorder, pan flute. */
	public static final int[] FLUTE_INSTRUMENTS = { 72, 73, 74, 75 };
	/** Soprano, alto, tenor and baritone sax. */
	public static final int[] SAX_INSTRUMENTS = { 64, 65, 66, 67 };
	/** Sound effects, orchestra hit, sci-fi, reverse cymbal. */
	public static final int[] FX_INSTRUMENTS = { 121, 122, 123, 124, 125, 126, 127, 55, 103, 119 };
	/** Synth leads, pads and effects. */
	public static final int[] SYNTH_INSTRUMENTS = { 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91,
			92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102 };
	/** Brass. */
	public static final int[] TRUMPET_INSTRUMENTS = { 56, 57, 58, 59, 60, 61, 62, 63 };
	/** Violin, viola. */
	public static final int[] VIOLIN_INSTRUMENTS = { 40, 41 };
	/** Organs. */
	public static final int[] KEYBOARD_INSTRUMENTS = { 16, 17, 18, 19, 20 };
	/** Low and ensemble strings, harp. */
	public static final int[] CELLO_INSTRUMENTS = { 42, 43, 44, 45, 46, 48, 49, 50, 51 };
	/** Percussive and tuned percussion. */
	public static final int[] DRUM_INSTRUMENTS = { 112, 113, 114, 115, 116, 117, 118, 47, 9, 11, 12,
			13 };
	/** Basses. */
	public static final int[] BASS_INSTRUMENTS = { 32, 33, 34, 35, 36, 37, 38, 39 };
	/** Jazz, clean, muted, overdriven, distortion and harmonics guitars, fret noise. */
	public static final int[] E_GUITAR_INSTRUMENTS = { 26, 27, 28, 29, 30, 31, 120 };
	/** Nylon and steel string guitars. */
	public static final int[] GUITAR_INSTRUMENTS = { 24, 25 };

	// ---------------------------------------------------------------------------------------------
	// Beat position in a measure, and stroke directions
	// ---------------------------------------------------------------------------------------------
	public static final int BEAT_POS_START = 1;
	public static final int BEAT_POS_SEC = 2;
	public static final int BEAT_POS_MIDDLE = 3;
	public static final int BEAT_POS_SEC_END = 4;
	public static final int BEAT_POS_END = 5;

	public static final int STROKE_UP = 1;
	public static final int STROKE_DOWN = 2;

	// ---------------------------------------------------------------------------------------------
	// Vertical layout of the tablature
	// ---------------------------------------------------------------------------------------------
	/** y of the first string line. */
	public static final int TOP_STRING_OFFSET = 50;
	/** Extra room above the tablature on portrait phones (not HVGA, not tablets). */
	public static final int MEASURE_Y_OFFSET = 100;
	public static final int STRING_DISTANCE_PORT = 18;
	public static final int STRING_DISTANCE_LAND = 16;
	/** Baseline of a fret number above its entry in the string y array. */
	public static final int NOTES_OFFSET_PORT = 12;
	public static final int NOTES_OFFSET_LAND = 11;
	public static final int TAB_DIFF = 2;

	// HVGA corrections
	public static final int WINDOW_HVGA_ELEMENT_DIFF = 5;
	public static final int WINDOW_HVGA_FONT_DIFF = 4;
	public static final int WINDOW_HVGA_Y_OFFSET = 10;

	// ---------------------------------------------------------------------------------------------
	// Text sizes
	// ---------------------------------------------------------------------------------------------
	/** Fret numbers and tab label. */
	public static final int MEASURE_TEXT_SIZE_PORT = 18;
	public static final int MEASURE_TEXT_SIZE_LAND = 16;
	/** Measure numbers, chord names, bend labels. */
	public static final int MEASURE_NUMBER_TEXT_SIZE_PORT = 14;
	public static final int MEASURE_NUMBER_TEXT_SIZE_LAND = 12;
	public static final int LYRICS_TEXT_SIZE_PORT = 16;
	public static final int LYRICS_TEXT_SIZE_LAND = 14;
	public static final int ALT_END_TEXT_SIZE_PORT = 14;
	public static final int ALT_END_TEXT_SIZE_LAND = 12;
	public static final int PALM_MUTE_TEXT_SIZE_PORT = 14;
	public static final int PALM_MUTE_TEXT_SIZE_LAND = 12;
	public static final int LET_RING_TEXT_SIZE_PORT = 14;
	public static final int LET_RING_TEXT_SIZE_LAND = 12;

	// ---------------------------------------------------------------------------------------------
	// Horizontal layout of a measure
	// ---------------------------------------------------------------------------------------------
	/** Width of a whole note on phones (tablets use 130). */
	public static final int WHOLE_BEAT_SIZE = 180;
	/** Space before the first measure in the scroll container. */
	public static final int MEASURE_HEADER_SPACE = 40;
	/** Left padding counted into a measure's width. */
	public static final int MEASURE_OFFSET = 15;
	/** x of the first beat in a measure. */
	public static final int MEASURE_BEAT_START_X_COORD = 15;
	public static final int MEASURE_BEAT_START_ALT_END_X_COORD = 20;
	/** Right padding of a measure. */
	public static final int MEASURE_FOOTER_X_OFFSET = 10;
	public static final int MEASURE_TAB_LABEL_WIDTH = 35;
	public static final int MEASURE_KEY_SIGNATURE_X_OFFSET = 20;
	public static final int MEASURE_TIME_SIGNATURE_X_OFFSET = 40;
	public static final int MEASURE_REPEAT_X_OFFSET = 30;
	public static final int MEASURE_NUMBER_X_COORD = 5;
	public static final int MEASURE_NUMBER_Y_COORD = 40;

	// Time signature digits, from half the height of the lowest string entry
	public static final int TIME_SIG_MEDIAN_NUM_OFFSET_PORT = 15;
	public static final int TIME_SIG_MEDIAN_DEN_OFFSET_PORT = 17;
	public static final int TIME_SIG_MEDIAN_NUM_OFFSET_LAND = 16;
	public static final int TIME_SIG_MEDIAN_DEN_OFFSET_LAND = 17;

	// ---------------------------------------------------------------------------------------------
	// Rows above and below the staff
	// ---------------------------------------------------------------------------------------------
	public static final int CHORD_START_Y_PORT = 20;
	public static final int CHORD_START_Y_LAND = 30;
	public static final int LYRICS_START_Y_PORT = 155;
	public static final int LYRICS_START_Y_LAND = 150;
	public static final int TABLET_LYRICS_START_Y_PORT = 160;
	public static final int TABLET_LYRICS_START_Y_LAND = 160;
	public static final int ALT_END_START_Y_PORT = 15;
	public static final int ALT_END_START_Y_LAND = 15;
	public static final int VIBRATO_START_Y_PORT = 30;
	public static final int VIBRATO_START_Y_LAND = 28;
	public static final int PALM_MUTE_Y_TEXT_PORT = 30;
	public static final int PALM_MUTE_Y_TEXT_LAND = 30;
	public static final int PALM_MUTE_START_X_OFFSET = 15;

	// ---------------------------------------------------------------------------------------------
	// Duration stems, beams and dots below the staff
	// ---------------------------------------------------------------------------------------------
	public static final int DURATION_X_OFFSET = 5;
	/** Distance between beams. */
	public static final int DURATION_OFFSET = 8;
	public static final int DOTTED_OFFSET = 4;
	public static final int DURATION_ADD_STEM_FULL_PORT = 28;
	public static final int DURATION_ADD_STEM_HALF_PORT = 14;
	public static final int DURATION_ADD_STEM_FULL_LAND = 24;
	public static final int DURATION_ADD_STEM_HALF_LAND = 12;
	public static final int TABLET_DURATION_ADD_STEM_FULL_PORT = 24;
	public static final int TABLET_DURATION_ADD_STEM_HALF_PORT = 12;

	// ---------------------------------------------------------------------------------------------
	// Effects
	// ---------------------------------------------------------------------------------------------
	/** Effects above a note: distance up from the string's y entry. */
	public static final int EFFECTS_STRING_OFFSET_PORT = 35;
	public static final int EFFECTS_STRING_OFFSET_LAND = 11;
	public static final int EFFECTS_STRING_OFFSET_PORT_2 = 15;
	public static final int TABLET_EFFECTS_STRING_OFFSET_PORT_2 = 20;
	public static final int TABLET_EFFECTS_STRING_OFFSET_LAND = 20;

	// bends
	public static final int BEND_START_OFFSET = 12;
	public static final int BEND_TRI_OFFSET_X = 4;
	public static final int BEND_TRI_OFFSET_Y = 8;
	public static final int TABLET_BEND_START_OFFSET = 10;
	public static final int TABLET_BEND_TRI_OFFSET_X = 3;
	public static final int TABLET_BEND_TRI_OFFSET_Y = 6;

	// hammer-on / pull-off arcs (the arc bitmap is HAMMER_TOP_OFFSET tall)
	public static final int HAMMER_START_OFFSET = 15;
	public static final int HAMMER_END_OFFSET = 15;
	public static final int HAMMER_TOP_OFFSET = 20;
	public static final int HAMMER_BOTTOM_OFFSET = 15;

	// ties (the tie bitmap is TIE_BOTTOM_OFFSET tall, so TIE_TOP_OFFSET * 3 / 4 must fit in it)
	public static final int TIE_START_OFFSET = 15;
	public static final int TIE_STRING_OFFSET = 12;
	public static final int TIE_TOP_OFFSET = 20;
	public static final int TIE_BOTTOM_OFFSET = 15;

	// harmonic diamond
	public static final int HARMONIC_OFFSET_X = 7;
	public static final int HARMONIC_OFFSET_Y = 15;
	public static final int HARMONIC_DIAMETER_PORT = 10;
	public static final int HARMONIC_DIAMETER_LAND = 8;

	// slides
	public static final int SLIDE_Y_OFFSET_PORT = 8;
	public static final int SLIDE_Y_OFFSET_LAND = 6;

	// up / down strokes
	public static final int STROKE_TRIANGLE_OFFSET_X = 8;
	public static final int STROKE_TRIANGLE_OFFSET_Y = 0;
	public static final int STROKE_OFFSET_X = 4;
	public static final int STROKE_OFFSET_Y = 8;

	// ---------------------------------------------------------------------------------------------
	// Galaxy Nexus (720x1280)
	// ---------------------------------------------------------------------------------------------
	public static final int NEXUS_STRING_DISTANCE_PORT = 24;
	public static final int NEXUS_STRING_DISTANCE_LAND = 22;
	public static final int NEXUS_WINDOW_Y_OFFSET_LAND = 40;
	public static final int NEXUS_MEASURE_Y_OFFSET_PORT = 100;
	public static final int NEXUS_NOTE_TEXT_SIZE_PORT = 24;
	public static final int NEXUS_NOTE_TEXT_SIZE_LAND = 22;
	public static final int NEXUS_WINDOW_FONT_DIFF_PORT = 4;
	public static final int NEXUS_WINDOW_FONT_DIFF_LAND = 3;
	public static final int NEXUS_MEASURE_TEXT_SIZE_PORT = 18;
	public static final int NEXUS_MEASURE_TEXT_SIZE_LAND = 16;
	public static final int NEXUS_TAB_LABEL_TEXT_LAND = 22;
	public static final int NEXUS_TABLATURE_LYRICS_PORT = 300;
	public static final int NEXUS_TABLATURE_LYRICS_LAND = 70;
	public static final int NEXUS_LYRICS_TEXT_PORT = 22;
	public static final int NEXUS_LYRICS_TEXT_LAND = 20;
	public static final int NEXUS_MUSICAL_STAFF_DISTANCE_PORT = 22;
	public static final int NEXUS_MUSICAL_STAFF_DISTANCE_LAND = 20;
	public static final int NEXUS_MUSICAL_STAFF_Y_OFFSET_PORT = 20;
	public static final int NEXUS_MUSICAL_STAFF_Y_OFFSET_LAND = 10;

	// ---------------------------------------------------------------------------------------------
	// Kindle Fire corrections
	// ---------------------------------------------------------------------------------------------
	public static final int FRET_ADD_Y_POS_KINDLE_FIRE = 5;
	public static final int FRET_ADD_NOTE_W_KINDLE_FIRE = 2;

	// ---------------------------------------------------------------------------------------------
	// Fretboard pins: x of a pin per fret (0 = open string, 1..15) and y per string index (0 =
	// high E). Left-handed "_2" tables hold the pin's right edge on the mirrored fretboard.
	// ---------------------------------------------------------------------------------------------
	public static final int[] FRET_X_PORT = { 10, 42, 82, 120, 155, 188, 220, 250, 278, 304, 329,
			353, 375, 396, 416, 435 };
	public static final int[] FRET_X_PORT_2 = { 470, 438, 398, 360, 325, 292, 260, 230, 202, 176,
			151, 127, 105, 84, 64, 45 };
	public static final int[] FRET_X_LAND = { 16, 70, 136, 199, 258, 314, 366, 416, 463, 507, 549,
			588, 625, 660, 694, 725 };
	public static final int[] FRET_X_LAND_2 = { 784, 730, 664, 601, 542, 486, 434, 384, 337, 293,
			251, 212, 175, 140, 106, 75 };
	public static final int[] FRET_X_PORT_HVGA = { 6, 28, 54, 79, 103, 125, 146, 166, 185, 203, 219,
			235, 250, 264, 277, 290 };
	public static final int[] FRET_X_PORT_2_HVGA = { 314, 292, 266, 241, 217, 195, 174, 154, 135,
			117, 101, 85, 70, 56, 43, 30 };
	public static final int[] FRET_X_LAND_HVGA = { 10, 42, 82, 120, 155, 188, 220, 250, 278, 304,
			329, 353, 375, 396, 416, 435 };
	public static final int[] FRET_X_LAND_2_HVGA = { 470, 438, 398, 360, 325, 292, 260, 230, 202,
			176, 151, 127, 105, 84, 64, 45 };
	public static final int[] FRET_X_PORT_NEXUS = { 14, 63, 122, 179, 232, 282, 329, 374, 416, 456,
			494, 529, 563, 594, 624, 652 };
	public static final int[] FRET_X_PORT_NEXUS_2 = { 706, 657, 598, 541, 488, 438, 391, 346, 304,
			264, 226, 191, 157, 126, 96, 68 };
	public static final int[] FRET_X_LAND_NEXUS = { 26, 113, 219, 319, 413, 502, 586, 666, 741, 811,
			878, 941, 1001, 1057, 1110, 1160 };
	public static final int[] FRET_X_LAND_NEXUS_2 = { 1254, 1167, 1061, 961, 867, 778, 694, 614,
			539, 469, 402, 339, 279, 223, 170, 120 };
	/** 7" tablet; left-handed layouts mirror against 600 / 1024 in the renderer. */
	public static final int[] FRET_X_PORT_TAB7 = { 12, 53, 102, 149, 193, 235, 275, 312, 347, 380,
			412, 441, 469, 495, 520, 544 };
	public static final int[] FRET_X_LAND_TAB7 = { 20, 90, 174, 254, 330, 401, 469, 532, 592, 649,
			702, 752, 800, 845, 887, 927 };
	/** 10" tablet; left-handed layouts mirror against 800 / 1280 in the renderer. */
	public static final int[] FRET_X_PORT_TAB_10 = { 16, 70, 136, 199, 258, 314, 366, 416, 463, 507,
			549, 588, 625, 660, 694, 725 };
	public static final int[] FRET_X_LAND_TAB_10 = { 26, 113, 219, 319, 413, 502, 586, 666, 741, 811,
			878, 941, 1001, 1057, 1110, 1160 };

	// pin tops, centred on the string images placed by BasicRenderer.drawFretStrings
	public static final int[] FRET_Y_PORT = { 3, 23, 43, 63, 83, 103 };
	public static final int[] FRET_Y_LAND = { 2, 18, 34, 50, 66, 82 };
	public static final int[] FRET_Y_PORT_HVGA = { 0, 10, 20, 30, 40, 50 };
	public static final int[] FRET_Y_LAND_HVGA = { 0, 10, 20, 30, 40, 50 };
	public static final int[] FRET_Y_PORT_NEXUS = { 10, 36, 62, 88, 114, 140 };
	public static final int[] FRET_Y_LAND_NEXUS = { 6, 27, 48, 69, 90, 111 };
	public static final int[] FRET_Y_PORT_TAB7 = { 3, 23, 43, 63, 83, 103 };
	public static final int[] FRET_Y_LAND_TAB7 = { 0, 21, 42, 63, 84, 105 };
	/** Used in both orientations. */
	public static final int[] FRET_Y_PORT_TAB_10 = { 7, 31, 55, 79, 103, 127 };

	// ---------------------------------------------------------------------------------------------
	// Chord diagram (ChordView). Landscape: X per fret column, Y per string (string 1 on top).
	// Portrait: X per string (string 1 on the right, the lowest string on the left), Y per fret
	// row. Seven string entries so seven-string chords do not overflow.
	// ---------------------------------------------------------------------------------------------
	public static final int[] CHORD_DIAGRAM_X = { 150, 250, 350, 450, 550 };
	public static final int[] CHORD_DIAGRAM_Y = { 60, 105, 150, 195, 240, 285, 330 };
	public static final int CHORD_FRET_NUM_Y_COORD = 380;
	public static final int CHORD_XO_X_COORD = 60;

	public static final int[] CHORD_DIAGRAM_X_HVGA = { 90, 150, 210, 270, 330 };
	public static final int[] CHORD_DIAGRAM_Y_HVGA = { 36, 63, 90, 117, 144, 171, 198 };
	public static final int CHORD_FRET_NUM_Y_COORD_HVGA = 228;
	public static final int CHORD_XO_X_COORD_HVGA = 36;

	public static final int[] CHORD_DIAGRAM_X_TAB10 = { 240, 400, 560, 720, 880 };
	public static final int[] CHORD_DIAGRAM_Y_TAB10 = { 96, 168, 240, 312, 384, 456, 528 };
	public static final int CHORD_FRET_NUM_Y_COORD_TAB10 = 608;
	public static final int CHORD_XO_X_COORD_TAB10 = 96;

	public static final int[] CHORD_DIAGRAM_PORT_X = { 430, 370, 310, 250, 190, 130, 70 };
	public static final int[] CHORD_DIAGRAM_PORT_Y = { 150, 250, 350, 450, 550 };
	public static final int CHORD_FRET_NUM_X_COORD_PORT = 20;
	public static final int CHORD_XO_Y_COORD_PORT = 110;

	public static final int[] CHORD_DIAGRAM_PORT_X_HVGA = { 287, 247, 207, 167, 127, 87, 47 };
	public static final int[] CHORD_DIAGRAM_PORT_Y_HVGA = { 90, 150, 210, 270, 330 };
	public static final int CHORD_FRET_NUM_X_COORD_PORT_HVGA = 13;
	public static final int CHORD_XO_Y_COORD_PORT_HVGA = 66;

	/** 10" tablet; the 7" tablet shares its fret number and x/o coordinates. */
	public static final int[] CHORD_DIAGRAM_PORT_X_TAB10 = { 688, 592, 496, 400, 304, 208, 112 };
	public static final int[] CHORD_DIAGRAM_PORT_Y_TAB10 = { 240, 400, 560, 720, 880 };
	public static final int CHORD_FRET_NUM_X_COORD_PORT_TAB10 = 32;
	public static final int CHORD_XO_Y_COORD_PORT_TAB10 = 176;

	public static final int[] CHORD_DIAGRAM_PORT_X_TAB7 = { 538, 463, 388, 313, 238, 163, 88 };
	public static final int[] CHORD_DIAGRAM_PORT_Y_TAB7 = { 188, 313, 438, 563, 688 };

	public static final int CHORD_TEXT_SIZE_PORT = 22;
	public static final int CHORD_TEXT_SIZE_PORT_HVGA = 15;

	// ---------------------------------------------------------------------------------------------
	// Chord icon (ChordViewIcon) in the chord lists: X and FRET_X per fret column (5), Y and XO_Y
	// per string
	// ---------------------------------------------------------------------------------------------
	public static final int[] CHORD_DIAGRAM_ICON_X = { 20, 36, 52, 68, 84 };
	public static final int[] CHORD_DIAGRAM_ICON_Y = { 6, 16, 26, 36, 46, 56, 66 };
	public static final int[] CHORD_DIAGRAM_ICON_FRET_X = { 22, 38, 54, 70, 86 };
	public static final int CHORD_DIAGRAM_ICON_FRET_Y = 82;
	public static final int CHORD_DIAGRAM_ICON_XO_X = 4;
	public static final int[] CHORD_DIAGRAM_ICON_XO_Y = { 14, 24, 34, 44, 54, 64, 74 };

	public static final int[] CHORD_DIAGRAM_ICON_X_HVGA = { 13, 24, 35, 45, 56 };
	public static final int[] CHORD_DIAGRAM_ICON_Y_HVGA = { 4, 11, 17, 24, 31, 37, 44 };
	public static final int[] CHORD_DIAGRAM_ICON_FRET_X_HVGA = { 15, 25, 36, 47, 57 };
	public static final int CHORD_DIAGRAM_ICON_FRET_Y_HVGA = 55;
	public static final int CHORD_DIAGRAM_ICON_XO_X_HVGA = 3;
	public static final int[] CHORD_DIAGRAM_ICON_XO_Y_HVGA = { 9, 16, 23, 29, 36, 43, 49 };

	public static final int[] CHORD_DIAGRAM_ICON_X_TAB10 = { 24, 43, 62, 82, 101 };
	public static final int[] CHORD_DIAGRAM_ICON_Y_TAB10 = { 7, 19, 31, 43, 55, 67, 79 };
	public static final int[] CHORD_DIAGRAM_ICON_FRET_X_TAB10 = { 26, 46, 65, 84, 103 };
	public static final int CHORD_DIAGRAM_ICON_FRET_Y_TAB10 = 98;
	public static final int CHORD_DIAGRAM_ICON_XO_X_TAB10 = 5;
	public static final int[] CHORD_DIAGRAM_ICON_XO_Y_TAB10 = { 17, 29, 41, 53, 65, 77, 89 };

	public static final int CHORD_ICON_TEXT_SIZE_PORT = 14;
	public static final int CHORD_ICON_TEXT_SIZE_PORT_HVGA = 10;
}
