package com.elnomex.guitartabs.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * GetAccountDetailsXmlHandler class for getting account xml data.
 * <p>
 * </p>
 */
public class GetAccountDetailsXmlHandler extends UserAccountXmlHandler {

    /**
     * User account constant
     */
    public final String USERACCOUNT = "USERACCOUNT";

    /**
     * Email address constant.
     */
    public final String EMAIL = "email";

    /**
     * Username.
     */
    private String username;

    /**
     * Am I logged in?
     */
    private boolean isLoggedIn = false;

    /**
     * Parse the xml attributes.
     *
     * @param uri        Uri of the attribute.
     * @param localName  Localname.
     * @param qName      Name.
     * @param attributes Attributes.
     */
    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        // The base handler sees every element before the account lookup below.
        super.startElement(uri, localName, qName, attributes);

        // Move on.
        if (USERACCOUNT.equalsIgnoreCase(localName)) {
            // localName is matched ignoring case, but the attribute name "email" is matched
            // exactly. username stays null if no USERACCOUNT element is parsed.
            username = attributes.getValue(EMAIL);
        }
    }

    /**
     * Check error status from the xml feed.
     *
     * @param attributes Attributes
     */
    @Override
    protected void checkStatus(Attributes attributes) {
        super.checkStatus(attributes);
        // The base check runs first so that isSuccess reflects these attributes before it is
        // copied into the login state.
        isLoggedIn = this.isSuccess();
    }

    /**
     * Get username
     *
     * @return Username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Am I logged in?
     *
     * @return True to login otherwise False.
     */
    public boolean isLoggedIn() {
        return isLoggedIn;
    }
}
