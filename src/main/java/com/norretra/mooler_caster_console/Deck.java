/*
 * Plays one audio file through a Java Sound output line while keeping linked Swing fields showing
 * title, artist and time left. load stops any running DeckThread, closes the old stream and line,
 * opens the file decoded to 16-bit PCM and sets duration in tenths of a second. playButton starts
 * or stops a DeckThread, which reads audio, line, playBuffer and remain directly and calls
 * updateTime each tenth. associateFields must run first: load skips the display without it, and
 * playback uses it.
 */
package com.norretra.mooler_caster_console;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.UIManager;

import javazoom.spi.mpeg.sampled.convert.DecodedMpegAudioInputStream;
import javazoom.spi.vorbis.sampled.convert.DecodedVorbisAudioInputStream;

import org.jflac.metadata.Metadata;
import org.jflac.metadata.StreamInfo;
import org.jflac.metadata.VorbisComment;
import org.jflac.sound.spi.Flac2PcmAudioInputStream;

public class Deck {
	/**
	 * Decoded PCM stream and the line opened for its format; load replaces both together, and
	 * DeckThread reads from them during playback.
	 */
	AudioInputStream audio = null;
	SourceDataLine line = null;
	DeckThread playerThread = null;
	byte[] playBuffer = new byte[4096];
	/**
	 * Track length and time left, both in tenths of a second; remain starts equal to duration, and
	 * DeckThread lowers it by one per tenth played.
	 */
	int duration = 0;
	int remain = 0;
	
	final Color DEFAULT_PROGRESS_BAR_COLOR = UIManager.getColor("ProgressBar.foreground");
	DeckFields fields = null;
	
	public void load(File infile) throws UnsupportedAudioFileException, IOException, LineUnavailableException, IllegalArgumentException {
		// The playing thread must finish before its stream and line are closed below; stopAudio
		// waits for it to drain the line and exit.
		if (playerThread != null && playerThread.isAlive()) {
			try {
				playerThread.stopAudio();
			} catch (InterruptedException e) {
				System.err.println("So this happened:");
				e.printStackTrace();
			}
		}
		
		if (line != null) line.close();
		if (audio != null) audio.close();
		
		// read base stream
		AudioInputStream in = AudioSystem.getAudioInputStream(infile.toURI().toURL());
		// The decoded format keeps the source sample rate and channel count but fixes samples at
		// 16-bit signed little-endian, so each frame is channels * 2 bytes.
		AudioFormat baseFormat = in.getFormat();
		// get decoded stream
		AudioFormat decodedFormat = new AudioFormat(
									AudioFormat.Encoding.PCM_SIGNED,
									baseFormat.getSampleRate(),
									16, baseFormat.getChannels(),
									baseFormat.getChannels() * 2,
									baseFormat.getSampleRate(),
									false
		);
		// read decoded stream
		audio = AudioSystem.getAudioInputStream(decodedFormat, in);
		
		// get the output line for the decoded format
		line = getLine(decodedFormat);
		
		if (fields != null) {
			if (audio instanceof Flac2PcmAudioInputStream) {
				// getting the FLAC metadata is a unique case
				Flac2PcmAudioInputStream flacAudio = (Flac2PcmAudioInputStream) audio;
				if (flacAudio.available() > 0) {
					boolean foundComment = false;
					for (Metadata meta : flacAudio.getMetaData()) {
						if (meta instanceof VorbisComment) {
							foundComment = true;
							VorbisComment comment = (VorbisComment) meta;
							// Any exception from the lookup, such as an empty result array, falls
							// back to the placeholder artist or the file name.
							try {
								fields.artist.setText(comment.getCommentByName("ARTIST")[0]);
							} catch (Exception e) {
								fields.artist.setText("(Unknown Artist)");
							}
							try {
								fields.title.setText(comment.getCommentByName("TITLE")[0]);
							} catch (Exception e) {
								fields.title.setText(infile.getName());
							}
							break;
						}
					}
					// we do this unless the comment in the metadata was found and the fields filled in
					if (!foundComment) {
						fields.artist.setText("(Unknown Artist)");
						fields.title.setText(infile.getName());
					}
					// end of the metadata search, now find the duration
					StreamInfo info = flacAudio.getStreamInfo();
					// Samples over sample rate gives seconds, and times ten gives tenths: 441000
					// samples at 44100 Hz is 10 s, so 100.
					duration = (int) ((((double) info.getTotalSamples()) / info.getSampleRate()) * 10);
				}
			} else {
				// get info for progress bar
				AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(infile);
				Map<String, Object> properties = fileFormat.properties();
				
				if (properties != null) {
					// try to get the artist and title information
					Object artist = properties.get("author");
					if (artist instanceof String && !((String)artist).equals("")) {
						fields.artist.setText((String)artist);
					} else {
						fields.artist.setText("(Unknown Artist)");
					}
					
					Object title = properties.get("title");
					if (title instanceof String && !((String)title).equals("")) {
						fields.title.setText((String)title);
					} else {
						fields.title.setText(infile.getName());
					}
					
					if (audio instanceof DecodedMpegAudioInputStream || audio instanceof DecodedVorbisAudioInputStream) {
						// These decoders report duration in microseconds, so dividing by 100000
						// yields tenths: 180000000 becomes 1800, shown as 3:00.0.
						duration = (int) ((Long) properties.get("duration") / 100000);
					} else {
						// Other streams derive the length from frames: 220500 frames at 44100 per
						// second is 5.0 s, so 50 tenths.
						long frames = audio.getFrameLength();
						double durationInSeconds = (frames+0.0) / decodedFormat.getFrameRate();
						duration = (int) (durationInSeconds* 10);
					}
					
				} else { // fill in the fields to default values if there are no possible properties to read
					fields.title.setText(infile.getName());
					fields.artist.setText("(Unknown Artist)");
					duration = 0;
				}
			}
			
			remain = duration;
			updateTime(duration);
			fields.progress.setMaximum(duration);
		}
	}
	
	/**
	 * A live thread is stopped and joined on the calling thread; otherwise a new DeckThread
	 * starts. Nothing happens until load has set both line and audio.
	 */
	public void playButton() {
		if (line != null && audio != null) {
			// stop any active playback
			if (playerThread != null && playerThread.isAlive()) {
				try {
					playerThread.stopAudio();
				} catch (InterruptedException e) {
					System.err.println("Microwave time!");
					e.printStackTrace();
				}
			} else { // start playback
				playerThread = new DeckThread(this);
				playerThread.start();
			}
		}
	}
	
	// for now, calling program must call line.close()
	private SourceDataLine getLine(AudioFormat audioFormat) throws LineUnavailableException {
		// AudioSystem.getLine throws IllegalArgumentException when no line supports the format,
		// and load passes it up to its caller.
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		SourceDataLine res = (SourceDataLine) AudioSystem.getLine(info);
		res.open(audioFormat);
		return res;
	}
	
	public void associateFields(JButton playButton, JTextField title, JTextField artist, JTextField time, JProgressBar progress) {
		fields = new DeckFields();
		fields.playButton = playButton;
		fields.artist = artist;
		fields.title = title;
		fields.time = time;
		fields.progress = progress;
	}
	
	// this should ideally be private, but the DeckThread that uses it requires it not to be
	void updateTime(int time) {
		// Time is in tenths, and the sign is dropped. For 1234: tenths 4, seconds 123 % 60 = 3,
		// minutes 2, giving 2:03.4.
		if (time < 0) time *= -1;
		int tenths = time % 10;
		int sec = time / 10 % 60;
		int min = time / 10 / 60;
		fields.time.setText("" + min + ":" + String.format("%02d", sec) + "." + tenths);
		
		// Shows elapsed tenths, since time counts down from duration.
		fields.progress.setValue(duration-time);
		// In the last 30 seconds the text and bar are red for tenths 5 to 9 and normal for 0 to 4,
		// so they flash once per second as remain falls.
		if (min == 0 && sec < 30 && tenths >= 5) {
			fields.time.setForeground(Color.RED);
			fields.progress.setForeground(Color.RED);
		} else {
			fields.time.setForeground(Color.BLACK);
			fields.progress.setForeground(DEFAULT_PROGRESS_BAR_COLOR);
		}
	}
}
