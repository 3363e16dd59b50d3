/*
 * Adds preview MIDI and preview image bytes to a SongStoreDetailVo supplied by the caller. Text
 * inside previewMidi and previewImage elements is collected while currNode names one of them. It
 * is decoded with Base64 at the matching closing tag and stored on the object, which
 * getSongDetailVo then returns.
 */
package com.elnomex.guitartabs.util;

import com.elnomex.guitartabs.vo.SongStoreDetailVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SongPreviewsXmlHandler extends DefaultHandler {

	final String SONG = "SONG";
	final String ID = "id";
	final String PREVIEW_MIDI = "previewMidi";
	final String PREVIEW_IMAGE = "previewImage";
	
	private StringBuilder currPreviewMidiSb = new StringBuilder();
	private StringBuilder currPreviewImageSb = new StringBuilder();
	
	String previewImage;
	String previewMidi;
	
	private String currNode = "";
	private SongStoreDetailVo songDetailVo;
	
	/**
	 * The object is stored as given and written to when a preview element closes, so it must be
	 * non-null by then.
	 */
	public SongPreviewsXmlHandler(SongStoreDetailVo songDetailVo) {
		this.songDetailVo = songDetailVo;
	}

	@Override
	public void startDocument () {}
	
	@Override
	public void endDocument () {}
	
	@Override
	public void startElement (String uri, String name, String qName, Attributes atts) throws SAXException {
		currNode = name;
		if (SONG.equalsIgnoreCase(name)) {
		}

	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Appending covers text that SAX delivers in more than one chunk.
		if (PREVIEW_MIDI.equalsIgnoreCase(currNode)) {
			currPreviewMidiSb.append(new String(ch, start, length));
		} else if (PREVIEW_IMAGE.equalsIgnoreCase(currNode)) {
			currPreviewImageSb.append(new String(ch, start, length));
		}
	}
	
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {
		if (PREVIEW_MIDI.equalsIgnoreCase(localName)) {
			try {
				// Text shorter than 10 characters is treated as having no preview: an empty
				// element has length 0 and stores null without decoding.
				if (currPreviewMidiSb.toString().length() < 10) {
					songDetailVo.setPreviewMidi(null);
				} else {
					songDetailVo.setPreviewMidi(Base64.decode(currPreviewMidiSb.toString()));
				}
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
		} else if (PREVIEW_IMAGE.equalsIgnoreCase(localName)) {
			try {
				songDetailVo.setPreviewImage(Base64.decode(currPreviewImageSb.toString()));
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}
		}
	}	
	
	public SongStoreDetailVo getSongDetailVo() {
		return this.songDetailVo;
	}
}
