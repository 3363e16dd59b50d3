/*
 * Answers an HTTP request by reading the upfile query parameter as a file path, logging it, and
 * replying with the bundled home HTML page as text/html. The body is not built inside handle: the
 * EntityTemplate's producer runs later, when the server writes the response, and uses the stored
 * context to load the raw resource.
 */
package com.elnomex.guitartabs.webserver;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.elnomex.guitartabs.R;
import com.elnomex.guitartabs.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class FileCommandHandler implements HttpRequestHandler {
	
	private static final long[] VIBRATE = {
	    0, 100, 200, 200, 100, 300
	};
	
	private Context context = null;
	private NotificationManager notifyManager = null;
	
	public FileCommandHandler(Context context, NotificationManager notifyManager) {
		this.context = context; 
		this.notifyManager = notifyManager;
	}
	
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) throws HttpException, IOException
	{
		
		//Extract the path parameter from the URI
		String uriString = request.getRequestLine().getUri();
		String contentType = "text/html";

		Uri uri = Uri.parse(uriString);
		// getQueryParameter returns the value already decoded, or null when the upfile parameter
		// is absent, in which case an empty path is used.
		String message = uri.getQueryParameter("upfile");
		if (message == null) message = "";
		
		Log.i("FILE", ">>> "+uri.getPath());

		Log.i("WEBSERVER", "File URI: " + uriString);

		// The File is built only for logging, and an empty message gives a File with an empty
		// path, which getAbsolutePath resolves against the process working directory.
		File file = new File(message);
		
		if(file!=null)
		{
			Log.i("FILE", ">>>>>>> "+file.getAbsolutePath()+file.toString());
		}
		else
		{
			Log.i("FILE", ">>>xxx>>> "+file.toString());
		}

		displayMessage(message);
		
		//Code to return HTML - this is what the user sees on their browser
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			// Runs each time the entity is written out and reopens the resource every time; it
			// flushes but does not close the writer, so the output stream stays with the server.
			public void writeTo(final OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");

				String resp = Utility.openHTMLString(context, R.raw.home);

				writer.write(resp);

				writer.flush();
			}
		});
		
		//Set the content-type
		response.setHeader("Content-Type", contentType); 
		
		//Set the content of the response
		response.setEntity(entity);
	}
	
	/**
	 * Reads the response entity's content in 1024-byte chunks until read returns zero or less,
	 * logging each chunk's size and the array's identity string, not its bytes. Any exception from
	 * the loop is caught and dropped, and the stream is closed afterwards only if it was opened.
	 */
	private void readFile(HttpResponse response) throws IOException {
		byte[] buf = new byte[1024];
		
		InputStream in = null;
		try {
			Log.i("FILE", "Downloading file...");
			in = response.getEntity().getContent();
			int rdBytes = 0;
			while( (rdBytes = in.read(buf)) > 0 ) {
				Log.i("FILE", rdBytes + " : " + buf.toString());
			}
			
			Log.i("FILE", "File successfully downloaded!");
		} catch (Exception e) {
		}
		if (in != null)
			in.close();
	}

	/**
	 * Protected hook that only logs the decoded upfile value, so a subclass can override it to act
	 * on the request.
	 */
	protected void displayMessage(String message) {
		Log.i("WEBSERVER", "MESSAGE: " + message);
	}
}
