/*
 * Records a contiguous, inclusive range of beat indexes treated as one group. It also holds an
 * up-facing flag, y coordinates, staff note positions, note extension lengths and note counts,
 * which other code fills in through setters and reads back. The only methods that compute anything
 * are the membership test, the solo test and three text summaries; everything else is plain
 * storage. Membership and the solo test depend only on firstBeatIndex and lastBeatIndex.
 */
package com.elnomex.guitartabs.vo;

public class GpBeatGroupVo {

	/**
	 * Both ends of the range are inclusive. With the default values of 0 and 0, a new group covers
	 * only beat 0 and counts as solo.
	 */
	private int firstBeatIndex;
	private int lastBeatIndex;
	
	/**
	 * Printed by all three description methods. getGroupExtensiveDescription reads it through
	 * isFacingUp.
	 */
	private boolean isFacingUp;

	private float firstBeatYCoor;
	private float lastBeatYCoord;
	
	private float highestStemYCoord;
	private float lowestStemYCoord;
	
	private float highestBeatYCoord;
	/**
	 * Holds a beat index, not a coordinate. getDescription prints it after the label "Hi".
	 */
	private int highestNoteBeatIndex;
	private float lowestBeatYCoord;
	
	/**
	 * Float.MIN_VALUE is the smallest positive float (about 1.4E-45), not the most negative one.
	 * An extension length that was never set therefore prints as 1.4E-45 in
	 * getGroupExtensiveDescription rather than 0.
	 */
	private float noteExtensionLegthFirstBeat = Float.MIN_VALUE;
	private float noteExtensionLegthLastBeat = Float.MIN_VALUE;
	private float noteExtensionLegthHighestBeat = Float.MIN_VALUE;
	
	private float highestStaffNotePos;
	private float lowestStaffNotePos;
	
	private float highestStaffFirstNotePos;
	private float lowestStaffFirstNotePos;
	
	private float highestStaffLastNotePos;
	private float lowestStaffLastNotePos;
	
	/**
	 * This pair and the Stem pair below are separate values from highestStaffNotePos and
	 * lowestStaffNotePos. Only getGroupDescription prints them.
	 */
	private float highestStaffNotePos2;
	private float lowestStaffNotePos2;
	
	private float highestStaffNotePosStem;
	private float lowestStaffNotePosStem;
	
	/**
	 * Int counts that start at 0. No method in this class reads them except their getters.
	 */
	private int highestNotesCountInABeat;
	private int lowestNotesCountInABeat;
	
	public float getHighestStemYCoord() {
		return highestStemYCoord;
	}

	public void setHighestStemYCoord(float highestStemYCoord) {
		this.highestStemYCoord = highestStemYCoord;
	}

	public float getLowestStemYCoord() {
		return lowestStemYCoord;
	}

	public void setLowestStemYCoord(float lowestStemYCoord) {
		this.lowestStemYCoord = lowestStemYCoord;
	}

	public float getNoteExtensionLegthFirstBeat() {
		return noteExtensionLegthFirstBeat;
	}

	public void setNoteExtensionLegthFirstBeat(float noteExtensionLegthFirstBeat) {
		this.noteExtensionLegthFirstBeat = noteExtensionLegthFirstBeat;
	}

	public float getNoteExtensionLegthLastBeat() {
		return noteExtensionLegthLastBeat;
	}

	public void setNoteExtensionLegthLastBeat(float noteExtensionLegthLastBeat) {
		this.noteExtensionLegthLastBeat = noteExtensionLegthLastBeat;
	}

	public float getNoteExtensionLegthHighestBeat() {
		return noteExtensionLegthHighestBeat;
	}

	public void setNoteExtensionLegthHighestBeat(float noteExtensionLegthHighestBeat) {
		this.noteExtensionLegthHighestBeat = noteExtensionLegthHighestBeat;
	}

	public int getFirstBeatIndex() {
		return firstBeatIndex;
	}

	public void setFirstBeatIndex(int firstBeatIndex) {
		this.firstBeatIndex = firstBeatIndex;
	}

	public int getLastBeatIndex() {
		return lastBeatIndex;
	}

	public void setLastBeatIndex(int lastBeatIndex) {
		this.lastBeatIndex = lastBeatIndex;
	}

	public boolean isFacingUp() {
		return isFacingUp;
	}

	public void setFacingUp(boolean isFacingUp) {
		this.isFacingUp = isFacingUp;
	}

	public float getFirstBeatYCoor() {
		return firstBeatYCoor;
	}

	public void setFirstBeatYCoor(float firstBeatYCoor) {
		this.firstBeatYCoor = firstBeatYCoor;
	}

	public float getLastBeatYCoord() {
		return lastBeatYCoord;
	}

	public void setLastBeatYCoord(float lastBeatYCoord) {
		this.lastBeatYCoord = lastBeatYCoord;
	}

	public float getHighestBeatYCoord() {
		return highestBeatYCoord;
	}

	public void setHighestBeatYCoord(float highestBeatYCoord) {
		this.highestBeatYCoord = highestBeatYCoord;
	}

	public int getHighestNoteBeatIndex() {
		return highestNoteBeatIndex;
	}

	public void setHighestNoteBeatIndex(int highestNoteBeatIndex) {
		this.highestNoteBeatIndex = highestNoteBeatIndex;
	}

	public float getLowestBeatYCoord() {
		return lowestBeatYCoord;
	}

	public void setLowestBeatYCoord(float lowestBeatYCoord) {
		this.lowestBeatYCoord = lowestBeatYCoord;
	}

	/**
	 * Tests the inclusive range. For example, with first 3 and last 5, beats 3, 4 and 5 return
	 * true and beats 2 and 6 return false. If first is greater than last, no index returns true.
	 */
	public boolean isBeatMemberOfGroup(int beatIndex) {
		
		if ((beatIndex >= firstBeatIndex) && (beatIndex <= lastBeatIndex)) return true; 
		else return false;
	}
	
	/**
	 * True only when the range has exactly one index, such as 4 to 4. A reversed range, such as 5
	 * to 3, reports grouped.
	 */
	public boolean isBeatSolo() {
		if (firstBeatIndex == lastBeatIndex) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a one-line summary of both ends with their staff positions. "Hi" prints
	 * highestNoteBeatIndex and "Lo" prints lowestBeatYCoord. The result ends with SOLO or GROUPED
	 * from isBeatSolo.
	 */
	public String getDescription() {
		return "F " + this.firstBeatIndex + " [ " + highestStaffFirstNotePos + " - " + lowestStaffFirstNotePos + " ] " +
				"L " + this.lastBeatIndex + " [ " + highestStaffLastNotePos + " - " + lowestStaffLastNotePos + " ] " +
				"Hi " + this.highestNoteBeatIndex + " Lo " + lowestBeatYCoord +
				" fUp " + this.isFacingUp + 
				(this.isBeatSolo() ? " SOLO " : " GROUPED ");
	}

	/**
	 * Prints the index range and the second, stem, first-beat and last-beat staff position pairs,
	 * in that order. Like getDescription, it ends with SOLO or GROUPED.
	 */
	public String getGroupDescription() {
		return "Beat " + this.firstBeatIndex + " - " + this.lastBeatIndex + 
				" * H2 " + highestStaffNotePos2 + " - L2 " + lowestStaffNotePos2 + 
				" * Hst " + highestStaffNotePosStem + " - Lst " + lowestStaffNotePosStem + 
				" FH " + highestStaffFirstNotePos + " FL " + lowestStaffFirstNotePos +
				" LH " + highestStaffLastNotePos + " LL " + lowestStaffLastNotePos +
				" fUp " + this.isFacingUp + 
				(this.isBeatSolo() ? " SOLO " : " GROUPED ");
	}

	/**
	 * For a solo group, only direction, the solo flag and the two indexes are printed. For
	 * example, a group 2 to 2 facing up gives "UP true SOLO true FB 2 LB 2". Grouped beats also
	 * get the y coordinates, the highest-note beat index and the three extension lengths.
	 */
	public String getGroupExtensiveDescription() {
		String extendedProps = "UP " + this.isFacingUp() + " SOLO " + this.isBeatSolo() + " FB " + this.getFirstBeatIndex() + " LB " + this.getLastBeatIndex() + (this.isBeatSolo() ? "" : ( " FBY " + this.getFirstBeatYCoor() + " LBY " + this.getLastBeatYCoord() + " HNBI " + this.getHighestNoteBeatIndex() + " FBS " + this.getNoteExtensionLegthFirstBeat() + " LBS " + this.getNoteExtensionLegthLastBeat() + " HBS " + this.getNoteExtensionLegthHighestBeat() ) );
		
		return extendedProps;
	}
	
	public float getHighestStaffNotePos() {
		return highestStaffNotePos;
	}

	public void setHighestStaffNotePos(float highestStaffNotePos) {
		this.highestStaffNotePos = highestStaffNotePos;
	}

	public float getLowestStaffNotePos() {
		return lowestStaffNotePos;
	}

	public void setLowestStaffNotePos(float lowestStaffNotePos) {
		this.lowestStaffNotePos = lowestStaffNotePos;
	}

	public float getHighestStaffFirstNotePos() {
		return highestStaffFirstNotePos;
	}

	public void setHighestStaffFirstNotePos(float highestStaffFirstNotePos) {
		this.highestStaffFirstNotePos = highestStaffFirstNotePos;
	}

	public float getLowestStaffFirstNotePos() {
		return lowestStaffFirstNotePos;
	}

	public void setLowestStaffFirstNotePos(float lowestStaffFirstNotePos) {
		this.lowestStaffFirstNotePos = lowestStaffFirstNotePos;
	}

	public float getHighestStaffLastNotePos() {
		return highestStaffLastNotePos;
	}

	public void setHighestStaffLastNotePos(float highestStaffLastNotePos) {
		this.highestStaffLastNotePos = highestStaffLastNotePos;
	}

	public float getLowestStaffLastNotePos() {
		return lowestStaffLastNotePos;
	}

	public void setLowestStaffLastNotePos(float lowestStaffLastNotePos) {
		this.lowestStaffLastNotePos = lowestStaffLastNotePos;
	}

	public float getHighestStaffNotePos2() {
		return highestStaffNotePos2;
	}

	public void setHighestStaffNotePos2(float highestStaffNotePos2) {
		this.highestStaffNotePos2 = highestStaffNotePos2;
	}

	public float getLowestStaffNotePos2() {
		return lowestStaffNotePos2;
	}

	public void setLowestStaffNotePos2(float lowestStaffNotePos2) {
		this.lowestStaffNotePos2 = lowestStaffNotePos2;
	}

	public float getHighestStaffNotePosStem() {
		return highestStaffNotePosStem;
	}

	public void setHighestStaffNotePosStem(float highestStaffNotePosStem) {
		this.highestStaffNotePosStem = highestStaffNotePosStem;
	}

	public float getLowestStaffNotePosStem() {
		return lowestStaffNotePosStem;
	}

	public void setLowestStaffNotePosStem(float lowestStaffNotePosStem) {
		this.lowestStaffNotePosStem = lowestStaffNotePosStem;
	}

	public int getHighestNotesCountInABeat() {
		return highestNotesCountInABeat;
	}

	public void setHighestNotesCountInABeat(int highestNotesCountInABeat) {
		this.highestNotesCountInABeat = highestNotesCountInABeat;
	}

	public int getLowestNotesCountInABeat() {
		return lowestNotesCountInABeat;
	}

	public void setLowestNotesCountInABeat(int lowestNotesCountInABeat) {
		this.lowestNotesCountInABeat = lowestNotesCountInABeat;
	}
	
}
