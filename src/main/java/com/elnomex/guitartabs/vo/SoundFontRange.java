package com.elnomex.guitartabs.vo;

/**
 * Range given as a start plus a count, with an inclusive end.
 */
public class SoundFontRange {

	private int start;
	int total;

	public SoundFontRange(int start_, int total_) {
		setStart(start_);
		total = total_;
	}

	@Override
	public String toString() {
		return getStart() + "," + total;
	}

	public static SoundFontRange makeRange(int loc, int len) {
		SoundFontRange ret = new SoundFontRange(loc,len);
		return ret;
	} 

	/**
	 * Both ends are inclusive. With total 0, max is below min, so no instrument matches.
	 */
	public static boolean IsInstrumentInRange(int instrument, SoundFontRange range){
		int min = (range.getStart());
		int max = (range.getStart() + range.total - 1);

		return (min<=instrument && max>=instrument);
	}

	/**
	 * Returns the first match, or -1 when aString is null, empty or lacks substring.
	 */
	public static int getIndexOfCharacterInStringRange(String substring, String aString){
		int ret = -1;
		if (aString!=null && aString.length() != 0) {
			//Only compute the index if the character is in the string
			if (aString.contains(substring)) {
				ret=aString.indexOf(substring);
			}
		}
		return ret;
	}

	public static String[] componentsSeparatedByString(String substring, String aString) {

		// split treats substring as a regular expression and drops trailing empty strings.
		String[] anArr=aString.split(substring);
		return anArr;
	}

	public static boolean equalRanges(SoundFontRange range1, SoundFontRange range2) {

		return (range1.getStart()==range2.getStart() && range1.total==range2.total);

	}

	/**
	 * Last covered value, for example start 3, total 4 gives 6.
	 */
	public int end(){
		return (getStart() + total - 1);
	}
	
	/**
	 * Overlap length. Start 0, total 10 against start 5, total 10 gives 9 - 5 + 1 = 5. Disjoint
	 * ranges give a negative count, for example start 0, total 3 against start 5 gives -2. Equal
	 * starts return the smaller of the two totals.
	 */
	public static int getIntersectionRange(SoundFontRange range1, SoundFontRange range2) {
		
		int ret = 0;
		
		if (range1.getStart() == range2.getStart()) {
			ret = Math.min(range1.total, range2.total);	
		} else if (range1.getStart() < range2.getStart()) {
			ret = (Math.min(range1.end(), range2.end()) - range2.getStart() + 1);
		} else {
			ret = (Math.min(range1.end(), range2.end()) - range1.getStart() + 1);
		}
		
		return ret;
	}
	
	// geters and seters
	
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}
}
