/*
 * Plays MIDI through a MidiReceiver set by initWithReceiver or setReceiver, forwarding each play
 * and stop call unchanged, and builds file paths for saving song data in the parent of the app's
 * files directory. Play and stop calls require a receiver to be set.
 */
package com.elnomex.guitartabs.vo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MidiFilePlayer {

    MidiReceiver receiver;

    public MidiFilePlayer() {
    }

    public void release() {
    }

    /**
     * Drops the receiver; play and stop calls need a receiver set again afterwards.
     */
    public void dealloc() {
        receiver = null;
    }

    public MidiFilePlayer initWithReceiver(MidiReceiver theReceiver) {
        receiver = theReceiver;
        return this;
    }

    public void playSampleMidiFile(int scale) {
        receiver.playSampleMidiFile(scale);
    }

    public void playMidiFileFromPath(String path) {
        receiver.playMidiFileAtLocation(path);
    }

    public void playMidiFile(String midiFileName, int scale) {
        receiver.playMidiFile(midiFileName, scale);
    }
    
    /**
     * Builds the zip path from the parent of the app's files directory and the lower-cased title:
     * title "My Song" gives "<parent>/my song.zip". The data file is not read.
     */
    public String saveDataAsZip(Context context, File data, String title) {
        String root = context.getFilesDir().getParent();
        String zipTitle = title.toLowerCase() + ".zip";
        String zipFilePath = root + "/" + zipTitle;

		return zipFilePath;
	}

	public File decompressZipFile(String fileName, boolean isSave) {
    	File destFile = null;
    	return destFile;
    };
    
    /**
     * Copies data, 4096 bytes at a time, into a file named after the lower-cased title plus ".mid"
     * in the parent of the files directory; title "Blues" gives "<parent>/blues.mid".
     */
    public String saveDataAsMidi(Context context, File data, String title) {
        String root = context.getFilesDir().getParent();
        String midiTitle = title.toLowerCase() + ".mid";
        String midiFilePath = root + "/" + midiTitle;

        try {
            FileInputStream input = new FileInputStream(data);
            File dstFile = new File(context.getFilesDir().getParent() + "/"+ midiTitle);

            if (dstFile != null) {
                FileOutputStream outStream = new FileOutputStream(dstFile);
                // copy the contents
                byte[] copyBuffer = new byte[4096];
                int n;

                while ((n = input.read(copyBuffer)) != -1)
                {
                    outStream.write(copyBuffer, 0, n);
                }
                outStream.close();
            }
            input.close();

        } catch (FileNotFoundException e) {
            // Errors are only printed and do not stop the method.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The same path is returned whether or not the copy succeeded.
        return midiFilePath;
    }

    public void stopPlayingMidi() {
        receiver.stopPlayingMidi();
    }

    public MidiReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(MidiReceiver receiver) {
        this.receiver = receiver;
    }
}
