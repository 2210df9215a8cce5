package com.norretra.mooler_caster_console;

import java.awt.Color;

import javax.sound.sampled.AudioFormat;
import javax.swing.JOptionPane;

/**
 * A Thread that plays audio coming from a Deck object
 * so that the program itself will not hang.
 */
public class DeckThread extends Thread {
	/**
	 * Cleared by stopAudio from another thread. The loop checks it only between buffer writes.
	 */
	private boolean playing = true;
	private Deck deck;
	
	/** Constructor that hooks the thread up to the specific
	 * deck it will be playing audio for. */
	public DeckThread(Deck deck) {
		this.deck = deck;
	}
	
	@Override
	public void run() {
		AudioFormat format = deck.audio.getFormat();
		// For example, at 44100 Hz, 16-bit stereo: 4410 * 2 * 2 = 17640 bytes per tenth. The rate
		// is truncated by integer division first.
		int bytesPerTenth = (int) format.getSampleRate() / 10 * (format.getSampleSizeInBits() / 8) * format.getChannels();
		int byteCounter = 0;
		
		if (deck.line != null) {
			deck.fields.playButton.setBackground(Color.RED);
			deck.fields.playButton.setText("STOP");
			deck.line.start();
			
			int nBytesRead = 0, nBytesWritten = 0;
			while (nBytesRead != -1 && playing) {
				try {
					nBytesRead = deck.audio.read(deck.playBuffer, 0, deck.playBuffer.length);
					if (nBytesRead != -1) {
						nBytesWritten = deck.line.write(deck.playBuffer, 0, nBytesRead);
						byteCounter += nBytesWritten;
						// One write can span several tenths, so each one counts down separately.
						// The remainder carries into the next pass.
						while (byteCounter > bytesPerTenth) {
							deck.remain--;
							byteCounter -= bytesPerTenth;
							deck.updateTime(deck.remain);
						}
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "Deck playback failed with the following error: " + e.getMessage() + "\n\nMicrowave your music playback computer, then try again.", "Deck Playback Error", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
					break;
				}
			}
			
			// drain and stop the stream
			deck.line.drain();
			deck.line.stop();
			
			deck.fields.playButton.setBackground(Color.GREEN);
			deck.fields.playButton.setText("PLAY");
		}
	}
	
	/**
	 * Tells the playback loop to stop and waits for the thread to die.
	 * @throws InterruptedException if thread.join() exits prematurely
	 * for some reason.
	 */
	public void stopAudio() throws InterruptedException {
		playing = false;
		join();
	}
}
