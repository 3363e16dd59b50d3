/*
 * Collects credit packs from a credits list reply. Each CREDIT start tag, matched
 * case-insensitively, adds one item built from its credit, price and productId attributes, in
 * document order. Nothing clears the list, so reusing one handler for a second parse appends to
 * the first result.
 */
package com.elnomex.guitartabs.util;

import com.elnomex.guitartabs.vo.CreditsListItemVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CreditsListXmlHandler extends DefaultHandler
{
	final String CREDITSLIST = "CREDITS";
	final String CREDIT_TAG = "CREDIT";
	final String CREDIT = "credit";
	final String PRODUCT_ID = "productId";
	final String PRICE = "price";
	
	private ArrayList<CreditsListItemVo> creditsList = new ArrayList<CreditsListItemVo>();

	public CreditsListXmlHandler()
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
		String currNode = localName;

		if(CREDIT_TAG.equalsIgnoreCase(currNode))
		{
			addNewCrediItem(attributes);
		}
	}

	private void addNewCrediItem(Attributes attributes)
	{
		CreditsListItemVo item = new CreditsListItemVo();

		// A missing or non-numeric credit or price throws here before the item is added, which
		// stops the parse.
		int creditAmount = Integer.parseInt(attributes.getValue(CREDIT));
		item.setCredits(creditAmount);
		item.setPrice(Double.valueOf(attributes.getValue(PRICE)));
		item.setProductId(attributes.getValue(PRODUCT_ID));
		
		creditsList.add(item);
	}

	public ArrayList<CreditsListItemVo> getCreditsList()
	{
		return creditsList;
	}	
}
