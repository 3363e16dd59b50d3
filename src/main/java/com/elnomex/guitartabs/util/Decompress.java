package com.elnomex.guitartabs.util;

import android.util.Log;

import com.elnomex.guitartabs.vo.GuitarTabsApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file: either every entry into a folder (unzip), or only the MIDI entry of a
 * song preview into a temporary file (unzipMidi).
 */
public class Decompress {

	private String zipFile;
	/**
	 * Destination folder for unzip, ending with "/". Not used by unzipMidi.
	 */
	private String location;

	/**
	 * @param zipFile - path of the zip file, for unzipMidi
	 */
	public Decompress(String zipFile) {
		this.zipFile = zipFile;
	}

	/**
	 * @param zipFile - path of the zip file
	 * @param location - folder to extract into, ending with "/"
	 */
	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
		dirChecker("");
	}

	/**
	 * Extracts every entry into the location folder, creating sub folders as needed. Existing
	 * files are overwritten.
	 */
	public void unzip() throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + ze.getName());
				if (!isInsideLocation(ze.getName())) {
					Log.w("Decompress", "Skipping " + ze.getName());
				} else if (ze.isDirectory()) {
					dirChecker(ze.getName());
				} else {
					File outFile = new File(location + ze.getName());
					if (outFile.getParentFile() != null) {
						outFile.getParentFile().mkdirs();
					}
					FileOutputStream fout = new FileOutputStream(outFile);
					try {
						copy(zin, fout);
					} finally {
						fout.close();
					}
				}
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
	}

	/**
	 * Extracts the first MIDI entry (".mid" or ".midi") of the zip into a temporary ".mid" file,
	 * which is also queued in the app for deletion.
	 *
	 * @param dbID - id of the song, used in the temporary file name
	 * @param appContext - application, to queue the file for deletion
	 * @return the MIDI file, or null when the data hold no MIDI entry (or are not a zip)
	 */
	public File unzipMidi(long dbID, GuitarTabsApp appContext) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				String name = ze.getName().toLowerCase();
				if (!ze.isDirectory() && (name.endsWith(".mid") || name.endsWith(".midi"))) {
					File midiFile = File.createTempFile("midi" + dbID, ".mid");
					midiFile.deleteOnExit();
					FileOutputStream fout = new FileOutputStream(midiFile);
					try {
						copy(zin, fout);
					} finally {
						fout.close();
					}
					appContext.addFileToBeDeleted(midiFile.getAbsolutePath());
					return midiFile;
				}
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
		return null;
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * Tells whether the entry name resolves to the location folder or a path below it.
	 */
	private boolean isInsideLocation(String name) throws IOException {
		String base = new File(location).getCanonicalPath();
		String target = new File(location + name).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	/**
	 * Makes sure the folder below the location exists.
	 */
	private void dirChecker(String dir) {
		File f = new File(location + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
