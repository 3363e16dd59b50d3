package com.elnomex.guitartabs.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.xml.sax.InputSource;

public class ApiConnectionUtil
{
	public static final String UTF_8 = "UTF-8" ;

	public static InputSource getHttpResponseAsInputSource(String urlToCall, String httpMethod, Map<String,String> params)
	{
		InputSource inputSrc = null;
		try
		{
			// Parameters follow a '?', and each pair ends with '&'. For example, {a: "b c"} gives
			// "url?a=b+c&". A POST sends them as its body instead, out of the URL.
			boolean post = "POST".equals(httpMethod);
			String parameters = getUrlEncodedParameters(params);
			StringBuilder querySb = new StringBuilder(serverUrl(urlToCall)+ (post ? "" : "?"));
			querySb.append(post ? "" : parameters);
			
			URL jurl = new URL(querySb.toString());
			String line = null;
		    BufferedReader rd = null;
	    	boolean trying = true;
	    	StringBuilder sb = null;
	    	
	    	int attempts = 0;
	    	// keep requesting until the response is not empty, three times at most; an empty answer
	    	// then fails to parse, as any bad answer does
	    	while(trying && attempts++ < 3)
	    	{
	    		URLConnection connection = jurl.openConnection();
	    		if (post)
	    		{
	    			connection.setDoOutput(true);
	    			OutputStream out = connection.getOutputStream();
	    			out.write(parameters.getBytes(UTF_8));
	    			out.close();
	    		}
	    		rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	    		try
	    		{
	    		sb = new StringBuilder("");
	    	    while ((line = rd.readLine()) != null) 
	    	    {
	    	    	sb.append(line);
	    	        trying = false;
	    	    }
	    		}
	    		finally
	    		{
	    	    rd.close();
	    		}
	    	}
	    	
	    	// The joined lines are re-encoded as UTF-8 bytes, and the source declares UTF-8 to
	    	// match. Line breaks are dropped.
	    	inputSrc = new InputSource(new ByteArrayInputStream(sb.toString().getBytes(UTF_8)));
	    	inputSrc.setEncoding(UTF_8);
		}
		catch(MalformedURLException mue)
		{
			mue.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		// This is null if the URL is malformed or any request fails.
		return inputSrc;
	}
	
	/**
	 * Where a request goes: the system property guitartabs.server (for example
	 * http://127.0.0.1:8080) replaces the scheme and host of the URL; unset, the URL is unchanged.
	 */
	public static String serverUrl(String url)
	{
		String server = System.getProperty("guitartabs.server");
		return (server == null || server.length() == 0) ? url : url.replaceFirst("^[a-zA-Z]+://[^/]*", server);
	}

	public static String getUrlEncodedParameters(Map<String,String> params) throws UnsupportedEncodingException
	{
		StringBuffer parameterBuffer = new StringBuffer("");
		if(params != null)
		{
			// A null map yields an empty string. Pair order follows the map's key order.
			for(String paramKey: params.keySet())
			{
				parameterBuffer.append(URLEncoder.encode(paramKey, UTF_8).toString().toString()+ "=" + URLEncoder.encode(params.get(paramKey), UTF_8).toString().toString()+ "&");
			}

		}
		
		return parameterBuffer.toString();
	}
}
