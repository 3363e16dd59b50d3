package com.elnomex.guitartabs.vo;

/**
 * GpMusicalNoteVo - a note where is played.
 * 
 * <p>
 * GpMusicalNoteVo - includes methods which calculate the note value relative to
 * other notes, what type of note it is, and which octave it is in.
 * </p>
 */
public class GpMusicalNoteVo {
	/*
	 * 0, 1, 2, 3, 4, 5, 6 C, D, E, F, G, A, B
	 */

	private GpNoteVo note = new GpNoteVo();
	/*
	 * Could be a tailor-made GPNoteEnum
	 */
	private int noteValue;
	/**
	 * The octave outranks the letter when notes are ordered; see compareNote and getRealValue.
	 */
	private int octave;
	/**
	 * Created in the constructor, so it is not null unless setEffects is given null.
	 */
	private GpNoteEffectsDataVo effects;
	private boolean isDead;
	private boolean isGhost;
	private boolean isTie;
	private boolean hasSharp;
	private boolean hasFlat;

	private int stringNumber;

	private int tuningValue;

	private int midiValue;
	private int drumNoteType;
	
	/**
	 * Float.MIN_VALUE is the smallest positive float, not a negative one, so this default compares
	 * greater than zero.
	 */
	private float realPos = Float.MIN_VALUE;
	
	private int stringIndex=0;


	/**
	 * Only the letter, octave, sharp and tuning come from the arguments. isTie and stringNumber
	 * keep the Java defaults of false and 0, and note keeps its fresh GpNoteVo.
	 */
	public GpMusicalNoteVo(final int aNoteValue, final int anOctave, final boolean isSharp,
			final int theTuning) {
		this.noteValue = aNoteValue;
		this.octave = anOctave;
		this.effects = new GpNoteEffectsDataVo();
		this.isDead = false;
		this.isGhost = false;
		this.hasSharp = isSharp;
		this.hasFlat = false;
		this.tuningValue = theTuning;
		this.midiValue = 0;
		this.drumNoteType = -2;
		this.realPos = Float.MIN_VALUE;
		this.stringIndex = 0;
	}

	public GpNoteVo getNote() {
		return note;
	}

	public void setNote(GpNoteVo note) {
		this.note = note;
	}

	public int getNoteValue() {
		return noteValue;
	}

	public void setNoteValue(int noteValue) {
		this.noteValue = noteValue;
	}

	public int getOctave() {
		return octave;
	}

	public void setOctave(int octave) {
		this.octave = octave;
	}

	public GpNoteEffectsDataVo getEffects() {
		return effects;
	}

	public void setEffects(GpNoteEffectsDataVo effects) {
		this.effects = effects;
	}

	public boolean isDead() {
		return isDead;
	}

	public void setDead(boolean isDead) {
		this.isDead = isDead;
	}

	public boolean isGhost() {
		return isGhost;
	}

	public void setGhost(boolean isGhost) {
		this.isGhost = isGhost;
	}

	public boolean isTie() {
		return isTie;
	}

	public void setTie(boolean isTie) {
		this.isTie = isTie;
	}

	public boolean isHasSharp() {
		return hasSharp;
	}

	public void setHasSharp(boolean hasSharp) {
		this.hasSharp = hasSharp;
	}

	/**
	 * Check if this note has a flat.
	 * 
	 * <p>
	 * Sharps and Flats are equivalent. Idally, this method should not be called
	 * much, nor used much. Have to check the KEY of the song to know which type
	 * (sharp, flat) should be used.
	 * </p>
	 * 
	 * @return - TRUE if this note has a FLAT.
	 */
	public boolean isHasFlat() {
		return hasFlat;
	}

	public void setHasFlat(boolean hasFlat) {
		this.hasFlat = hasFlat;
	}

	public int getTuningValue() {
		return tuningValue;
	}

	public void setTuningValue(int tuningValue) {
		this.tuningValue = tuningValue;
	}

	public int getStringNumber() {
		return stringNumber;
	}

	public void setStringNumber(int stringNumber) {
		this.stringNumber = stringNumber;
	}

	public int getStringIndex() {
		return stringIndex;
	}

	public void setStringIndex(int stringIndex) {
		this.stringIndex = stringIndex;
	}

	/**
	 * Get the note type details.
	 * 
	 * <p>
	 * The description holds the note value and its letter name ("#" marks a
	 * sharp), the octave, the pitch, the real value, the position and the
	 * string index.
	 * </p>
	 * 
	 * @return the readable description of this note
	 */
	public String getDescription() {
		StringBuilder sbDesc = new StringBuilder();
		// The pitch shown comes from getNotePitch, which adds 12 and ignores a sharp on E or B.
		sbDesc.append("Note Value ").append(this.noteValue).append("|")
				.append(this.getNoteValueStr(this.noteValue))
				.append(this.hasSharp ? "# " : " ")
				.append(" at octave ").append(this.octave).append(" and pitch ")
				.append(this.getNotePitch()).append(" value ")
				.append(this.getRealValue())
				.append(" pos ").append(this.getRealPos())
				.append(" stringIndex ").append(this.getStringIndex());
		return sbDesc.toString();
	}

	/**
	 * Maps 0..6 to C..B; 7 and any other value give an empty string.
	 */
	public String getNoteValueStr(final int noteValue) {
		String s="";
		switch (noteValue) {
		case 0:
			s = "C";
			break;
		case 1:
			s = "D";
			break;
		case 2:
			s = "E";
			break;
		case 3:
			s = "F";
			break;
		case 4:
			s = "G";
			break;
		case 5:
			s = "A";
			break;
		case 6:
			s = "B";
			break;
		case 7:
			s = "";
			break;
		default:
			s = "";
			break;
		}
		return s;
	}

	public int getMidiValue() {
		return midiValue;
	}

	public void setMidiValue(int midiValue) {
		this.midiValue = midiValue;
	}

	public int getDrumNoteType() {
		return drumNoteType;
	}

	public void setDrumNoteType(int drumNoteType) {
		this.drumNoteType = drumNoteType;
	}

	/**
	 * Compare notes.
	 *
	 * <p>
	 * Compares the note relative to other notes.
	 * </p>
	 * 
	 * <p>
	 * If the octave is equal, then compare to the noteValue. Otherwise the
	 * higher octave is the "largest".
	 * </p>
	 * 
	 * @param withNote
	 * @return
	 */
	public int compareNote(final GpMusicalNoteVo withNote) {
		int retVal = 0;
		// The octave decides first and then the letter. Sharps are not compared, so C and C# at
		// the same octave return 0. A null argument throws NullPointerException.
		if (this.octave > withNote.getOctave()) {
			// If >, "thisNote" is the larger note
			retVal = 1;
		} else if (this.octave < withNote.getOctave()) {
			retVal = -1;
		} else {
			// Must compare notes themselves
			if (this.noteValue > withNote.getNoteValue()) {
				retVal = 1;
			} else if (this.noteValue < withNote.getNoteValue()) {
				retVal = -1;
			} else {
				// Both the octave and note are equal
				retVal = 0;
			}
		}
		return retVal;
	}

	/**
	 * Compare the note, relative to the GPNoteOctavePairVo pair.
	 * 
	 * <p>
	 * Compares the note relative to a GPNoteOctavePairVo item.
	 * </p>
	 * 
	 * <p>
	 * If the octave is equal, then compare to the noteValue. Otherwise the
	 * higher octave is the "largest".
	 * </p>
	 * 
	 * @param aPair
	 * @return
	 */
	public int compareWithNoteOctavePair(final GpNoteOctavePairVo aPair) {
		int retVal = 0;
		// Same ordering as compareNote, but against a pair; the pair's sharp is not compared.
		if (this.octave > aPair.getOctave()) {
			// If >, "thisNote" is the larger note
			retVal = 1;
		} else if (this.octave < aPair.getOctave()) {
			retVal = -1;
		} else {
			// Must compare notes themselves
			if (this.noteValue > aPair.getNoteValue()) {
				retVal = 1;
			} else if (this.noteValue < aPair.getNoteValue()) {
				retVal = -1;
			} else {
				// Both the octave and note are equal
				retVal = 0;
			}
		}
		return retVal;
	}

	/**
	 * Letter name of a note value (0 = C ... 6 = B), empty otherwise.
	 * 
	 * @param theNoteValue
	 * @return
	 */
	public String noteStringForValue(final int theNoteValue) {
		// Same mapping as getNoteValueStr; values outside 0..6 give an empty string.
		String s = "";
		switch (theNoteValue) {
		case 0:
			s = "C";
			break;
		case 1:
			s = "D";
			break;
		case 2:
			s = "E";
			break;
		case 3:
			s = "F";
			break;
		case 4:
			s = "G";
			break;
		case 5:
			s = "A";
			break;
		case 6:
			s = "B";
			break;
		}
		return s;
	}

	public int getRealValue() {
		// Seven letter steps per octave, with sharps ignored: G (4) at octave 4 gives 4 * 7 + 4 =
		// 32.
		return this.octave * 7 + this.noteValue;
	}

	/**
	 * Get note-octave pair.
	 *
	 * <p>
	 * Extracts a GPNoteOctavePairVo item representing the note and octave,
	 * without the "string" value, and creates a GPNoteOctavePairVo item.
	 * </p>
	 * 
	 * @param note
	 * @param octave
	 * @param hasSharp
	 * @return
	 */
	public GpNoteOctavePairVo getNoteOctavePairWithNote(final int note,
			final int octave, final boolean hasSharp) {
		GpNoteOctavePairVo pair = new GpNoteOctavePairVo();
		pair.setNoteValue(note);
		pair.setOctave(octave);
		pair.setHasSharp(hasSharp);
		return pair;
	}

	public int getValueForNoteOctavePair(final GpNoteOctavePairVo aPair) {
		// Same seven-step formula as getRealValue, applied to the pair.
		return aPair.getOctave() * 7 + aPair.getNoteValue();
	}

	public GpNoteOctavePairVo getNoteOctavePairFromValue(final int value) {
		// Here the value counts semitones, twelve per octave. For example, 61 gives remainder 1, C
		// sharp, and octave 5. Black keys always come back as the sharp of the letter below.
		final int rawNote = value % 12;
		int musicalNote = 0;
		boolean hasSharp = false;
		switch (rawNote) {
		case 0:
			musicalNote = 0; // C
			hasSharp = false;
			break;
		case 1:
			musicalNote = 0; // C#
			hasSharp = true;
			break;
		case 2:
			musicalNote = 1;// D
			hasSharp = false;
			;
			break;
		case 3:
			musicalNote = 1; // D#
			hasSharp = true;
			;
			break;
		case 4:
			musicalNote = 2; // E
			hasSharp = false;
			;
			break;
		case 5:
			musicalNote = 3; // F
			hasSharp = false;
			;
			break;
		case 6:
			musicalNote = 3;// F#
			hasSharp = true;
			;
			break;
		case 7:
			musicalNote = 4;// G
			hasSharp = false;
			;
			break;
		case 8:
			musicalNote = 4;// G#
			hasSharp = true;
			;
			break;
		case 9:
			musicalNote = 5; // A
			hasSharp = false;
			break;
		case 10:
			musicalNote = 5; // A#
			hasSharp = true;
			break;
		case 11:
			musicalNote = 6; // B
			hasSharp = false;
			;
			break;
		default:
			break;
		}
		final int octave = value / 12;
		final GpNoteOctavePairVo pair = this.getNoteOctavePairWithNote(
				musicalNote, octave, hasSharp);
		return pair;
	}

	/**
	 * Get the equivalent note, with a sharp or flat change --expressed as a
	 * <code>GPMusicalNoteVo</code> item.
	 * 
	 * <ul>
	 * <li>D# = Eb
	 * </ul>
	 * 
	 * @return
	 */
	public GpMusicalNoteVo getEquivalentNote() {
		GpMusicalNoteVo retNote = null;
		if (!this.hasSharp) {
			// Not sharp: copy the note as it is
			retNote = new GpMusicalNoteVo(this.noteValue, this.octave,
					this.hasSharp, this.tuningValue);
			retNote.setHasFlat(false);
			retNote.setDead(this.isDead);
			retNote.setDrumNoteType(this.drumNoteType);
			// The effects object and the GpNoteVo are passed by reference, so a change made
			// through either note shows in both.
			retNote.setEffects(this.effects);
			retNote.setGhost(this.isGhost);
			retNote.setMidiValue(this.midiValue);
			retNote.setNote(this.note);
			retNote.setRealPos(this.realPos);
			retNote.setStringNumber(this.stringNumber);
			retNote.setStringIndex(this.stringIndex);
			retNote.setTie(isTie);
		} else {
			// Sharp: express as the flat of the next note; E# and B# become F and the next C
			final boolean isEorB = this.noteValue == 2 || this.noteValue == 6;
			retNote = new GpMusicalNoteVo((this.noteValue + 1) % 7,
					this.noteValue == 6 ? this.octave + 1 : this.octave,
					false, this.tuningValue);
			retNote.setHasFlat(!isEorB);
			retNote.setDead(this.isDead);
			retNote.setDrumNoteType(this.drumNoteType);
			retNote.setEffects(this.effects);
			retNote.setGhost(this.isGhost);
			retNote.setMidiValue(this.midiValue);
			retNote.setNote(this.note);
			retNote.setRealPos(this.realPos);
			retNote.setStringNumber(this.stringNumber);
			retNote.setStringIndex(this.stringIndex);
			retNote.setTie(isTie);
		}
		return retNote;
	}

	/**
	 * Produces the pitch of this note from its note-octave pair.
	 * 
	 * @return octave * 12 plus the semitone offset of the note
	 */
	public int getNotePitch2() {

		// Builds a pair from this note's own letter, octave and sharp, then reuses
		// notePitchFromNoteOctavePair.
		GpNoteOctavePairVo aPair = this.getNoteOctavePairWithNote(
				this.getNoteValue(), this.getOctave(), this.isHasSharp());

		return this.notePitchFromNoteOctavePair(aPair);

	}

	/**
	 * Produces the pitch for the note of the given pair.
	 * 
	 * <p>
	 * The octave of this note is used; the note value and the sharp come from
	 * the pair.
	 * </p>
	 * 
	 * @return octave * 12 plus the semitone offset of the note
	 */
	public int notePitchFromNoteOctavePair(final GpNoteOctavePairVo thePair) {
		// The octave comes from this note, not from the pair, so the pair's octave has no effect.
		int thePitch = this.octave * 12;
		if (thePair.getNoteValue() == 0) {
			thePitch += 0;
		} else if (thePair.getNoteValue() == 1) {
			thePitch += 2;
		} else if (thePair.getNoteValue() == 2) {
			thePitch += 4;
		} else if (thePair.getNoteValue() == 3) {
			thePitch += 5;
		} else if (thePair.getNoteValue() == 4) {
			thePitch += 7;
		} else if (thePair.getNoteValue() == 5) {
			thePitch += 9;
		} else if (thePair.getNoteValue() == 6) {
			thePitch += 11;
		}
		// The sharp adds one semitone even on E or B, so E# lands on F's pitch; getNotePitch
		// ignores it there.
		thePitch += (thePair.isHasSharp()) ? 1 : 0;
		return thePitch;
	}

	/**
	 * Get musical note pitch.
	 *
	 * <p>
	 * A sharp is ignored on E and B.
	 * </p>
	 * 
	 * @return octave * 12 plus the semitone offset of the note, plus 12
	 */
	public int getNotePitch() {
		// Example: F# at octave 4 gives 48 + 6 + 12 = 66. A note value outside 0..6 adds no
		// offset.
		int thePitch = this.octave * 12;
		if (this.noteValue == 0 && this.hasSharp == false) {
			thePitch += 0;
		} else if (this.noteValue == 0 && this.hasSharp == true) {
			thePitch += 1;
		} else if (this.noteValue == 1 && this.hasSharp == false) {
			thePitch += 2;
		} else if (this.noteValue == 1 && this.hasSharp == true) {
			thePitch += 3;
		} else if (this.noteValue == 2) {
			thePitch += 4;
		} else if (this.noteValue == 3 && this.hasSharp == false) {
			thePitch += 5;
		} else if (this.noteValue == 3 && this.hasSharp == true) {
			thePitch += 6;
		} else if (this.noteValue == 4 && this.hasSharp == false) {
			thePitch += 7;
		} else if (this.noteValue == 4 && this.hasSharp == true) {
			thePitch += 8;
		} else if (this.noteValue == 5 && this.hasSharp == false) {
			thePitch += 9;
		} else if (this.noteValue == 5 && this.hasSharp == true) {
			thePitch += 10;
		} else if (this.noteValue == 6) {
			thePitch += 11;
		}
		// The extra 12 puts every result one octave above the pitch from getNotePitch2.
		thePitch += 12;
		return thePitch;
	}

	/**
	 * Semitone value of a note given by its step name, alteration and octave.
	 *
	 * @param noteStep
	 * @param noteOctave
	 * @param noteAlter
	 * @param clefChange
	 * @param octaveRef
	 * @return - the semitone index plus (noteOctave + clefChange) * 12
	 */
	public int getMusicalNoteValue(final String noteStep, final int noteOctave,
			final int noteAlter, final int clefChange, final int octaveRef) {

		final String[] KEY_NAMES = { "C", "C#", "D", "D#", "E", "F", "F#", "G",
				"G#", "A", "A#", "B" };
		// A null step throws NullPointerException. Names are matched ignoring case, and a step
		// that matches none leaves index 0, the C slot.
		String s = noteStep.toUpperCase();
		int noteIndex = 0;
		for (int index = 0; index < 12; index++) {
			if (s.equalsIgnoreCase(KEY_NAMES[index])) {
				noteIndex = index;
				break;
			}
		}

		// The alteration shifts by semitones: step "D", alter -1, octave 4 and clefChange 0 give 2
		// - 1 + 48 = 49.
		noteIndex += noteAlter;
		if (noteIndex < 0 && octaveRef != 0) {
			int previousOctave = octaveRef - 1;
		}

		final int noteValue = noteIndex + ((noteOctave + clefChange) * 12);

		return noteValue;
	}

	public float getRealPos() {
		return realPos;
	}

	public void setRealPos(float realPos) {
		this.realPos = realPos;
	}

	/**
	 * Get midi note key.
	 * 
	 * @return the pitch from getNotePitch2() plus 12
	 */
	public int getMidiNoteKey() {
		// Example: C at octave 4 gives 48 + 0 + 12 = 60. This agrees with getNotePitch except for
		// a sharp on E or B.
		return this.getNotePitch2() + 12; 
	}

	public boolean isNoteOnSameString(final GpMusicalNoteVo anotherNote) {
		// Compares stringNumber only, not stringIndex. The constructor leaves stringNumber at 0,
		// so two notes that never had it set count as the same string.
		return this.stringNumber==anotherNote.stringNumber;
	}
}
