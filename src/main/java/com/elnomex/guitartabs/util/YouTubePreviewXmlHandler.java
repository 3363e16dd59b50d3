/*
 * Collects YouTube previews from a SAX parse: each start tag whose local name matches "SONG" in
 * any case becomes one YouTubePreviewVo, built from its title, duration, image, link and video
 * attributes. The previews are appended to a list created once per handler, so reusing the handler
 * adds to the earlier results.
 */
package com.elnomex.guitartabs.util;

import com.elnomex.guitartabs.vo.YouTubePreviewVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a XMLHandler class for YouTube previews.
 *
 */
public class YouTubePreviewXmlHandler extends DefaultHandler {
	public final String SONG = "SONG";
	private String
		TITLE = "title",
		DURATION = "duration",
		IMAGE ="image",
		LINK ="link",
		VIDEO="video";
	private ArrayList<YouTubePreviewVo> youTubePreviews;
	protected String currNode = "";
	
	public YouTubePreviewXmlHandler()
	{
		youTubePreviews = new ArrayList<YouTubePreviewVo>();
	}
	
	@Override
	public void startDocument() {
		
	}
	
	@Override
	public void endDocument() {
		
	}
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		try
		{
			// Holds only the latest start tag; nothing resets it at end tags.
			currNode = localName;
			
			if(SONG.equalsIgnoreCase(currNode))
			{
				addNewYouTubePreview(attr);
			}
		}
		catch(Exception ex)
		{
			// The exception is printed and swallowed, so parsing goes on with the next element.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Add new song preview on youTubePreviews
	 * @param attr
	 */
	private void addNewYouTubePreview(Attributes attr) {

		YouTubePreviewVo youTubePreview = new YouTubePreviewVo();
		// An absent attribute yields null from getValue, so that setter receives null.
		youTubePreview.setTitle(attr.getValue(TITLE));
		youTubePreview.setDuration(attr.getValue(DURATION));
		youTubePreview.setImage(attr.getValue(IMAGE));
		youTubePreview.setLink(attr.getValue(LINK));
		youTubePreview.setVideo(attr.getValue(VIDEO));
		youTubePreviews.add(youTubePreview);
	}

	/**
	 * Get all the YouTube previews.
	 * @return
	 */
	public ArrayList<YouTubePreviewVo> getYouTubePreviews() {
		// Returns the handler's own list rather than a copy.
		return youTubePreviews;
	}
}
