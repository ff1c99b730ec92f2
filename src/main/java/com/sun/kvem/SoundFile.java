/*
 * Loads a sound resource, resolved through DevicePropertyManager against the device properties,
 * into one playable object: a Clip for sampled audio or a Sequencer for MIDI. thisSound is null
 * when loading fails. The constructor tries sampled decoding first, and any failure other than an
 * IOException falls back to reading the data as a MIDI stream. play blocks until the Clip stops or
 * the end-of-track meta event arrives, then rewinds so the same object can play again; playAsynch
 * runs it on a new thread.
 */
package com.sun.kvem;

import com.sun.kvem.environment.DevicePropertyManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;

import org.apache.log4j.Logger;

public class SoundFile {
    private static final Logger LOGGER = Logger.getLogger(EMDeviceState.class);

    /**
     * Holds an AudioInputStream or BufferedInputStream during loading, then a Clip or Sequencer,
     * or null. It keeps the stream when no audio line could be opened.
     */
    private Object thisSound;

	/**
	 * Written by the sequencer's meta-event callback and polled by playMidi on another thread,
	 * hence volatile.
	 */
	private volatile boolean midiEOM;
	/**
	 * Shared by all instances, so "Cannot access audio system" is logged once until some clip
	 * opens successfully.
	 */
	private static boolean audioLineAvailable = true;

	public SoundFile(String f) {

		URL u = DevicePropertyManager.getResource(Device.getProperties(), f);
		// try to load a sampled sound first, fall back to a raw stream for MIDI
		try {
			thisSound = AudioSystem.getAudioInputStream(u);
			LOGGER.debug("Sound: Loaded sampled file " + u.toExternalForm());
		} catch (IOException ioe) {
            // An IOException skips the MIDI fallback and leaves no sound loaded.
            LOGGER.warn("Sound " + u.toExternalForm() + " does not exist");
			thisSound = getDefaultSound();
		} catch (Exception e) {
			try {
				InputStream inputStream = u.openStream();
		    	thisSound = new BufferedInputStream(inputStream, 1024);
				LOGGER.debug("Sound: [" + e + "] loaded BufferedInputStream file");
			} catch (Exception ee) {
				LOGGER.warn("'" + f + "' is not valid sound file");
				thisSound = getDefaultSound();
				return;
			}
		}
		
		if (thisSound instanceof AudioInputStream) {
			try {
				AudioInputStream ais = (AudioInputStream)thisSound;
				AudioFormat format = ais.getFormat();
				// μ-law and A-law are converted to signed big-endian PCM with doubled sample and
				// frame size, e.g. an 8-bit mono frame of 1 byte becomes a 16-bit frame of 2
				// bytes.
				if (format.getEncoding() == AudioFormat.Encoding.ULAW ||
						format.getEncoding() == AudioFormat.Encoding.ALAW) {

					AudioFormat newFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
							format.getSampleRate(),
							format.getSampleSizeInBits() * 2,
							format.getChannels(),
							format.getFrameSize() * 2,
							format.getFrameRate(),
							true    // big endian
					);
					AudioInputStream newais =
						AudioSystem.getAudioInputStream(newFormat, ais);

					format = newFormat;
					ais = newais;
				}

				// Buffer size is frame count times frame size, e.g. 8000 frames × 2 bytes = 16000
				// bytes.
				DataLine.Info info_cl = new DataLine.Info(
						Clip.class,
						ais.getFormat(),
						(int)ais.getFrameLength()*format.getFrameSize());

				Clip clip = (Clip)AudioSystem.getLine(info_cl);
				clip.open(ais);
				// The clip holds the audio once it is open, so the stream is no longer needed.
				ais.close();
				thisSound = clip;
				audioLineAvailable = true;		// we could initialize so we can access audio
			} catch (LineUnavailableException ioe) {
				if (audioLineAvailable) {
					LOGGER.debug("Cannot access audio system");
					audioLineAvailable = false;		// just warn once
				}
				// thisSound still holds the loaded stream, so play() returns false and close()
				// releases the stream.
				return;
			} catch (Exception e) {
	            LOGGER.error(e, e);
				thisSound = getDefaultSound();
				return;
			}
		} else if (thisSound instanceof Sequence ||
		           thisSound instanceof BufferedInputStream) {

			Sequencer sequencer = null;
			try {
				sequencer = MidiSystem.getSequencer();
				sequencer.open();
				if (thisSound instanceof Sequence)
					sequencer.setSequence((Sequence)thisSound);
				else
					try (BufferedInputStream midiStream = (BufferedInputStream)thisSound) {
						sequencer.setSequence(midiStream);
					}
			} catch (InvalidMidiDataException imde) {
				// only setSequence throws this, so the sequencer is open
				sequencer.close();
				LOGGER.warn("'" + f + "' is not valid sound file");
				thisSound = getDefaultSound();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				thisSound = getDefaultSound();
				return;
			}

			// Registered only after loading succeeds, so only a usable sequencer ever sets
			// midiEOM.
			sequencer.addMetaEventListener(new MetaEventListener() {
				public void meta(MetaMessage m) {
				   if (m.getType() == 0x2F) { // end-of-track meta message (0xFF 0x2F 0x00)
					   midiEOM = true;
				   }
				}
			});

			thisSound = sequencer;
		}

	}
	
	/**
	 * Synchronized so that overlapping play and playAsynch calls on one instance run one after
	 * another. It returns false when nothing playable is loaded.
	 */
	public synchronized boolean play() {
		if (thisSound instanceof Sequencer) {		
			return playMidi();
		} else if (thisSound instanceof Clip) {
			return playSampled();
		}

		return false;
		
    }
	
    public void playAsynch() {
    	new Thread(new Runnable() {
    		public void run() {
    			play();
    		}
    	}).start();
    }
	
	private boolean playMidi() {
		if (!(thisSound instanceof Sequencer))
			return false;

		Sequencer thisSequencer = ((Sequencer)thisSound);

    	// Cleared before starting, so the end flag from the last playback cannot end this one at
    	// once.
    	midiEOM = false;
		thisSequencer.start();

        // Polls every 99 ms; an interrupt stops the wait early, and the sequencer is still stopped
        // and rewound.
        while (midiEOM == false) {
	        try {
				Thread.sleep(99);
			} catch (Exception e) {
				break;
			}
		}

		thisSequencer.stop();
		// Rewinding lets the next play() start from the beginning.
		thisSequencer.setMicrosecondPosition(0);

		return true;
	}

	private boolean playSampled() {
		if (!(thisSound instanceof Clip))
			return false;

		Clip thisClip = ((Clip)thisSound);

		thisClip.start();
		// give the clip time to become active before polling it
		try {
			Thread.sleep(99);
		} catch (Exception e) {}
		// Polls until the clip stops being active; an interrupt ends the wait early.
		while (thisClip.isActive()) {
			try {
				Thread.sleep(99);
			} catch (Exception e) {
				break;
			}
		}
		thisClip.stop();
		// Reset to frame 0 so the clip can be replayed.
		thisClip.setFramePosition(0);

		return true;
	}

	// no default sound is available
	private Object getDefaultSound() {
		return null;
	}
	
	/**
	 * Releases an open Clip or Sequencer, or the stream left unopened when no audio line was available.
	 */
	public void close() {
		// Nothing was loaded, so there is nothing to release.
		if (thisSound == null) {
			return;
		}
		
		if (thisSound instanceof AudioInputStream) {
			try {
				((AudioInputStream)thisSound).close();
			} catch (IOException e) {}
		}
		if (thisSound instanceof Clip) {
			Clip clip = (Clip)thisSound;
			if (clip.isOpen()) {
				clip.close();
			}
		}
		if (thisSound instanceof Sequencer) {
			Sequencer sequencer = (Sequencer)thisSound;
			if (sequencer.isOpen()) {
				sequencer.close();
			}
		}
	}
}
