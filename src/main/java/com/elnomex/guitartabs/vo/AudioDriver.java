/*
 * Streams 16-bit stereo PCM at 22050 Hz through one Android AudioTrack in stream mode, with the
 * track's buffer size picked by the constructor argument. Callers build it, call start to begin
 * playback, push samples with write, and end with stop. write adds to numBytes, start and stop set
 * it back to zero, and isBufferFilled compares it with bufferSize. The getters forward to the
 * track or to static AudioTrack queries, and printAudioSettings logs them. The reverb, chorus,
 * polyphony and period fields are only stored and returned here.
 */
package com.elnomex.guitartabs.vo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.elnomex.guitartabs.util.Constants;

public class AudioDriver {
    
    final String className = "AudioDriver";
    /**
     * Bytes the track has accepted since the last start or stop, two per short written.
     */
    int numBytes = 0;
    int bufferSize;
    /**
     * Set to false by start and stop; nothing in this class sets it to true.
     */
    boolean isRun = false;
    boolean enableDebug = true;
    boolean handleInput = false;
    boolean continuePlaying;
    /**
     * Used to build the track and by getMinBufferSize; changing it later through the setter leaves
     * a track already built at its original rate.
     */
    int audioFrequency = 22050;
	int size = 512;
	boolean enableReverb = false;
	boolean enableChorus = false;
	int valPolyphony = 64;
	int valPeriods = 2;
	int valPeriodSize = 256;
	AudioTrack track;
    
    public AudioDriver (int altSetting) {
    	
        // Values 1 to 4 each pick one buffer size constant; any other value falls back to
        // DEFAULT_BUFFER_SIZE_ALT, the same size as 2.
        switch (altSetting) {
			case 1:
				bufferSize = Constants.DEFAULT_BUFFER_SIZE;
				Log.i("SoundEngine","USING BUFFER SIZE DEFAULT_BUFFER_SIZE "+bufferSize);
				break;
			case 2:
				bufferSize = Constants.DEFAULT_BUFFER_SIZE_ALT;
				Log.i("SoundEngine","USING BUFFER SIZE DEFAULT_BUFFER_SIZE_ALT "+bufferSize);
				break;
			case 3:
				bufferSize = Constants.DEFAULT_BUFFER_SIZE_ALT_2;
				Log.i("SoundEngine","USING BUFFER SIZE DEFAULT_BUFFER_SIZE_ALT_2 "+bufferSize);
				break;
			case 4:
				bufferSize = Constants.DEFAULT_BUFFER_SIZE_ALT_3;
				Log.i("SoundEngine","USING BUFFER SIZE DEFAULT_BUFFER_SIZE_ALT_2 "+bufferSize);
				break;
			default:
				bufferSize = Constants.DEFAULT_BUFFER_SIZE_ALT;
				Log.i("SoundEngine","USING DEFAULT BUFFER SIZE DEFAULT_BUFFER_SIZE "+bufferSize);
				break;
		}
    	
    	
    	// bufferSize is the track's buffer in bytes; one 16-bit stereo frame takes four bytes, so
    	// 8192 bytes hold 2048 frames.
    	track = new AudioTrack(AudioManager.STREAM_MUSIC, audioFrequency, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    	track.setStereoVolume(1.0f, 1.0f);
    	track.setPlaybackRate(audioFrequency);
    }
    
    public void printAudioSettings(){
    	Log.i(className,"State: "+getState());
        Log.i(className,"Play State : "+getPlayState());
        Log.i(className,"Playback Head Position: "+getPlaybackHeadPosition());
        Log.i(className,"Notification Marker Position : "+getNotificationMarkerPosition());
        Log.i(className,"Position Notification Period: "+getPositionNotificationPeriod());
        Log.i(className,"AudioFormat: "+getAudioFormat());
        Log.i(className,"Stream Type: "+getStreamType());
        Log.i(className,"Channel Count: "+getChannelCount());
        Log.i(className,"Channel Configuration: "+getChannelConfiguration());
        Log.i(className,"Min Buffer Size: "+getMinBufferSize());
        Log.i(className,"Native output sample rate: "+getNativeOutputSampleRate());
        Log.i(className,"Playback rate: "+getPlaybackRate());
        Log.i(className,"Sample rate : "+getSampleRate());
        Log.i(className,"Max Volume: "+getMaxVolume());
        Log.i(className,"Min Volume: "+getMinVolume());
    }
    
    /**
     * Clears the byte count before playing, so isBufferFilled counts only samples written after
     * this call.
     */
    public void start() {
    	numBytes = 0;
        isRun = false;
    	track.play();
    }
    
    /**
     * Clears continuePlaying, stops the track, then resets the byte count so a following start
     * begins from zero.
     */
    public void stop () {
    	continuePlaying = false;
    	Log.i("DebugPlayback",System.currentTimeMillis()+" AudioDriver stop track.stop");
    	track.stop();
    	numBytes = 0;
    	isRun = false;
    }
    
    /**
     * Filled only on exact equality: with bufferSize 4096, two writes of 1024 shorts reach 4096
     * and give true, but a third brings numBytes to 6144 and gives false again.
     */
    public boolean isBufferFilled () {
    	boolean isFilled = false;
    	if (numBytes == bufferSize) {
    		isFilled = true;
    	} else {
    		isFilled = false;
    	}
    	
    	if (isFilled) {
    		
    		int pos = track.getPlaybackHeadPosition();
    	}
    	
    	return isFilled;
    }
    
    public void pointHeadToEnd () {
    	// Turns bytes into frames at four bytes per stereo 16-bit frame, so the head goes to the
    	// frame just past the buffer: 8192 bytes gives frame 2048.
    	int pos = bufferSize/4;
    	// Android accepts a new head position only while the track is not playing, so a playing
    	// track is stopped first, and plays again afterwards.
    	boolean wasPlaying = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    	if (wasPlaying) {
    		track.stop();
    	}
    	track.setPlaybackHeadPosition(pos);
    	if (wasPlaying) {
    		track.play();
    	}
    }

    public void write(short[] audioData, int arrayLength) {
        // With no track the samples are dropped and numBytes stays as it was.
        if (track != null) {
            // For a short array, write returns the number of shorts accepted, or a negative error
            // code; accepted shorts are counted as two bytes each and error codes are skipped.
            int written = track.write(audioData, 0, arrayLength);
            if (written > 0) {
                numBytes += written * 2;
            }
            isBufferFilled();
        }
    }

    public int getChannelCount() {
        return track.getChannelCount();
    }
    
    public int getChannelConfiguration() {
        return track.getChannelConfiguration();
    }
    
    public int getAudioFormat() {
        return track.getAudioFormat();
    }

    /**
     * Position in frames; unlike the other getters this one checks for a missing track and returns
     * -1 instead.
     */
    public int getPlaybackHeadPosition() {
        return (track == null) ? -1 : track.getPlaybackHeadPosition();
    }

    public int getNativeOutputSampleRate() {
        return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
    }
    
    public int getPlaybackRate() {
        return track.getPlaybackRate();
    }
    
    public int getSampleRate() {
        return track.getSampleRate();
    }

    public int getNotificationMarkerPosition() {
        return track.getNotificationMarkerPosition();
    }

    public int getPositionNotificationPeriod() {
        return track.getPositionNotificationPeriod();
    }

    public int getPlayState() {
        return track.getPlayState();
    }
    
    public int getState() {
        return track.getState();
    }

    public int getStreamType() {
        return track.getStreamType();
    }

    public float getMaxVolume() {
        return AudioTrack.getMaxVolume();
    }
    
    public float getMinVolume() {
        return AudioTrack.getMinVolume();
    }
    
    /**
     * Computed from the current audioFrequency field, so after setAudioFrequency it can differ
     * from what the existing track was built with.
     */
    public int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(audioFrequency, AudioFormat.CHANNEL_CONFIGURATION_STEREO,  AudioFormat.ENCODING_PCM_16BIT);
    }

	public AudioTrack getTrack() {
		return track;
	}

	/**
	 * Replaces the track every other method uses; this method does not stop the previous one.
	 */
	public void setTrack(AudioTrack track) {
		this.track = track;
	}

	public boolean isContinuePlaying() {
		return continuePlaying;
	}

	public void setContinuePlaying(boolean continuePlaying) {
		this.continuePlaying = continuePlaying;
	}

	public boolean isHandleInput() {
		return handleInput;
	}

	public void setHandleInput(boolean handleInput) {
		this.handleInput = handleInput;
	}

	public int getAudioFrequency() {
		return audioFrequency;
	}

	public void setAudioFrequency(int audioFrequency) {
		this.audioFrequency = audioFrequency;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Only changes what isBufferFilled compares against and where pointHeadToEnd moves the head;
	 * the built track keeps its own buffer.
	 */
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isEnableReverb() {
		return enableReverb;
	}

	public void setEnableReverb(boolean enableReverb) {
		this.enableReverb = enableReverb;
	}

	public boolean isEnableChorus() {
		return enableChorus;
	}

	public void setEnableChorus(boolean enableChorus) {
		this.enableChorus = enableChorus;
	}

	public int getValPolyphony() {
		return valPolyphony;
	}

	public void setValPolyphony(int valPolyphony) {
		this.valPolyphony = valPolyphony;
	}

	public int getValPeriods() {
		return valPeriods;
	}

	public void setValPeriods(int valPeriods) {
		this.valPeriods = valPeriods;
	}

	public int getValPeriodSize() {
		return valPeriodSize;
	}

	public void setValPeriodSize(int valPeriodSize) {
		this.valPeriodSize = valPeriodSize;
	}

	public int getNumBytes() {
		return numBytes;
	}

	public void setNumBytes(int numBytes) {
		this.numBytes = numBytes;
	}
	
	
    
}
