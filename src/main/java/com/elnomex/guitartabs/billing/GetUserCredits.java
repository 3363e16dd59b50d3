/*
 * Fetches the user's credit count for a device ID from a web service in the background and returns
 * it as a string. The task is run with the device ID as its first parameter. doInBackground sends
 * a GET request and parses the XML reply with ConfirmPurchaseXmlHandler. On any caught failure it
 * returns "0" and leaves hasConnectionError true; onPostExecute adds nothing beyond the
 * superclass.
 */
package com.elnomex.guitartabs.billing;

import android.os.AsyncTask;

import com.elnomex.guitartabs.util.ApiConnectionUtil;
import com.elnomex.guitartabs.util.ConfirmPurchaseXmlHandler;
import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GetUserCredits extends AsyncTask<String, Void, String> {
	private static final String GET_USER_CREDITS_REQUEST_URL = "https://webservices.vendor.example/guitartab/androidApi/getUserCredits" ;
	/**
	 * Starts true and is cleared only after a parse completes without exception, so it is
	 * meaningful only once the task has finished.
	 */
	private boolean hasConnectionError = true;
	private GuitarTabsApp appContext ;
	
	public GetUserCredits(GuitarTabsApp appContext){
		this.appContext = appContext; 
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter is used, as the udid query value.
		String devicedId = params[0] ;
		return getUserCredits(devicedId);
	}
	
    @Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
    }
    
    private String getUserCredits(String deviceId){
		// Returned unchanged when any of the caught exceptions occurs.
		String credits = "0" ;
		Map<String,String> params = new HashMap<String,String>() ;
		params.put("udid", deviceId) ;
		InputSource getCreditsInputSource = ApiConnectionUtil.getHttpResponseAsInputSource(GET_USER_CREDITS_REQUEST_URL, "GET", params) ;
		SAXParserFactory factory = SAXParserFactory.newInstance() ;
		factory.setNamespaceAware(true) ;
		factory.setValidating(false) ;
		try {
			// Turning these features off keeps the parser from resolving external entities
			// referenced by the response.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false) ;
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) ;
		} catch (Exception e) {
			// parser does not support these features
		}
		ConfirmPurchaseXmlHandler getCreditsXmlHandler = new ConfirmPurchaseXmlHandler() ;
		try {
			SAXParser parser = factory.newSAXParser() ;
			parser.parse(getCreditsInputSource, getCreditsXmlHandler);
			// These lines run only when parse returned normally, so the app-level credits flag is
			// set only after a complete reply.
			hasConnectionError = false ;
			appContext.setSongStoreHasSetCredits(true);
			credits = getCreditsXmlHandler.getCredits();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		return credits ;
    }
    
	public boolean isHasConnectionError(){
		return hasConnectionError ;
	}

}
