/*
 * Reads a purchase confirmation reply with SAX, passing each start tag to the parent handler
 * before its own checks. A response element's status attribute and a DEVICE element's credit
 * attribute are copied into fields. The first text chunk after a message start tag becomes the
 * message, and callers read all three values through the getters once parsing ends.
 */
package com.elnomex.guitartabs.util;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AmazonConfirmPurchaseXmlHandler extends UserAccountXmlHandler
{
	final String DEVICE = "DEVICE";
	final String UDID = "udid";
	final String CREDIT = "credit";
	final String RESPONSE = "response";
	final String STATUS = "status";
	final String MESSAGE = "message";
	
	private String stringCredits = "";
	private String stringStatus = "";
	private String stringMessage = "";
	/**
	 * Set by a message start tag and cleared by the next characters call, so only that first chunk
	 * of text is kept.
	 */
	private boolean bMessage = false;
	
	public AmazonConfirmPurchaseXmlHandler()
	{
		super();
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
		super.startElement(uri, localName, qName, attributes);
		if(RESPONSE.equalsIgnoreCase(localName))
		{
			Log.i("SOJ", attributes.getValue(STATUS));
			stringStatus = attributes.getValue(STATUS);
		}
		
		if(MESSAGE.equalsIgnoreCase(qName))
		{
			bMessage = true;
		}
		
		if(DEVICE.equalsIgnoreCase(localName))
		{
			Log.i("SOJ", attributes.getValue(CREDIT));
			stringCredits = attributes.getValue(CREDIT);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if(bMessage)
		{
			stringMessage = new String(ch, start, length);
			bMessage = false;
		}
	}
	
	public String getCredits()
	{
		return stringCredits;
	}
	
	public String getStatus()
	{
		return stringStatus;
	}
	
	public String getMessage()
	{
		return stringMessage;
	}
}
