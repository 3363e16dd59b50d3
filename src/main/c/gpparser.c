/*
 * gpparser: the native Guitar Pro 3, 4 and 5 importer behind util/JNILibrary.
 *
 * getGpSong and getGpHeader read a .gp3/.gp4/.gp5 file and fill the Java value objects
 * (vo/Gp*Vo) the way business/GpParser reads them afterwards.
 *
 * The work is done in two steps. First the whole file is read into plain C structures; every read
 * is checked against the end of the file, and a short or garbled file stops the reader (longjmp)
 * with an error status, so nothing is read outside the buffer. Only when the file has been read
 * completely are the Java objects built and handed to the model, so on an error the model keeps
 * its empty defaults.
 *
 * Return values (GpParser ignores them; the model stays empty on any error):
 *    0  GP_OK           the model was filled
 *   -1  GP_ERR_ARGS     a null model or path
 *   -2  GP_ERR_IO       the file could not be opened or read
 *   -3  GP_ERR_VERSION  not a Guitar Pro 3, 4 or 5 file (unknown version string)
 *   -4  GP_ERR_FORMAT   truncated or garbled file
 *   -5  GP_ERR_MEMORY   out of memory
 *   -6  GP_ERR_JNI      a Java class or method is missing, or a Java call threw
 *
 * Units handed to Java (see the vo classes): strings numbered from 1 = highest; note stringIndex
 * 0 = string 1; tuning in file order (string 1 first, 7 entries); channels 0-based; durations as
 * the signed GP byte (-2 whole .. 5 128th); beat width sqrt(fraction of a whole note); measure
 * numbers 1-based, chord measure/track 0-based; lyrics track and start 1-based.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define GP_OK 0
#define GP_ERR_ARGS (-1)
#define GP_ERR_IO (-2)
#define GP_ERR_VERSION (-3)
#define GP_ERR_FORMAT (-4)
#define GP_ERR_MEMORY (-5)
#define GP_ERR_JNI (-6)

/* Guitar Pro files are small; anything bigger is not one. */
#define GP_MAX_FILE_SIZE (64L * 1024 * 1024)

/* ------------------------------------------------------------------------------------------ */
/* Parsed song                                                                                  */
/* ------------------------------------------------------------------------------------------ */

/* A string inside the file buffer (not terminated), in the file's 8-bit encoding. */
typedef struct {
	const unsigned char *p;
	int n;
} Str;

typedef struct {
	int position; /* 0..60 */
	int value;    /* 100 = one tone */
} BendPoint;

typedef struct {
	int type;
	int value;
	int count;
	BendPoint *points;
} Bend;

typedef struct {
	int string;   /* 1 = highest */
	int fret;
	int type;     /* 1 normal, 2 tie, 3 dead */
	int ghost, accent, dynamic;
	int has_fx;
	int hammer, let_ring, palm_mute, staccato, vibrato, wide_vibrato;
	int slide;    /* GP5 bit mask: 1 shift, 2 legato, 4 out down, 8 out up, 16 in below, 32 in above */
	int harmonic; /* GP5 numbering: 1 natural, 2 artificial, 3 tapped, 4 pinch, 5 semi */
	Bend *bend;
} Note;

typedef struct {
	Str name;
	int first_fret;
	int nfrets;
	int frets[7];
	int nbarres;
	int barre_fret[5], barre_start[5], barre_end[5];
	int has_fingering;
	int fingering[7];
	int show;
} Chord;

typedef struct {
	int status;   /* 0 empty, 1 normal, 2 rest */
	int duration; /* -2..5 */
	int dotted, tuplet;
	int has_text;
	Str text;
	Chord *chord;
	int stroke_down, stroke_up; /* GP stroke speed 1..6, 0 = none */
	int vibrato, wide_vibrato, harmonic; /* beat-level, given to every note of the beat */
	int strings;  /* bit j set = a note on string 7 - j */
	int nnotes;
	Note *notes;
} Beat;

/* Voice 1 of one measure of one track. */
typedef struct {
	int nbeats;
	Beat *beats;
} Bar;

typedef struct {
	int numerator, denominator; /* 0 where the file does not set them */
	int repeat_start, repetitions, alternates;
	int has_marker;
	Str marker;
	int key, key_mode, double_bar, triplet_feel;
} MHeader;

typedef struct {
	int flags;
	Str name;
	int nstrings;
	int tuning[7];
	int port, channel, effect_channel, frets, capo;
} Track;

typedef struct {
	int instrument, volume, balance, chorus, reverb, phaser, tremolo;
} Channel;

typedef struct {
	int version; /* 300, 400, 406, 500, 510, ... */
	Str version_str;
	Str title, subtitle, artist, album, words, music, copyright, tab, instructions;
	int triplet_feel;
	int lyrics_track;
	int lyric_start[5];
	Str lyric[5];
	int tempo, key;
	Channel channels[64];
	int nmeasures, ntracks;
	MHeader *headers;
	Track *tracks;
	Bar *bars; /* [m * ntracks + t] */
} Song;

/* ------------------------------------------------------------------------------------------ */
/* Bounded reader                                                                               */
/* ------------------------------------------------------------------------------------------ */

typedef struct Block {
	struct Block *next;
	/* 8 bytes of header keep the payload aligned for ints and pointers */
} Block;

typedef struct {
	const unsigned char *buf;
	size_t len, pos;
	jmp_buf fail;
	Block *blocks;
} Reader;

static void fail(Reader *r, int code)
{
	longjmp(r->fail, code);
}

static void *alloc(Reader *r, size_t n)
{
	Block *b = calloc(1, sizeof(Block) + n);
	if (b == NULL)
		fail(r, GP_ERR_MEMORY);
	b->next = r->blocks;
	r->blocks = b;
	return b + 1;
}

static void free_blocks(Reader *r)
{
	while (r->blocks != NULL) {
		Block *next = r->blocks->next;
		free(r->blocks);
		r->blocks = next;
	}
}

static size_t left(Reader *r)
{
	return r->len - r->pos;
}

static void need(Reader *r, size_t n)
{
	if (n > left(r))
		fail(r, GP_ERR_FORMAT);
}

static void skip(Reader *r, size_t n)
{
	need(r, n);
	r->pos += n;
}

static int u8(Reader *r)
{
	need(r, 1);
	return r->buf[r->pos++];
}

static int s8(Reader *r)
{
	return (signed char) u8(r);
}

static int s32(Reader *r)
{
	uint32_t v;
	need(r, 4);
	v = (uint32_t) r->buf[r->pos] | ((uint32_t) r->buf[r->pos + 1] << 8)
			| ((uint32_t) r->buf[r->pos + 2] << 16) | ((uint32_t) r->buf[r->pos + 3] << 24);
	r->pos += 4;
	return (int32_t) v;
}

/* A count that must be >= 0 and leave at least min_size bytes per item in the file. */
static int count(Reader *r, int min_size)
{
	int n = s32(r);
	if (n < 0 || (size_t) n > left(r) / (size_t) min_size)
		fail(r, GP_ERR_FORMAT);
	return n;
}

/* Length byte, then size bytes of which the first <length> are the text. */
static Str byte_size_string(Reader *r, int size)
{
	Str s;
	int n = u8(r);
	need(r, (size_t) size);
	s.p = r->buf + r->pos;
	s.n = n < size ? n : size;
	r->pos += (size_t) size;
	return s;
}

/* Int holding length + 1, then the length byte and the text. */
static Str int_byte_size_string(Reader *r)
{
	Str s;
	int n = s32(r), l;
	if (n < 0)
		fail(r, GP_ERR_FORMAT);
	if (n == 0) {
		s.p = r->buf + r->pos;
		s.n = 0;
		return s;
	}
	l = u8(r);
	n--;
	need(r, (size_t) n);
	s.p = r->buf + r->pos;
	s.n = l < n ? l : n;
	r->pos += (size_t) n;
	return s;
}

/* Int length, then the text. */
static Str int_size_string(Reader *r)
{
	Str s;
	int n = s32(r);
	if (n < 0)
		fail(r, GP_ERR_FORMAT);
	need(r, (size_t) n);
	s.p = r->buf + r->pos;
	s.n = n;
	r->pos += (size_t) n;
	return s;
}

/* ------------------------------------------------------------------------------------------ */
/* Guitar Pro reader                                                                            */
/* ------------------------------------------------------------------------------------------ */

/* "FICHIER GUITAR PRO v5.10" -> 510; 0 when not GP3, GP4 or GP5. */
static int parse_version(Str v)
{
	static const char prefix[] = "FICHIER GUITAR PRO v";
	int pl = (int) sizeof(prefix) - 1, major, minor;
	if (v.n < pl + 4 || memcmp(v.p, prefix, (size_t) pl) != 0)
		return 0;
	if (v.p[pl] < '3' || v.p[pl] > '5' || v.p[pl + 1] != '.' || v.p[pl + 2] < '0' || v.p[pl + 2] > '9'
			|| v.p[pl + 3] < '0' || v.p[pl + 3] > '9')
		return 0;
	major = v.p[pl] - '0';
	minor = (v.p[pl + 2] - '0') * 10 + (v.p[pl + 3] - '0');
	return major * 100 + minor;
}

/* GP stores channel settings in sixteenths of the MIDI range. */
static int channel_value(int b)
{
	int v = b * 8 - 1;
	return v < 0 ? 0 : (v > 127 ? 127 : v);
}

static Bend *read_bend(Reader *r)
{
	Bend *b = alloc(r, sizeof(Bend));
	int i, max = 0;
	b->type = s8(r);
	b->value = s32(r);
	b->count = count(r, 9);
	b->points = alloc(r, sizeof(BendPoint) * (size_t) (b->count + 1));
	for (i = 0; i < b->count; i++) {
		b->points[i].position = s32(r);
		b->points[i].value = s32(r);
		skip(r, 1); /* vibrato */
		if (b->points[i].value > max)
			max = b->points[i].value;
	}
	/* Some writers leave the overall height 0 and keep it only in the points. */
	if (b->value == 0)
		b->value = max;
	return b;
}

/* GP4 slide byte (-2..4) as the GP5 bit mask. */
static int gp4_slide(int v)
{
	switch (v) {
	case 1: return 1;
	case 2: return 2;
	case 3: return 4;
	case 4: return 8;
	case -1: return 16;
	case -2: return 32;
	default: return 0;
	}
}

static int read_harmonic(Reader *r, int ver)
{
	int t = s8(r);
	if (ver >= 500) {
		if (t == 2)
			skip(r, 3); /* note, accidental, octave */
		else if (t == 3)
			skip(r, 1); /* fret */
		return t >= 1 && t <= 5 ? t : 0;
	}
	switch (t) {
	case 1: case 3: case 4: case 5: return t;
	case 15: case 17: case 22: return 2;
	default: return 0;
	}
}

static void read_note_effects(Reader *r, int ver, Note *n)
{
	int f1 = u8(r), f2 = ver >= 400 ? u8(r) : 0;
	n->has_fx = 1;
	n->hammer = (f1 & 0x02) != 0;
	n->let_ring = (f1 & 0x08) != 0;
	if (f1 & 0x01)
		n->bend = read_bend(r);
	if (f1 & 0x10)
		skip(r, ver >= 500 ? 5 : 4); /* grace note */
	if (ver < 400) {
		if (f1 & 0x04)
			n->slide = 1;
		return;
	}
	n->staccato = (f2 & 0x01) != 0;
	n->palm_mute = (f2 & 0x02) != 0;
	if (f2 & 0x40)
		n->vibrato = 1;
	if (f2 & 0x04)
		skip(r, 1); /* tremolo picking */
	if (f2 & 0x08)
		n->slide = ver >= 500 ? (u8(r) & 0x3f) : gp4_slide(s8(r));
	if (f2 & 0x10)
		n->harmonic = read_harmonic(r, ver);
	if (f2 & 0x20)
		skip(r, 2); /* trill */
}

static void read_note(Reader *r, int ver, Note *n, int *last_fret)
{
	int fl = u8(r);
	n->ghost = (fl & 0x04) != 0;
	n->accent = (fl & 0x42) != 0;
	n->type = 1;
	n->dynamic = 6; /* forte, the default */
	if (fl & 0x20)
		n->type = u8(r);
	if ((fl & 0x01) && ver < 500)
		skip(r, 2); /* time-independent duration */
	if (fl & 0x10) {
		int d = s8(r);
		if (d >= 1 && d <= 8)
			n->dynamic = d;
	}
	if (fl & 0x20) {
		int f = s8(r);
		n->fret = f >= 0 && f < 100 ? f : 0;
	}
	if (fl & 0x80)
		skip(r, 2); /* fingering */
	if (ver >= 500) {
		if (fl & 0x01)
			skip(r, 8); /* duration percent */
		skip(r, 1);
	}
	if (fl & 0x08)
		read_note_effects(r, ver, n);
	if (last_fret != NULL) {
		/* A tied note keeps the fret of the note it continues. */
		if (n->type == 2 && last_fret[n->string - 1] >= 0)
			n->fret = last_fret[n->string - 1];
		last_fret[n->string - 1] = n->fret;
	}
}

static Chord *read_chord(Reader *r, int ver)
{
	Chord *c = alloc(r, sizeof(Chord));
	int i;
	if (u8(r) == 0) {
		/* old format */
		c->name = int_byte_size_string(r);
		c->first_fret = s32(r);
		if (c->first_fret != 0) {
			c->nfrets = ver >= 406 ? 7 : 6;
			for (i = 0; i < c->nfrets; i++)
				c->frets[i] = s32(r);
		}
	} else if (ver >= 400) {
		skip(r, 16); /* sharp, blank, root, type, extension, bass, tonality, add */
		c->name = byte_size_string(r, 22);
		skip(r, 3); /* fifth, ninth, eleventh */
		c->first_fret = s32(r);
		c->nfrets = 7;
		for (i = 0; i < 7; i++)
			c->frets[i] = s32(r);
		c->nbarres = u8(r);
		for (i = 0; i < 5; i++)
			c->barre_fret[i] = u8(r);
		for (i = 0; i < 5; i++)
			c->barre_start[i] = u8(r);
		for (i = 0; i < 5; i++)
			c->barre_end[i] = u8(r);
		skip(r, 8); /* omissions, blank */
		c->has_fingering = 1;
		for (i = 0; i < 7; i++)
			c->fingering[i] = s8(r);
		c->show = u8(r) != 0;
		if (c->nbarres > 5)
			c->nbarres = 5;
	} else {
		skip(r, 25); /* sharp, blank, root, type, extension, bass, tonality, add */
		c->name = byte_size_string(r, 22);
		skip(r, 12); /* fifth, ninth, eleventh */
		c->first_fret = s32(r);
		c->nfrets = 6;
		for (i = 0; i < 6; i++)
			c->frets[i] = s32(r);
		c->nbarres = s32(r);
		for (i = 0; i < 2; i++)
			c->barre_fret[i] = s32(r);
		for (i = 0; i < 2; i++)
			c->barre_start[i] = s32(r);
		for (i = 0; i < 2; i++)
			c->barre_end[i] = s32(r);
		skip(r, 8); /* omissions, blank */
		if (c->nbarres < 0)
			c->nbarres = 0;
		if (c->nbarres > 2)
			c->nbarres = 2;
	}
	return c;
}

static void read_beat_effects(Reader *r, int ver, Beat *b)
{
	int f1 = u8(r), f2 = ver >= 400 ? u8(r) : 0;
	if (ver < 400) {
		b->vibrato = (f1 & 0x03) != 0;
		if (f1 & 0x04)
			b->harmonic = 1;
		else if (f1 & 0x08)
			b->harmonic = 2;
		if (f1 & 0x20)
			skip(r, 5); /* tapping/slapping/popping or tremolo bar, then its value */
	} else {
		b->vibrato = (f1 & 0x02) != 0;
		if (f1 & 0x20)
			skip(r, 1); /* tapping/slapping/popping */
		if (f2 & 0x04)
			read_bend(r); /* tremolo bar */
	}
	b->wide_vibrato = (f1 & 0x02) != 0;
	if (f1 & 0x40) {
		int a = s8(r), c = s8(r);
		/* GP5 stores the up stroke first */
		b->stroke_down = ver >= 500 ? c : a;
		b->stroke_up = ver >= 500 ? a : c;
	}
	if (f2 & 0x02)
		skip(r, 1); /* pick stroke */
}

static void read_mix_table(Reader *r, int ver)
{
	int v[6], tempo, i;
	skip(r, 1); /* instrument */
	if (ver >= 500)
		skip(r, 16); /* RSE instrument */
	for (i = 0; i < 6; i++)
		v[i] = s8(r);
	if (ver >= 500)
		int_byte_size_string(r); /* tempo name */
	tempo = s32(r);
	for (i = 0; i < 6; i++)
		if (v[i] >= 0)
			skip(r, 1);
	if (tempo >= 0)
		skip(r, ver >= 510 ? 2 : 1);
	if (ver >= 400)
		skip(r, 1); /* all-tracks flags */
	if (ver >= 500) {
		skip(r, 1); /* wah */
		if (ver >= 510) {
			int_byte_size_string(r);
			int_byte_size_string(r);
		}
	}
}

static void read_beat(Reader *r, Song *s, Track *tr, Beat *b, int *last_fret)
{
	int ver = s->version, fl = u8(r), i;
	b->status = 1;
	if (fl & 0x40)
		b->status = (u8(r) & 0x02) ? 2 : 0;
	b->duration = s8(r);
	if (b->duration < -2 || b->duration > 5)
		fail(r, GP_ERR_FORMAT);
	b->dotted = (fl & 0x01) != 0;
	if (fl & 0x20)
		b->tuplet = s32(r);
	if (fl & 0x02)
		b->chord = read_chord(r, ver);
	if (fl & 0x04) {
		b->has_text = 1;
		b->text = int_byte_size_string(r);
	}
	if (fl & 0x08)
		read_beat_effects(r, ver, b);
	if (fl & 0x10)
		read_mix_table(r, ver);
	b->strings = u8(r);
	b->notes = alloc(r, sizeof(Note) * 7);
	for (i = 6; i >= 0; i--) {
		int string = 7 - i;
		if (!(b->strings & (1 << i)))
			continue;
		if (string > tr->nstrings) {
			/* no note is stored for a string the track does not have */
			b->strings &= ~(1 << i);
			continue;
		}
		b->notes[b->nnotes].string = string;
		read_note(r, ver, &b->notes[b->nnotes], b->status == 0 ? NULL : last_fret);
		b->nnotes++;
	}
	if (ver >= 500) {
		skip(r, 1);
		if (u8(r) & 0x08)
			skip(r, 1); /* break secondary beams */
	}
}

static void read_voice(Reader *r, Song *s, Track *tr, Bar *bar, int *last_fret)
{
	int i;
	bar->nbeats = count(r, 3);
	bar->beats = alloc(r, sizeof(Beat) * (size_t) (bar->nbeats + 1));
	for (i = 0; i < bar->nbeats; i++)
		read_beat(r, s, tr, &bar->beats[i], last_fret);
	if (bar->nbeats == 0) {
		/* Java turns a measure whose only beat is empty into rests. */
		bar->nbeats = 1;
		bar->beats[0].status = 0;
		bar->beats[0].notes = alloc(r, sizeof(Note));
	}
}

static void read_track(Reader *r, Song *s, Track *t, int index)
{
	int ver = s->version, i;
	if (ver >= 500 && (index == 0 || ver == 500))
		skip(r, 1);
	t->flags = u8(r);
	t->name = byte_size_string(r, 40);
	t->nstrings = s32(r);
	if (t->nstrings < 1 || t->nstrings > 7)
		fail(r, GP_ERR_FORMAT);
	for (i = 0; i < 7; i++)
		t->tuning[i] = s32(r);
	for (i = t->nstrings; i < 7; i++)
		t->tuning[i] = 0;
	t->port = s32(r);
	t->channel = s32(r);
	t->effect_channel = s32(r);
	t->frets = s32(r);
	t->capo = s32(r);
	skip(r, 4); /* color */
	if (ver >= 500) {
		/* display flags, accentuation, bank, humanize, unknown, RSE instrument */
		skip(r, 2 + 1 + 1 + 1 + 12 + 12);
		skip(r, ver == 500 ? 15 : 16);
		if (ver >= 510) {
			skip(r, 4); /* equalizer */
			int_byte_size_string(r);
			int_byte_size_string(r);
		}
	}
}

static void read_measure_header(Reader *r, Song *s, MHeader *h, int index, int *key, int *mode)
{
	int ver = s->version, fl;
	if (ver >= 500 && index > 0)
		skip(r, 1);
	fl = u8(r);
	if (fl & 0x01)
		h->numerator = s8(r);
	if (fl & 0x02)
		h->denominator = s8(r);
	h->repeat_start = (fl & 0x04) != 0;
	if (fl & 0x08) {
		/* GP5 stores how often the section is played, GP3/4 how often it is repeated */
		h->repetitions = u8(r) - (ver >= 500 ? 1 : 0);
		if (h->repetitions < 0)
			h->repetitions = 0;
	}
	if (ver < 500 && (fl & 0x10)) {
		int n = u8(r);
		h->alternates = n >= 1 && n <= 8 ? 1 << (n - 1) : 0;
	}
	if (fl & 0x20) {
		h->has_marker = 1;
		h->marker = int_byte_size_string(r);
		skip(r, 4); /* color */
	}
	if (ver >= 500 && (fl & 0x10))
		h->alternates = u8(r);
	if (fl & 0x40) {
		*key = s8(r);
		*mode = s8(r);
	}
	h->key = *key;
	h->key_mode = *mode;
	h->double_bar = (fl & 0x80) != 0;
	if (ver >= 500) {
		if (fl & 0x03)
			skip(r, 4); /* beams */
		if (!(fl & 0x10))
			skip(r, 1);
		h->triplet_feel = u8(r);
	} else {
		h->triplet_feel = s->triplet_feel;
	}
}

/* Reads the song; with header_only it stops after the MIDI channels and counts. */
static void read_song(Reader *r, Song *s, int header_only)
{
	int ver, i, n, m, t, key, mode;
	int *last_fret;
	s->version_str = byte_size_string(r, 30);
	ver = s->version = parse_version(s->version_str);
	if (ver == 0)
		fail(r, GP_ERR_VERSION);
	s->title = int_byte_size_string(r);
	s->subtitle = int_byte_size_string(r);
	s->artist = int_byte_size_string(r);
	s->album = int_byte_size_string(r);
	s->words = int_byte_size_string(r);
	s->music = ver >= 500 ? int_byte_size_string(r) : s->words;
	s->copyright = int_byte_size_string(r);
	s->tab = int_byte_size_string(r);
	s->instructions = int_byte_size_string(r);
	n = count(r, 4);
	for (i = 0; i < n; i++)
		int_byte_size_string(r); /* notice */
	if (ver < 500)
		s->triplet_feel = u8(r) != 0;
	if (ver >= 400) {
		s->lyrics_track = s32(r);
		for (i = 0; i < 5; i++) {
			s->lyric_start[i] = s32(r);
			s->lyric[i] = int_size_string(r);
		}
	}
	if (ver >= 510)
		skip(r, 19); /* RSE master effect */
	if (ver >= 500) {
		skip(r, 30); /* page setup */
		for (i = 0; i < 10; i++)
			int_byte_size_string(r);
		int_byte_size_string(r); /* tempo name */
	}
	s->tempo = s32(r);
	if (ver >= 510)
		skip(r, 1); /* hide tempo */
	if (ver >= 400) {
		s->key = s8(r);
		skip(r, 4); /* octave */
	} else {
		s->key = s32(r);
	}
	for (i = 0; i < 64; i++) {
		Channel *c = &s->channels[i];
		c->instrument = s32(r);
		c->volume = channel_value(s8(r));
		c->balance = channel_value(s8(r));
		c->chorus = channel_value(s8(r));
		c->reverb = channel_value(s8(r));
		c->phaser = channel_value(s8(r));
		c->tremolo = channel_value(s8(r));
		skip(r, 2);
		/* the percussion channel stores -1 */
		if (c->instrument < 0 || c->instrument > 127)
			c->instrument = 0;
	}
	if (ver >= 500)
		skip(r, 38 + 4); /* directions, master reverb */
	s->nmeasures = count(r, 1);
	s->ntracks = count(r, 80);
	if (s->nmeasures < 1 || s->ntracks < 1)
		fail(r, GP_ERR_FORMAT);
	if (header_only)
		return;

	s->headers = alloc(r, sizeof(MHeader) * (size_t) s->nmeasures);
	key = s->key >= -7 && s->key <= 7 ? s->key : 0;
	mode = 0;
	for (m = 0; m < s->nmeasures; m++)
		read_measure_header(r, s, &s->headers[m], m, &key, &mode);
	/* the first measure always carries a time signature */
	if (s->headers[0].numerator <= 0)
		s->headers[0].numerator = 4;
	if (s->headers[0].denominator <= 0)
		s->headers[0].denominator = 4;

	s->tracks = alloc(r, sizeof(Track) * (size_t) s->ntracks);
	for (t = 0; t < s->ntracks; t++)
		read_track(r, s, &s->tracks[t], t);
	if (ver >= 500)
		skip(r, ver == 500 ? 2 : 1);

	/* every measure of every track holds at least a 4-byte beat count */
	if ((uint64_t) s->nmeasures * (uint64_t) s->ntracks > left(r) / 4)
		fail(r, GP_ERR_FORMAT);
	s->bars = alloc(r, sizeof(Bar) * (size_t) s->nmeasures * (size_t) s->ntracks);
	last_fret = alloc(r, sizeof(int) * 7 * (size_t) s->ntracks);
	for (i = 0; i < 7 * s->ntracks; i++)
		last_fret[i] = -1;
	for (m = 0; m < s->nmeasures; m++) {
		for (t = 0; t < s->ntracks; t++) {
			Bar *bar = &s->bars[(size_t) m * (size_t) s->ntracks + (size_t) t];
			read_voice(r, s, &s->tracks[t], bar, last_fret + 7 * t);
			if (ver >= 500) {
				Bar second; /* voice 2: the model holds one voice per measure */
				read_voice(r, s, &s->tracks[t], &second, NULL);
				/* line break; some writers leave it off after the last measure */
				if (left(r) > 0 || m < s->nmeasures - 1 || t < s->ntracks - 1)
					skip(r, 1);
			}
		}
	}
}

/* ------------------------------------------------------------------------------------------ */
/* Java side                                                                                    */
/* ------------------------------------------------------------------------------------------ */

#define VO "com/elnomex/guitartabs/vo/"

typedef struct {
	JNIEnv *env;
	int failed;
	jclass cList, cInteger, cFloat, cHeader, cLyrics, cLine, cChannel, cTrack, cMHeader, cPair, cBeat,
			cDuration, cNote, cNoteFx, cBend, cPoint, cBeatFx, cChord;
	jmethodID listNew, listAdd, intOf, floatOf;
	jmethodID hTitle, hSubTitle, hInterpreter, hAlbum, hSongAuthor, hMusicAuthor, hPieceAuthor,
			hPieceAuthor2, hCopyright, hInstructions, hVersion, hTempo, hLyrics, hMidiChannels;
	jmethodID lyTrack, lyLines, lnNew, lnStart, lnLine;
	jmethodID chNew, chInstrument, chVolume, chBalance, chChorus, chReverb, chPhaser, chTremolo;
	jmethodID sHeader, sMeasureHeaders, sTrackHeaders, sPairs, sMeasuresCount, sTracksCount;
	jmethodID tNew, tName, tStrings, tFrets, tCapo, tTuning, tChannel, tChannelFx, tDrum, tTwelve,
			tBanjo, tStaves, tPort;
	jmethodID mNew, mNumber, mNum, mDen, mKey, mMode, mRepeat, mRepetitions, mAlternates, mMarker,
			mDoubleBar, mTriplet;
	jmethodID pNew, pBeats, pBeatCount, pWidths;
	jmethodID bNew, bDuration, bDotted, bTuplet, bRest, bEmpty, bStrings, bNotes, bNoteCount, bWidth,
			bText, bChord, bFx, bTies;
	jmethodID dNew, dType;
	jmethodID nNew, nString, nFret, nTuplet, nTied, nDead, nGhost, nAccent, nDotted, nDynamic, nFx;
	jmethodID fxNew, fxHammer, fxLetRing, fxPalmMute, fxStaccato, fxVibrato, fxWide, fxSlide,
			fxHarmonic, fxBend;
	jmethodID beNew, beType, beValue, bePoints, ptNew, ptPosition, ptValue;
	jmethodID sfDown, sfUp;
	jmethodID cdNew, cdName, cdFrets, cdBase, cdNumBarres, cdBarreFrets, cdBarreStarts, cdBarreEnds,
			cdFingering, cdShowFingering, cdMeasure, cdTrack;
} J;

static jclass find_class(J *j, const char *name)
{
	jclass c;
	if (j->failed)
		return NULL;
	c = (*j->env)->FindClass(j->env, name);
	if (c == NULL)
		j->failed = 1;
	return c;
}

static jmethodID method(J *j, jclass c, const char *name, const char *sig)
{
	jmethodID id;
	if (j->failed)
		return NULL;
	id = (*j->env)->GetMethodID(j->env, c, name, sig);
	if (id == NULL)
		j->failed = 1;
	return id;
}

static jmethodID static_method(J *j, jclass c, const char *name, const char *sig)
{
	jmethodID id;
	if (j->failed)
		return NULL;
	id = (*j->env)->GetStaticMethodID(j->env, c, name, sig);
	if (id == NULL)
		j->failed = 1;
	return id;
}

#define SET_S "(Ljava/lang/String;)V"
#define SET_I "(I)V"
#define SET_Z "(Z)V"
#define SET_L "(Ljava/util/ArrayList;)V"
#define CTOR "<init>", "()V"

/* Looks up what getGpHeader needs; with song set, also what getGpSong needs. */
static int init_java(J *j, JNIEnv *env, int song)
{
	memset(j, 0, sizeof(*j));
	j->env = env;
	j->cList = find_class(j, "java/util/ArrayList");
	j->cInteger = find_class(j, "java/lang/Integer");
	j->cFloat = find_class(j, "java/lang/Float");
	j->cHeader = find_class(j, VO "GpHeaderVo");
	j->cLyrics = find_class(j, VO "GpLyricsVo");
	j->cLine = find_class(j, VO "GpLyricsLineVo");
	j->cChannel = find_class(j, VO "GpMidiChannelVo");
	j->listNew = method(j, j->cList, CTOR);
	j->listAdd = method(j, j->cList, "add", "(Ljava/lang/Object;)Z");
	j->intOf = static_method(j, j->cInteger, "valueOf", "(I)Ljava/lang/Integer;");
	j->floatOf = static_method(j, j->cFloat, "valueOf", "(F)Ljava/lang/Float;");

	j->hTitle = method(j, j->cHeader, "setTitle", SET_S);
	j->hSubTitle = method(j, j->cHeader, "setSubTitle", SET_S);
	j->hInterpreter = method(j, j->cHeader, "setInterpreter", SET_S);
	j->hAlbum = method(j, j->cHeader, "setAlbum", SET_S);
	j->hSongAuthor = method(j, j->cHeader, "setSongAuthor", SET_S);
	j->hMusicAuthor = method(j, j->cHeader, "setMusicAuthor", SET_S);
	j->hPieceAuthor = method(j, j->cHeader, "setPieceAuthor", SET_S);
	j->hPieceAuthor2 = method(j, j->cHeader, "setPieceAuthor2", SET_S);
	j->hCopyright = method(j, j->cHeader, "setCopyright", SET_S);
	j->hInstructions = method(j, j->cHeader, "setInstructions", SET_S);
	j->hVersion = method(j, j->cHeader, "setVersion", SET_S);
	j->hTempo = method(j, j->cHeader, "setTempo", SET_I);
	j->hLyrics = method(j, j->cHeader, "getLyrics", "()L" VO "GpLyricsVo;");
	j->hMidiChannels = method(j, j->cHeader, "setMidiChannels", SET_L);
	j->lyTrack = method(j, j->cLyrics, "setTrackNumber", SET_I);
	j->lyLines = method(j, j->cLyrics, "setLyricsLines", SET_L);
	j->lnNew = method(j, j->cLine, CTOR);
	j->lnStart = method(j, j->cLine, "setStart", SET_I);
	j->lnLine = method(j, j->cLine, "setLine", SET_S);
	j->chNew = method(j, j->cChannel, CTOR);
	j->chInstrument = method(j, j->cChannel, "setInstrument", SET_I);
	j->chVolume = method(j, j->cChannel, "setVolume", SET_I);
	j->chBalance = method(j, j->cChannel, "setBalance", SET_I);
	j->chChorus = method(j, j->cChannel, "setChorus", SET_I);
	j->chReverb = method(j, j->cChannel, "setReverb", SET_I);
	j->chPhaser = method(j, j->cChannel, "setPhaser", SET_I);
	j->chTremolo = method(j, j->cChannel, "setTremolo", SET_I);
	if (!song)
		return !j->failed;

	{
		jclass cSong = find_class(j, VO "GpSongVo");
		j->sHeader = method(j, cSong, "getGpHeader", "()L" VO "GpHeaderVo;");
		j->sMeasureHeaders = method(j, cSong, "setMeasureHeaders", SET_L);
		j->sTrackHeaders = method(j, cSong, "setTrackHeaders", SET_L);
		j->sPairs = method(j, cSong, "setMeasureTrackPairs", SET_L);
		j->sMeasuresCount = method(j, cSong, "setMeasuresCount", SET_I);
		j->sTracksCount = method(j, cSong, "setTracksCount", SET_I);
	}
	j->cTrack = find_class(j, VO "GpTrackHeaderVo");
	j->cMHeader = find_class(j, VO "GpMeasureHeaderVo");
	j->cPair = find_class(j, VO "GpMeasureTrackPairVo");
	j->cBeat = find_class(j, VO "GpBeatVo");
	j->cDuration = find_class(j, VO "GpDurationVo");
	j->cNote = find_class(j, VO "GpNoteVo");
	j->cNoteFx = find_class(j, VO "GpNoteEffectsDataVo");
	j->cBend = find_class(j, VO "GpBendVo");
	j->cPoint = find_class(j, VO "GpBendPointVo");
	j->cBeatFx = find_class(j, VO "GpBeatEffectsDataVo");
	j->cChord = find_class(j, VO "GpChordDiagramDataVo");

	j->tNew = method(j, j->cTrack, CTOR);
	j->tName = method(j, j->cTrack, "setTrackName", SET_S);
	j->tStrings = method(j, j->cTrack, "setNumberOfStrings", SET_I);
	j->tFrets = method(j, j->cTrack, "setNumberOfFrets", SET_I);
	j->tCapo = method(j, j->cTrack, "setCapo", SET_I);
	j->tTuning = method(j, j->cTrack, "setStringTuning", SET_L);
	j->tChannel = method(j, j->cTrack, "setChannel", SET_I);
	j->tChannelFx = method(j, j->cTrack, "setChannelEffects", SET_I);
	j->tDrum = method(j, j->cTrack, "setDrumTrack", SET_Z);
	j->tTwelve = method(j, j->cTrack, "setTwelveStringedGuitarTrack", SET_Z);
	j->tBanjo = method(j, j->cTrack, "setBanjoTrack", SET_Z);
	j->tStaves = method(j, j->cTrack, "setNumberOfStaves", SET_I);
	j->tPort = method(j, j->cTrack, "setPort", SET_I);

	j->mNew = method(j, j->cMHeader, CTOR);
	j->mNumber = method(j, j->cMHeader, "setDisplayNumber", SET_I);
	j->mNum = method(j, j->cMHeader, "setNumerator", SET_I);
	j->mDen = method(j, j->cMHeader, "setDenominator", SET_I);
	j->mKey = method(j, j->cMHeader, "setKeyType", SET_I);
	j->mMode = method(j, j->cMHeader, "setKeyMode", SET_I);
	j->mRepeat = method(j, j->cMHeader, "setRepeatStart", SET_Z);
	j->mRepetitions = method(j, j->cMHeader, "setNumberOfRepetitions", SET_I);
	j->mAlternates = method(j, j->cMHeader, "setNumberOfAlternateEndings", SET_I);
	j->mMarker = method(j, j->cMHeader, "setMarker", SET_S);
	j->mDoubleBar = method(j, j->cMHeader, "setHasDoubleBar", SET_Z);
	j->mTriplet = method(j, j->cMHeader, "setTripletFeel", SET_I);

	j->pNew = method(j, j->cPair, CTOR);
	j->pBeats = method(j, j->cPair, "setBeats", SET_L);
	j->pBeatCount = method(j, j->cPair, "setBeatCount", SET_I);
	j->pWidths = method(j, j->cPair, "setBeatWidths", SET_L);

	j->bNew = method(j, j->cBeat, CTOR);
	j->bDuration = method(j, j->cBeat, "setDuration", "(L" VO "GpDurationVo;)V");
	j->bDotted = method(j, j->cBeat, "setHasDottedNotes", SET_Z);
	j->bTuplet = method(j, j->cBeat, "setnTupletValue", SET_I);
	j->bRest = method(j, j->cBeat, "setRestBeat", SET_Z);
	j->bEmpty = method(j, j->cBeat, "setEmptyBeat", SET_Z);
	j->bStrings = method(j, j->cBeat, "setStrings", SET_L);
	j->bNotes = method(j, j->cBeat, "setNotes", SET_L);
	j->bNoteCount = method(j, j->cBeat, "setNoteCount", SET_I);
	j->bWidth = method(j, j->cBeat, "setBeatWidth", "(F)V");
	j->bText = method(j, j->cBeat, "setText", SET_S);
	j->bChord = method(j, j->cBeat, "setChordDiagramData", "(L" VO "GpChordDiagramDataVo;)V");
	j->bFx = method(j, j->cBeat, "getBeatEffectsData", "()L" VO "GpBeatEffectsDataVo;");
	j->bTies = method(j, j->cBeat, "setHasTieNotes", SET_Z);

	j->dNew = method(j, j->cDuration, CTOR);
	j->dType = method(j, j->cDuration, "setType", SET_I);

	j->nNew = method(j, j->cNote, CTOR);
	j->nString = method(j, j->cNote, "setStringIndex", SET_I);
	j->nFret = method(j, j->cNote, "setFretNumber", SET_I);
	j->nTuplet = method(j, j->cNote, "setnTupletValue", SET_I);
	j->nTied = method(j, j->cNote, "setTied", SET_Z);
	j->nDead = method(j, j->cNote, "setDead", SET_Z);
	j->nGhost = method(j, j->cNote, "setGhost", SET_Z);
	j->nAccent = method(j, j->cNote, "setAccentuated", SET_Z);
	j->nDotted = method(j, j->cNote, "setDotted", SET_Z);
	j->nDynamic = method(j, j->cNote, "setDynamic", SET_I);
	j->nFx = method(j, j->cNote, "setNoteEffectsData", "(L" VO "GpNoteEffectsDataVo;)V");

	j->fxNew = method(j, j->cNoteFx, CTOR);
	j->fxHammer = method(j, j->cNoteFx, "setHasHammerOnPullOff", SET_Z);
	j->fxLetRing = method(j, j->cNoteFx, "setHasLetRing", SET_Z);
	j->fxPalmMute = method(j, j->cNoteFx, "setHasPalmMute", SET_Z);
	j->fxStaccato = method(j, j->cNoteFx, "setHasStaccato", SET_Z);
	j->fxVibrato = method(j, j->cNoteFx, "setHasLeftHandedVibrato", SET_Z);
	j->fxWide = method(j, j->cNoteFx, "setHasWideVibrato", SET_Z);
	j->fxSlide = method(j, j->cNoteFx, "setSlideType", SET_I);
	j->fxHarmonic = method(j, j->cNoteFx, "setHarmonicType", SET_I);
	j->fxBend = method(j, j->cNoteFx, "setBend", "(L" VO "GpBendVo;)V");

	j->beNew = method(j, j->cBend, CTOR);
	j->beType = method(j, j->cBend, "setBendType", SET_I);
	j->beValue = method(j, j->cBend, "setValue", SET_I);
	j->bePoints = method(j, j->cBend, "setBendPoints", SET_L);
	j->ptNew = method(j, j->cPoint, CTOR);
	j->ptPosition = method(j, j->cPoint, "setPosition", SET_I);
	j->ptValue = method(j, j->cPoint, "setValue", SET_I);

	j->sfDown = method(j, j->cBeatFx, "setDownStrokeDuration", "(L" VO "GpDurationVo;)V");
	j->sfUp = method(j, j->cBeatFx, "setUpStrokeDuration", "(L" VO "GpDurationVo;)V");

	j->cdNew = method(j, j->cChord, CTOR);
	j->cdName = method(j, j->cChord, "setName", SET_S);
	j->cdFrets = method(j, j->cChord, "setFrets", SET_L);
	j->cdBase = method(j, j->cChord, "setBaseFretNumber", SET_I);
	j->cdNumBarres = method(j, j->cChord, "setNumBarres", SET_I);
	j->cdBarreFrets = method(j, j->cChord, "setFretOfBarres", SET_L);
	j->cdBarreStarts = method(j, j->cChord, "setBarreStarts", SET_L);
	j->cdBarreEnds = method(j, j->cChord, "setBarreEnds", SET_L);
	j->cdFingering = method(j, j->cChord, "setFingering", SET_L);
	j->cdShowFingering = method(j, j->cChord, "setChordFingeringDisplayed", SET_I);
	j->cdMeasure = method(j, j->cChord, "setMeasure", SET_I);
	j->cdTrack = method(j, j->cChord, "setTrack", SET_I);
	return !j->failed;
}

#define ENV (j->env)

/*
 * After a Java exception (or a null object) j->failed is set and every further call is skipped,
 * so no JNI call runs with an exception pending; the caller then returns GP_ERR_JNI.
 */
static int check(J *j)
{
	if ((*ENV)->ExceptionCheck(ENV)) {
		(*ENV)->ExceptionClear(ENV);
		j->failed = 1;
	}
	return j->failed;
}

static jobject new_object(J *j, jclass c, jmethodID ctor)
{
	jobject o;
	if (j->failed)
		return NULL;
	o = (*ENV)->NewObject(ENV, c, ctor);
	if (check(j) || o == NULL) {
		j->failed = 1;
		(*ENV)->DeleteLocalRef(ENV, o);
		return NULL;
	}
	return o;
}

static jobject call_object(J *j, jobject obj, jmethodID id)
{
	jobject o;
	if (j->failed || obj == NULL)
		return NULL;
	o = (*ENV)->CallObjectMethod(ENV, obj, id);
	if (check(j))
		return NULL;
	return o;
}

#define CALL(obj, id, ...) do { \
		if (!j->failed && (obj) != NULL) { \
			(*ENV)->CallVoidMethod(ENV, obj, j->id, __VA_ARGS__); \
			check(j); \
		} \
	} while (0)
#define NEW(cls, id) new_object(j, j->cls, j->id)

/* Windows-1252 characters 0x80..0x9f; the rest of the 8-bit range is Latin-1. */
static const jchar cp1252[32] = {
	0x20ac, 0x0081, 0x201a, 0x0192, 0x201e, 0x2026, 0x2020, 0x2021, 0x02c6, 0x2030, 0x0160, 0x2039,
	0x0152, 0x008d, 0x017d, 0x008f, 0x0090, 0x2018, 0x2019, 0x201c, 0x201d, 0x2022, 0x2013, 0x2014,
	0x02dc, 0x2122, 0x0161, 0x203a, 0x0153, 0x009d, 0x017e, 0x0178
};

static jstring jstr(J *j, Str s)
{
	jchar buf[256] = { 0 }, *chars = buf;
	jstring ret;
	int i;
	if (j->failed)
		return NULL;
	if (s.n > 256) {
		chars = malloc(sizeof(jchar) * (size_t) s.n);
		if (chars == NULL) {
			j->failed = 1;
			return NULL;
		}
	}
	for (i = 0; i < s.n; i++)
		chars[i] = s.p[i] >= 0x80 && s.p[i] < 0xa0 ? cp1252[s.p[i] - 0x80] : s.p[i];
	ret = (*ENV)->NewString(ENV, chars, s.n);
	if (chars != buf)
		free(chars);
	if (check(j) || ret == NULL) {
		j->failed = 1;
		return NULL;
	}
	return ret;
}

static void set_string(J *j, jobject obj, jmethodID id, Str s)
{
	jstring v = jstr(j, s);
	if (v != NULL && obj != NULL) {
		(*ENV)->CallVoidMethod(ENV, obj, id, v);
		check(j);
	}
	(*ENV)->DeleteLocalRef(ENV, v);
}

static void add(J *j, jobject list, jobject item)
{
	if (!j->failed && list != NULL && item != NULL) {
		(*ENV)->CallBooleanMethod(ENV, list, j->listAdd, item);
		check(j);
	} else {
		j->failed = 1;
	}
	(*ENV)->DeleteLocalRef(ENV, item);
}

static jobject boxed_int(J *j, int v)
{
	jobject o;
	if (j->failed)
		return NULL;
	o = (*ENV)->CallStaticObjectMethod(ENV, j->cInteger, j->intOf, (jint) v);
	return check(j) ? NULL : o;
}

static jobject boxed_float(J *j, float v)
{
	jobject o;
	if (j->failed)
		return NULL;
	o = (*ENV)->CallStaticObjectMethod(ENV, j->cFloat, j->floatOf, (jfloat) v);
	return check(j) ? NULL : o;
}

static jobject int_list(J *j, const int *v, int n)
{
	jobject list = NEW(cList, listNew);
	int i;
	for (i = 0; i < n; i++)
		add(j, list, boxed_int(j, v[i]));
	return list;
}

static jobject duration(J *j, int type)
{
	jobject d = NEW(cDuration, dNew);
	CALL(d, dType, (jint) type);
	return d;
}

static void fill_header(J *j, jobject h, Song *s)
{
	jobject lyrics, lines, channels;
	int i;
	set_string(j, h, j->hTitle, s->title);
	set_string(j, h, j->hSubTitle, s->subtitle);
	set_string(j, h, j->hInterpreter, s->artist);
	set_string(j, h, j->hAlbum, s->album);
	set_string(j, h, j->hSongAuthor, s->words);
	set_string(j, h, j->hMusicAuthor, s->music);
	set_string(j, h, j->hPieceAuthor, s->tab);
	set_string(j, h, j->hPieceAuthor2, s->music);
	set_string(j, h, j->hCopyright, s->copyright);
	set_string(j, h, j->hInstructions, s->instructions);
	set_string(j, h, j->hVersion, s->version_str);
	CALL(h, hTempo, (jint) s->tempo);

	if (s->version >= 400) {
		lyrics = call_object(j, h, j->hLyrics);
		if (lyrics != NULL) {
			lines = NEW(cList, listNew);
			for (i = 0; i < 5; i++) {
				jobject line = NEW(cLine, lnNew);
				CALL(line, lnStart, (jint) s->lyric_start[i]);
				set_string(j, line, j->lnLine, s->lyric[i]);
				add(j, lines, line);
			}
			CALL(lyrics, lyTrack, (jint) s->lyrics_track);
			CALL(lyrics, lyLines, lines);
			(*ENV)->DeleteLocalRef(ENV, lines);
			(*ENV)->DeleteLocalRef(ENV, lyrics);
		}
	}

	channels = NEW(cList, listNew);
	for (i = 0; i < 64; i++) {
		Channel *c = &s->channels[i];
		jobject ch = NEW(cChannel, chNew);
		CALL(ch, chInstrument, (jint) c->instrument);
		CALL(ch, chVolume, (jint) c->volume);
		CALL(ch, chBalance, (jint) c->balance);
		CALL(ch, chChorus, (jint) c->chorus);
		CALL(ch, chReverb, (jint) c->reverb);
		CALL(ch, chPhaser, (jint) c->phaser);
		CALL(ch, chTremolo, (jint) c->tremolo);
		add(j, channels, ch);
	}
	CALL(h, hMidiChannels, channels);
	(*ENV)->DeleteLocalRef(ENV, channels);
}

static jobject make_track(J *j, Track *t)
{
	jobject o = NEW(cTrack, tNew), tuning;
	int drum = (t->flags & 0x01) || t->channel == 10;
	set_string(j, o, j->tName, t->name);
	CALL(o, tStrings, (jint) t->nstrings);
	CALL(o, tFrets, (jint) t->frets);
	CALL(o, tCapo, (jint) t->capo);
	tuning = int_list(j, t->tuning, 7);
	CALL(o, tTuning, tuning);
	(*ENV)->DeleteLocalRef(ENV, tuning);
	CALL(o, tChannel, (jint) (t->channel > 0 ? t->channel - 1 : 0));
	CALL(o, tChannelFx, (jint) (t->effect_channel - 1));
	CALL(o, tDrum, (jboolean) (drum != 0));
	CALL(o, tTwelve, (jboolean) ((t->flags & 0x02) != 0));
	CALL(o, tBanjo, (jboolean) ((t->flags & 0x04) != 0));
	CALL(o, tStaves, (jint) 1);
	CALL(o, tPort, (jint) t->port);
	return o;
}

static jobject make_measure_header(J *j, MHeader *h, int m)
{
	jobject o = NEW(cMHeader, mNew);
	CALL(o, mNumber, (jint) (m + 1));
	CALL(o, mNum, (jint) h->numerator);
	CALL(o, mDen, (jint) h->denominator);
	CALL(o, mKey, (jint) h->key);
	CALL(o, mMode, (jint) h->key_mode);
	CALL(o, mRepeat, (jboolean) (h->repeat_start != 0));
	CALL(o, mRepetitions, (jint) h->repetitions);
	CALL(o, mAlternates, (jint) h->alternates);
	if (h->has_marker)
		set_string(j, o, j->mMarker, h->marker);
	CALL(o, mDoubleBar, (jboolean) (h->double_bar != 0));
	CALL(o, mTriplet, (jint) h->triplet_feel);
	return o;
}

static jobject make_chord(J *j, Chord *c, int nstrings, int m, int t)
{
	jobject o = NEW(cChord, cdNew), list;
	int frets[7], fingering[8], i, n = c->nfrets < nstrings ? c->nfrets : nstrings;
	set_string(j, o, j->cdName, c->name);
	for (i = 0; i < n; i++)
		frets[i] = c->frets[i] < -1 ? -1 : c->frets[i];
	list = int_list(j, frets, n);
	CALL(o, cdFrets, list);
	(*ENV)->DeleteLocalRef(ENV, list);
	CALL(o, cdBase, (jint) c->first_fret);
	CALL(o, cdNumBarres, (jint) c->nbarres);
	list = int_list(j, c->barre_fret, c->nbarres);
	CALL(o, cdBarreFrets, list);
	(*ENV)->DeleteLocalRef(ENV, list);
	list = int_list(j, c->barre_start, c->nbarres);
	CALL(o, cdBarreStarts, list);
	(*ENV)->DeleteLocalRef(ENV, list);
	list = int_list(j, c->barre_end, c->nbarres);
	CALL(o, cdBarreEnds, list);
	(*ENV)->DeleteLocalRef(ENV, list);
	if (c->has_fingering) {
		/* ChordView reads the finger of string index i at i + 1 */
		fingering[0] = 0;
		for (i = 0; i < 7; i++)
			fingering[i + 1] = c->fingering[i];
		list = int_list(j, fingering, 8);
		CALL(o, cdFingering, list);
		(*ENV)->DeleteLocalRef(ENV, list);
	}
	CALL(o, cdShowFingering, (jint) (c->show ? 1 : 0));
	CALL(o, cdMeasure, (jint) m);
	CALL(o, cdTrack, (jint) t);
	return o;
}

/* The slide mask in the encoding GpParser expects for the extension it was given. */
static int slide_for(int mask, int ext)
{
	if (mask == 0 || ext == 5)
		return mask;
	if (ext == 3)
		return 1;
	if (mask & 1) return 1;
	if (mask & 2) return 2;
	if (mask & 4) return 3;
	if (mask & 8) return 4;
	if (mask & 16) return -1;
	return -2;
}

static jobject make_note(J *j, Beat *b, Note *n, int tuplet, int ext)
{
	jobject o = NEW(cNote, nNew);
	int vibrato = n->vibrato || b->vibrato, harmonic = n->harmonic ? n->harmonic : b->harmonic;
	CALL(o, nString, (jint) (n->string - 1));
	CALL(o, nFret, (jint) n->fret);
	CALL(o, nTuplet, (jint) tuplet);
	CALL(o, nTied, (jboolean) (n->type == 2));
	CALL(o, nDead, (jboolean) (n->type == 3));
	CALL(o, nGhost, (jboolean) (n->ghost != 0));
	CALL(o, nAccent, (jboolean) (n->accent != 0));
	CALL(o, nDotted, (jboolean) (b->dotted != 0));
	CALL(o, nDynamic, (jint) n->dynamic);
	if (n->has_fx || vibrato || b->wide_vibrato || harmonic) {
		jobject fx = NEW(cNoteFx, fxNew);
		CALL(fx, fxHammer, (jboolean) (n->hammer != 0));
		CALL(fx, fxLetRing, (jboolean) (n->let_ring != 0));
		CALL(fx, fxPalmMute, (jboolean) (n->palm_mute != 0));
		CALL(fx, fxStaccato, (jboolean) (n->staccato != 0));
		CALL(fx, fxVibrato, (jboolean) (vibrato != 0));
		CALL(fx, fxWide, (jboolean) (b->wide_vibrato != 0));
		CALL(fx, fxSlide, (jint) slide_for(n->slide, ext));
		CALL(fx, fxHarmonic, (jint) harmonic);
		if (n->bend != NULL) {
			jobject bend = NEW(cBend, beNew), points = NEW(cList, listNew);
			int i;
			CALL(bend, beType, (jint) n->bend->type);
			CALL(bend, beValue, (jint) n->bend->value);
			for (i = 0; i < n->bend->count; i++) {
				jobject p = NEW(cPoint, ptNew);
				CALL(p, ptPosition, (jint) n->bend->points[i].position);
				CALL(p, ptValue, (jint) n->bend->points[i].value);
				add(j, points, p);
			}
			CALL(bend, bePoints, points);
			CALL(fx, fxBend, bend);
			(*ENV)->DeleteLocalRef(ENV, points);
			(*ENV)->DeleteLocalRef(ENV, bend);
		}
		CALL(o, nFx, fx);
		(*ENV)->DeleteLocalRef(ENV, fx);
	}
	return o;
}

/* sqrt(fraction of a whole note) for duration types -2..5 */
static const float beat_widths[8] = {
	1.0f, 0.70710678f, 0.5f, 0.35355339f, 0.25f, 0.17677670f, 0.125f, 0.08838835f
};

/* GP stroke speed 1..6 (128th .. quarter) as a duration type. */
static int stroke_type(int speed)
{
	return speed >= 1 && speed <= 6 ? 6 - speed : 4;
}

static jobject make_beat(J *j, Beat *b, int nstrings, int m, int t, int ext)
{
	jobject o, d, list;
	int flags[7], i, ties = 0, tuplet = b->tuplet >= 2 && b->tuplet <= 13 ? b->tuplet : 0;
	if (j->failed || (*ENV)->PushLocalFrame(ENV, 32) != 0) {
		check(j);
		j->failed = 1;
		return NULL;
	}
	o = NEW(cBeat, bNew);
	d = duration(j, b->duration);
	CALL(o, bDuration, d);
	CALL(o, bDotted, (jboolean) (b->dotted != 0));
	CALL(o, bTuplet, (jint) tuplet);
	CALL(o, bRest, (jboolean) (b->status == 2));
	CALL(o, bEmpty, (jboolean) (b->status == 0));
	for (i = 0; i < 7; i++)
		flags[i] = (b->strings >> i) & 1;
	list = int_list(j, flags, 7);
	CALL(o, bStrings, list);
	list = NEW(cList, listNew);
	for (i = 0; i < b->nnotes; i++) {
		add(j, list, make_note(j, b, &b->notes[i], tuplet, ext));
		ties |= b->notes[i].type == 2;
	}
	CALL(o, bNotes, list);
	CALL(o, bNoteCount, (jint) b->nnotes);
	CALL(o, bWidth, (jfloat) beat_widths[b->duration + 2]);
	if (b->has_text)
		set_string(j, o, j->bText, b->text);
	if (b->chord != NULL)
		CALL(o, bChord, make_chord(j, b->chord, nstrings, m, t));
	if (b->stroke_down > 0 || b->stroke_up > 0) {
		jobject fx = call_object(j, o, j->bFx);
		if (fx != NULL) {
			if (b->stroke_down > 0)
				CALL(fx, sfDown, duration(j, stroke_type(b->stroke_down)));
			if (b->stroke_up > 0)
				CALL(fx, sfUp, duration(j, stroke_type(b->stroke_up)));
		}
	}
	CALL(o, bTies, (jboolean) (ties != 0));
	return (*ENV)->PopLocalFrame(ENV, o);
}

static jobject make_pair(J *j, Bar *bar, int nstrings, int m, int t, int ext)
{
	jobject o, beats, widths;
	int i;
	if (j->failed || (*ENV)->PushLocalFrame(ENV, 16) != 0) {
		check(j);
		j->failed = 1;
		return NULL;
	}
	o = NEW(cPair, pNew);
	beats = NEW(cList, listNew);
	widths = NEW(cList, listNew);
	for (i = 0; i < bar->nbeats && !j->failed; i++) {
		Beat *b = &bar->beats[i];
		add(j, beats, make_beat(j, b, nstrings, m, t, ext));
		add(j, widths, boxed_float(j, beat_widths[b->duration + 2]));
	}
	CALL(o, pBeats, beats);
	CALL(o, pBeatCount, (jint) bar->nbeats);
	CALL(o, pWidths, widths);
	return (*ENV)->PopLocalFrame(ENV, o);
}

static int fill_song(J *j, jobject song, Song *s, int ext)
{
	jobject header, tracks, headers, pairs;
	int m, t;
	header = call_object(j, song, j->sHeader);
	if (header == NULL)
		return GP_ERR_JNI;
	fill_header(j, header, s);
	(*ENV)->DeleteLocalRef(ENV, header);
	if (check(j))
		return GP_ERR_JNI;

	tracks = NEW(cList, listNew);
	for (t = 0; t < s->ntracks; t++)
		add(j, tracks, make_track(j, &s->tracks[t]));
	headers = NEW(cList, listNew);
	for (m = 0; m < s->nmeasures; m++)
		add(j, headers, make_measure_header(j, &s->headers[m], m));
	if (check(j))
		return GP_ERR_JNI;

	pairs = NEW(cList, listNew);
	for (m = 0; m < s->nmeasures; m++) {
		jobject row = NEW(cList, listNew);
		for (t = 0; t < s->ntracks; t++) {
			Bar *bar = &s->bars[(size_t) m * (size_t) s->ntracks + (size_t) t];
			add(j, row, make_pair(j, bar, s->tracks[t].nstrings, m, t, ext));
			if (check(j))
				return GP_ERR_JNI;
		}
		add(j, pairs, row);
	}

	CALL(song, sTrackHeaders, tracks);
	CALL(song, sMeasureHeaders, headers);
	CALL(song, sPairs, pairs);
	CALL(song, sTracksCount, (jint) s->ntracks);
	CALL(song, sMeasuresCount, (jint) s->nmeasures);
	(*ENV)->DeleteLocalRef(ENV, tracks);
	(*ENV)->DeleteLocalRef(ENV, headers);
	(*ENV)->DeleteLocalRef(ENV, pairs);
	return check(j) ? GP_ERR_JNI : GP_OK;
}

/* ------------------------------------------------------------------------------------------ */
/* Entry points                                                                                 */
/* ------------------------------------------------------------------------------------------ */

static unsigned char *load_file(JNIEnv *env, jstring path, size_t *len, int *err)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f;
	long size;
	unsigned char *buf = NULL;
	*err = GP_ERR_IO;
	if (p == NULL)
		return NULL;
	f = fopen(p, "rb");
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && size <= GP_MAX_FILE_SIZE
			&& fseek(f, 0, SEEK_SET) == 0) {
		buf = malloc((size_t) size + 1);
		if (buf == NULL)
			*err = GP_ERR_MEMORY;
		else if (fread(buf, 1, (size_t) size, f) != (size_t) size) {
			free(buf);
			buf = NULL;
		} else {
			*len = (size_t) size;
		}
	}
	fclose(f);
	return buf;
}

/* Reads the file and, when it was read completely, fills the Java object. */
static int import(JNIEnv *env, jobject target, jstring path, int song, int ext)
{
	Reader r;
	Song s;
	J j;
	int ret;
	unsigned char *buf;
	size_t len = 0;
	if (target == NULL || path == NULL)
		return GP_ERR_ARGS;
	buf = load_file(env, path, &len, &ret);
	if (buf == NULL)
		return ret;
	memset(&r, 0, sizeof(r));
	memset(&s, 0, sizeof(s));
	r.buf = buf;
	r.len = len;
	ret = setjmp(r.fail);
	if (ret == 0) {
		read_song(&r, &s, !song);
		if (!init_java(&j, env, song) || check(&j)) {
			(*env)->ExceptionClear(env);
			ret = GP_ERR_JNI;
		} else if (song) {
			ret = fill_song(&j, target, &s, ext >= 3 && ext <= 5 ? ext : s.version / 100);
		} else {
			fill_header(&j, target, &s);
			ret = check(&j) ? GP_ERR_JNI : GP_OK;
		}
	}
	free_blocks(&r);
	free(buf);
	return ret;
}

/*
 * int getGpSong(GpSongVo gpSong, String filePath, int trackNumberToParse, int trackType)
 * Every track is read whatever trackNumberToParse is. trackType is the version digit GpParser took
 * from the extension; slide codes are handed over in that version's encoding, since GpParser
 * decodes them by the extension.
 */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_getGpSong(JNIEnv *env, jclass cls,
		jobject gpSong, jstring filePath, jint trackNumberToParse, jint trackType)
{
	(void) cls;
	(void) trackNumberToParse;
	return import(env, gpSong, filePath, 1, trackType);
}

/*
 * int getGpHeader(GpHeaderVo headerVo, String filePath, int trackNum)
 * Fills the texts, version, tempo, lyrics and MIDI channels only.
 */
JNIEXPORT jint JNICALL Java_com_elnomex_guitartabs_util_JNILibrary_getGpHeader(JNIEnv *env,
		jclass cls, jobject headerVo, jstring filePath, jint trackNum)
{
	(void) cls;
	(void) trackNum;
	return import(env, headerVo, filePath, 0, 0);
}
