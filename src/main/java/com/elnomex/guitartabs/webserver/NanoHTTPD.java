package com.elnomex.guitartabs.webserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elnomex.guitartabs.activity.UploadActivity;
import com.elnomex.guitartabs.business.GpParser;
import com.elnomex.guitartabs.database.SQLiteDbAdapter;
import com.elnomex.guitartabs.util.DownloadSongUtil;
import com.elnomex.guitartabs.util.FlurryUtils;
import com.elnomex.guitartabs.vo.GpHeaderVo;
import com.elnomex.guitartabs.vo.GuitarTabsApp;
import com.elnomex.guitartabs.vo.TabBrowserListItemVo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small HTTP server that takes Guitar Pro files uploaded from a PC over Wi-Fi. The home page of
 * HTTPService links here (one port above it). A GET answers with an upload form; a multipart POST
 * saves each .gp3/.gp4/.gp5 file into the app's files folder and adds it to the library as an
 * uploaded tab (source "2"). The server starts listening in the constructor and runs until stop().
 */
public class NanoHTTPD {

	private static final String TAG = "WEBSERVER";

	/**
	 * Form field name of the uploaded file; the same name FileCommandHandler reads.
	 */
	private static final String UPLOAD_FIELD = "upfile";

	private static final Pattern FILENAME_PATTERN = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern BOUNDARY_PATTERN = Pattern.compile("boundary=\"?([^\";]+)\"?");

	private final Context appContext;
	private final UploadActivity activity;
	private final ServerSocket serverSocket;
	private final Thread listenerThread;

	/**
	 * Binds the port and starts accepting connections on a background thread.
	 *
	 * @param port       port to listen on
	 * @param appContext application context, used for the files folder and the database
	 * @param act        upload screen; the track details of an uploaded file are read through it
	 * @throws IOException when the port cannot be bound
	 */
	public NanoHTTPD(int port, Context appContext, UploadActivity act) throws IOException {
		this.appContext = appContext;
		this.activity = act;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));

		listenerThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							public void run() {
								handleConnection(socket);
							}
						}, "NanoHTTPD-request").start();
					}
				} catch (IOException e) {
					// accept fails once stop() closes the server socket.
					Log.i(TAG, "NanoHTTPD stopped listening: " + e.getMessage());
				}
			}
		}, "NanoHTTPD-listener");
		listenerThread.setDaemon(true);
		listenerThread.start();
		Log.i(TAG, "NanoHTTPD listening on port " + port);
	}

	/**
	 * Closes the server socket and waits for the listener thread to end. Requests already being
	 * handled finish on their own threads.
	 */
	public void stop() {
		try {
			serverSocket.close();
			listenerThread.join();
		} catch (IOException e) {
			Log.e(TAG, "NanoHTTPD close failed: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Reads one request and writes one response, then closes the connection.
	 */
	private void handleConnection(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();

			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			while ((line = readLine(in)).length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}

			String body;
			if (requestLine.length > 1 && "POST".equalsIgnoreCase(requestLine[0])) {
				if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
					out.write(ascii("HTTP/1.1 100 Continue\r\n\r\n"));
					out.flush();
				}
				String length = headers.get("content-length");
				byte[] content = new byte[length == null ? 0 : Integer.parseInt(length)];
				new DataInputStream(in).readFully(content);
				body = receiveUpload(headers.get("content-type"), content);
			} else {
				body = uploadPage("");
			}
			sendHtml(out, body);
		} catch (Exception e) {
			Log.e(TAG, "NanoHTTPD request failed: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to do with this connection
			}
		}
	}

	/**
	 * Saves every Guitar Pro file of a multipart/form-data body and returns the result page.
	 */
	private String receiveUpload(String contentType, byte[] content) {
		StringBuilder message = new StringBuilder();
		Matcher boundaryMatcher = BOUNDARY_PATTERN.matcher(contentType == null ? "" : contentType);
		if (!boundaryMatcher.find()) {
			return uploadPage("<p>Please choose a Guitar Pro file (.gp3, .gp4 or .gp5) to upload.</p>");
		}
		byte[] delimiter = ascii("--" + boundaryMatcher.group(1));
		byte[] partDelimiter = ascii("\r\n--" + boundaryMatcher.group(1));
		byte[] headerEnd = ascii("\r\n\r\n");

		int pos = indexOf(content, delimiter, 0);
		while (pos >= 0) {
			int partStart = pos + delimiter.length;
			// "--" right after a delimiter ends the body.
			if (partStart + 1 >= content.length || (content[partStart] == '-' && content[partStart + 1] == '-')) {
				break;
			}
			int dataStart = indexOf(content, headerEnd, partStart);
			if (dataStart < 0) {
				break;
			}
			int dataEnd = indexOf(content, partDelimiter, dataStart + headerEnd.length);
			if (dataEnd < 0) {
				break;
			}
			String partHeaders = utf8(content, partStart, dataStart);
			Matcher nameMatcher = FILENAME_PATTERN.matcher(partHeaders);
			if (nameMatcher.find() && nameMatcher.group(1).length() > 0) {
				String fileName = nameMatcher.group(1);
				// Some browsers send the whole path on the PC; only the last part is kept.
				fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
				byte[] data = new byte[dataEnd - dataStart - headerEnd.length];
				System.arraycopy(content, dataStart + headerEnd.length, data, 0, data.length);
				if (saveTab(fileName, data)) {
					message.append("<p>Uploaded: ").append(TextUtils.htmlEncode(fileName)).append("</p>");
				} else {
					message.append("<p>Not added: ").append(TextUtils.htmlEncode(fileName))
							.append(" (only Guitar Pro .gp3, .gp4 and .gp5 files can be added)</p>");
				}
			}
			pos = dataEnd + 2;
		}
		if (message.length() == 0) {
			message.append("<p>Please choose a Guitar Pro file (.gp3, .gp4 or .gp5) to upload.</p>");
		}
		return uploadPage(message.toString());
	}

	/**
	 * Writes one uploaded file into the files folder and inserts its tab row, the way
	 * DownloadTabActivity adds a web download but with source "2". The title is the song title
	 * from the file header, or the file name without its extension; the artist is the first
	 * non-blank song author, interpreter, piece author or second piece author. A file whose
	 * tracks cannot be read is removed again.
	 *
	 * @return true when the tab was added to the library
	 */
	private boolean saveTab(String fileName, byte[] data) {
		String lowerName = fileName.toLowerCase();
		if (!(lowerName.endsWith(".gp3") || lowerName.endsWith(".gp4") || lowerName.endsWith(".gp5"))) {
			return false;
		}
		String baseName = fileName.substring(0, fileName.length() - 4);
		String extension = fileName.substring(fileName.length() - 4);

		File root = appContext.getFilesDir();
		root.mkdirs();
		File file = new File(root, fileName);
		// An existing tab file is never overwritten: "song.gp5" becomes "song-1.gp5" and so on.
		for (int i = 1; file.exists(); i++) {
			file = new File(root, baseName + "-" + i + extension);
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(data);
		} catch (IOException e) {
			Log.e(TAG, "Could not save upload " + fileName + ": " + e.getMessage());
			return false;
		}
		Log.i(TAG, "Saved upload " + file.getAbsolutePath());

		final TabBrowserListItemVo item = new TabBrowserListItemVo();
		try {
			GpHeaderVo gpMetaData = GpParser.getGpMetadata(file.getAbsolutePath());
			String title = baseName;
			String artist = null;
			String interpreter = null;
			if (gpMetaData != null) {
				if (gpMetaData.getTitle() != null && gpMetaData.getTitle().trim().length() > 0) {
					title = gpMetaData.getTitle();
				}
				if (gpMetaData.getSongAuthor() != null && gpMetaData.getSongAuthor().trim().length() > 0) {
					artist = gpMetaData.getSongAuthor();
				}
				if (gpMetaData.getInterpreter() != null && artist == null
						&& gpMetaData.getInterpreter().trim().length() > 0) {
					artist = gpMetaData.getInterpreter();
				}
				if (gpMetaData.getPieceAuthor() != null && artist == null
						&& gpMetaData.getPieceAuthor().trim().length() > 0) {
					artist = gpMetaData.getPieceAuthor();
				}
				if (gpMetaData.getPieceAuthor2() != null && artist == null
						&& gpMetaData.getPieceAuthor2().trim().length() > 0) {
					artist = gpMetaData.getPieceAuthor2();
				}
				interpreter = gpMetaData.getInterpreter();
			}
			item.setSongTitle(title);
			item.setSongArtist(artist);
			item.setSongDifficulty("4");
			item.setSongGenre("0");
			item.setSongFilename(file.getName());
			item.setSongFileformat("FICHIER GUITAR PRO v5.10");
			item.setSongSource("2");
			item.setSongDeleted("0");
			item.setSongInterpreter(interpreter);
			DownloadSongUtil.setTrackDetails(activity, item);
			item.setSongStoreId(0L);
		} catch (Exception e) {
			Log.e(TAG, "Could not read upload " + fileName + ": " + e.getMessage());
			file.delete();
			return false;
		}

		SQLiteDbAdapter dbHelper = new SQLiteDbAdapter(appContext);
		dbHelper.open();
		String searchText = item.getSongTitle() + item.getSongArtist() + item.getSongDifficulty() + item.getSongDifficulty();
		long rowId = dbHelper.createTab(item.getSongTitle(), item.getSongArtist(), item.getSongDifficulty(),
				item.getSongGenre(), searchText, item.getSongFilename(), item.getSongFileformat(), item.getSongSource(),
				item.getSongDeleted(), item.getSongInterpreter(), item.getSongCoverArt(), item.getSongNumTracks(),
				item.getSongInstruments(), item.getSongStoreId());
		dbHelper.close();
		item.setSongID((int) rowId);
		Log.i(TAG, "Created uploaded tab in SQL " + item.getSongFilename());

		// The shared tab list and the screen are only touched on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				((GuitarTabsApp) appContext.getApplicationContext()).addTabToAvailableTabs(item);
				FlurryUtils.logEvent(activity, FlurryUtils.UPLOADED_SONG);
				Toast.makeText(activity, "Upload Complete", Toast.LENGTH_SHORT).show();
			}
		});
		return true;
	}

	/**
	 * The upload form, with an optional message above it.
	 */
	private String uploadPage(String message) {
		return "<html><head><meta charset=\"UTF-8\"><title>Guitar Tabs - Upload</title></head><body>"
				+ "<h2>Upload a tab</h2>" + message
				+ "<form method=\"post\" action=\"/\" enctype=\"multipart/form-data\">"
				+ "<input type=\"file\" name=\"" + UPLOAD_FIELD + "\" accept=\".gp3,.gp4,.gp5\" multiple>"
				+ "<input type=\"submit\" value=\"Upload\"></form></body></html>";
	}

	private void sendHtml(OutputStream out, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		String head = "HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		out.write(ascii(head));
		out.write(body);
		out.flush();
	}

	/**
	 * Reads one header line (without its line end) as ISO-8859-1; "" at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * First index of needle in data at or after from, or -1.
	 */
	private static int indexOf(byte[] data, byte[] needle, int from) {
		outer:
		for (int i = from; i <= data.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (data[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String utf8(byte[] data, int start, int end) {
		return new String(data, start, end - start, StandardCharsets.UTF_8);
	}
}
