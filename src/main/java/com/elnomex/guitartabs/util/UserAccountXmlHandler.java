/*
 * Reads a user-account response: status and code from the RESPONSE attributes, the accountId from
 * USERACCOUNT, and text from MESSAGE or RESULT elements. currNode tells characters when the text
 * belongs to a message. The results are read through the getters once parsing ends.
 */
package com.elnomex.guitartabs.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserAccountXmlHandler extends DefaultHandler {
	public final String RESPONSE = "RESPONSE";
	public final String MESSAGE = "MESSAGE";
	public final String RESULT = "RESULT";
	
	public final String USERACCOUNT = "USERACCOUNT";

	public final String STATUS = "status";
	public final String CODE = "code";
	
	public final String ACCOUNT_ID = "accountId";
	
	private String responseMessage = "";
	private String statusCode = "";
	private boolean success = false;
	/**
	 * These fields and checkStatus are protected, so subclasses can reuse the parsing state and
	 * replace the status handling.
	 */
	protected String currNode = "";

	protected String accountId = "";
	
	@Override
	public void startDocument () {}
	
	@Override
	public void endDocument () {}
	
	@Override
	public void startElement (String uri, String name, String qName, Attributes atts) throws SAXException {
		currNode = name;
		
		if (MESSAGE.equalsIgnoreCase(name) || RESULT.equalsIgnoreCase(name)) {
			// Resetting the message text here is what lets the later element's text take over.
			responseMessage = "";
		}
		
		if (RESPONSE.equalsIgnoreCase(name)) {
			checkStatus(atts);
		}
		
		if (USERACCOUNT.equalsIgnoreCase(name)) {
			this.accountId = atts.getValue(ACCOUNT_ID);
		}

	}
	
	@Override
	public void endElement(String uri, String name, String qName) throws SAXException {
		// Clearing the node stops whitespace between tags from being added to the message.
		currNode = "";
	}
	
	protected void checkStatus(Attributes atts) {
		// Success needs status equal to "success" in any letter case. A missing status gives
		// false, and a missing code leaves statusCode null.
		this.success = "success".equalsIgnoreCase(atts.getValue(STATUS));
		this.statusCode = atts.getValue(CODE);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		if (MESSAGE.equalsIgnoreCase(currNode) || RESULT.equalsIgnoreCase(currNode)) {
			// Each MESSAGE or RESULT element replaces the earlier text, so when both appear, the later
			// text wins.
			responseMessage += new String(ch, start, length);
		}
	}
	
	public String getResponseMessage() {
		return responseMessage;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getAccountId() {
		return accountId;
	}
}
