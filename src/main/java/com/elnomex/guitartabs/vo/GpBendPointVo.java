package com.elnomex.guitartabs.vo;

/**
 * One point of a bend, as the Guitar Pro file stores it: position 0..60 along the note's length
 * (sixtieths) and value in hundredths of a whole tone (100 = one tone). Filled by the native
 * importer.
 */
public class GpBendPointVo {

	private int position = 0;
	private int value = 0;

	public GpBendPointVo() {

	}

	/**
	 * @return the position, 0..60 across the note
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the value, 100 per whole tone
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(int value) {
		this.value = value;
	}

}
