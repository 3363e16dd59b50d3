/*
 * Reads a purchase confirmation reply with SAX, after the parent handler has seen each start tag.
 * It stores a DEVICE element's credit attribute and a status element's status attribute for the
 * getters.
 */
package com.elnomex.guitartabs.util;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfirmPurchaseXmlHandler extends UserAccountXmlHandler
{
	final String DEVICE = "DEVICE";
	final String UDID = "udid";
	final String CREDIT = "credit";
	final String STATUS = "status";
	final String MESSAGE = "message";

	private String credits = "";
	private String status = "";
	private String message = "";

	public ConfirmPurchaseXmlHandler()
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
		if(DEVICE.equalsIgnoreCase(localName))
		{
			Log.i("SOJ", attributes.getValue(CREDIT));
			this.credits = attributes.getValue(CREDIT);
		}

		// Matching is case-insensitive, a later matching element overwrites the earlier value, and
		// a missing attribute stores null.
		if(STATUS.equalsIgnoreCase(localName))
		{
			Log.i("SOJ", attributes.getValue(STATUS));
			this.status = attributes.getValue(STATUS);
		}
	}

	public String getCredits()
	{
		return this.credits;
	}

	public String getStatus()
	{
		return this.status;
	}

	public String getMessage()
	{
		return this.message;
	}
}
