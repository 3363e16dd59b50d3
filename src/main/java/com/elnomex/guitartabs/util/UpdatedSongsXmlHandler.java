package com.elnomex.guitartabs.util;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the ids of the owned songs that have been updated on the server, one per SONG
 * element, in document order.
 */
public class UpdatedSongsXmlHandler extends DefaultHandler {
	final String SONG = "SONG";
	final String ID = "id";

	/**
	 * Never null; it stays empty when the answer holds no SONG element.
	 */
	private ArrayList<Long> updatedSongs = new ArrayList<Long>();

	public UpdatedSongsXmlHandler() {
	}

	@Override
	public void startDocument () {
	}

	@Override
	public void endDocument () {
	}

	@Override
	public void startElement (String uri, String name, String qName, Attributes atts) throws SAXException {
		// Names are matched on the local name ignoring case, like the other store handlers.
		if (SONG.equalsIgnoreCase(name)) {
			// Long.valueOf throws NumberFormatException when id is missing or not numeric, which
			// ends the parse.
			updatedSongs.add(Long.valueOf(atts.getValue(ID)));
		}
	}

	public ArrayList<Long> getUpdatedSongs() {
		return updatedSongs;
	}
}
