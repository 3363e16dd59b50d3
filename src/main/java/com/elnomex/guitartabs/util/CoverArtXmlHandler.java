/*
 * Fills one CoverArtVo from cover art XML. A COVER start tag sets the cover id from its id
 * attribute. A coverArt start tag clears the text buffer, characters append to it while that tag
 * is current, and its end tag decodes the buffer from Base64 into the stored bytes. The filled
 * object is read back with getCoverArt.
 */
package com.elnomex.guitartabs.util;

import com.elnomex.guitartabs.vo.CoverArtVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CoverArtXmlHandler extends DefaultHandler
{
	final String COVER = "COVER";
	final String ID = "id";
	final String COVERART = "coverArt";
	
	private String currNode = "";
	private String caStr = "";
	
	private StringBuilder coverArtContent = new StringBuilder();	
	private CoverArtVo coverArt;

	/**
	 * With a caller's object the parsed values land in it; with null a new empty one is used.
	 */
	public CoverArtXmlHandler(CoverArtVo coverArtVo)
	{
		super();
		if(coverArtVo != null)
		{
			coverArt = coverArtVo;
		}
		else
		{
			coverArt = new CoverArtVo();
		}
	}

	@Override
	public void startDocument()
	{
	}

	@Override
	public void endDocument()
	{
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		currNode = localName;

		if(COVER.equalsIgnoreCase(currNode))
		{
			newCoverArtItem(attributes);
		}
		else if(COVERART.equalsIgnoreCase(currNode))
		{
			addCoverArtContent(attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		currNode = localName;
		if(COVERART.equalsIgnoreCase(currNode))
		{
			try
			{
				coverArt.setCoverArt(Base64.decode(coverArtContent.toString()));
			}
			catch(Base64DecoderException bde)
			{
				// A bad Base64 payload is only printed, and the cover art already set stays in
				// place.
				bde.printStackTrace();
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		super.characters(ch, start, length);

		if(COVERART.equalsIgnoreCase(currNode))
		{
			coverArtContent.append(new String(ch, start, length));
		}

	}

	private void newCoverArtItem(Attributes attributes)
	{	
		// A missing or non-numeric id makes Long.valueOf throw, which ends the parse.
		coverArt.setCoverId(Long.valueOf(attributes.getValue(ID)));
	}

	private void addCoverArtContent(Attributes attributes)
	{
		coverArtContent = new StringBuilder("");
	}

	public CoverArtVo getCoverArt()
	{	
		coverArt.setCoverArtString(caStr);
		return coverArt;
	}
}
