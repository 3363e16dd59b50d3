/*
 * Holds a string index and two x values, with no behaviour.
 */
package com.elnomex.guitartabs.vo;

public class NoteHammerXOffset {
	private int stringIndex;
	private int x1;
	private int x2;

	public NoteHammerXOffset() {
		super();
	}
	
}
