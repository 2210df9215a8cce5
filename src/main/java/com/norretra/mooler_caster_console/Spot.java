package com.norretra.mooler_caster_console;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * This class contains a button and its label.  When the
 * button is pressed, it either plays the loaded audio, or
 * calls the function to get a new spot if spot loading is
 * active in SDPConsole.spotLoading.  The name and duration
 * each label and button are handled automatically without
 * any need for external code.
 */
public class Spot implements ActionListener {
	private JButton button;
	private JLabel counter;
	private Clip clip = null;
	private Timer timer;
	private LineListener timerCtrl;
	private static final LineBorder PLAYING_BORDER = new LineBorder(Color.GREEN, 2);
	
	public JButton getButton() { return button; }
	public JLabel getCounter() { return counter; }
	
	/**
	 * Creates the button and counter objects.
	 * However, these are not added to any visible container
	 * automatically.  It is the programmer's responsibility
	 * to use {@link Spot#getButton()} and {@link Spot#getCounter()}
	 * to access them and add.
	 * @param i the position in the 16-button grid,
	 * left-to-right, top-to-bottom, 0-15.
	 */
	public Spot(int i) {
		button = new JButton("-");
		counter = new JLabel("0:00.0");
 		// Fires every 100 ms, matching the counter's tenth-of-a-second resolution. It shows
 		// remaining time as length minus position, in microseconds.
 		timer = new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (clip != null)
					updateCounter(clip.getMicrosecondLength() - clip.getMicrosecondPosition());
			}
		});
 		// Ties the timer and the green border to the clip's START and STOP events. On STOP, the
 		// counter goes back to the full length, because play always restarts from frame 0.
 		timerCtrl = new LineListener() {
			@Override
			public void update(LineEvent e) {
				if (e.getType() == LineEvent.Type.START) {
					button.setBorder(PLAYING_BORDER);
					timer.start();
				} else if (e.getType() == LineEvent.Type.STOP) {
					button.setBorder(UIManager.getBorder("Button.border"));
					timer.stop();
					updateCounter(clip.getMicrosecondLength());
				}
			}
		};
		
		// determine the x and y based on 0-15 (4 rows)
		int x = 0;
		// Column is i % 4 and row is i / 4. For example, i = 6 gives column 2, row 1, so the
		// button is placed at (207, 111).
		switch (i % 4) {
		case 0: x = 10; break;
		case 1:	x = 108; break;
		case 2: x = 207; break;
		case 3:	x = 306; break;
		default: break; // never happens
		}
		
		int y = 0;
		switch (i / 4) {
		case 0: y = 11; break;
		case 1:	y = 111; break;
		case 2:	y = 211; break;
		case 3:	y = 311; break;
		default: break; // will never happen
		}
		
		button.setBounds(x, y, 89, 89);
		// Places the label inside the button's lower-right corner: x+36 to x+86 across an 89 px
		// button.
		counter.setBounds(x + 36, y + 73, 50, 14);
		counter.setHorizontalAlignment(SwingConstants.TRAILING);
		counter.setVisible(false);
		button.setMargin(new Insets(0,0,0,0));
		
		button.addActionListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!SDPConsole.spotLoading) play();
		else {
			SDPConsole.endSpotLoading();
			SpotLoader loader = new SpotLoader(this);
			loader.setVisible(true);
		}
	}
	
	/**
	 * Closes any currently open clip and frees up its resources,
	 * then loads the given file into this spot.
	 * @param url the URL of the file to be loaded, which may be
	 * anything readable by AudioSystem.getAudioInputStream(URL)
	 * @param name the name of the file for the purpose of displaying
	 * a shortened label on the button.
	 * @throws LineUnavailableException if the output audio line can't
	 * be obtained for some reason.
	 * @throws IOException if the file is inaccessible for some reason,
	 * or if AudioSystem.getAudioInputStream fails for some reason.
	 * @throws UnsupportedAudioFileException if an unsupported file type
	 * is selected.
	 * @throws IllegalArgumentException if audio lines cannot be obtained.
	 */
	public void load(URL url, String name) throws LineUnavailableException, IOException, UnsupportedAudioFileException, IllegalArgumentException {
		// stop any other sound
		if (clip != null) {
			// Detached first so the old clip's line events no longer drive this spot's timer or
			// border.
			clip.removeLineListener(timerCtrl);
			clip.close();
		}
		
		// read base stream
		AudioInputStream in = AudioSystem.getAudioInputStream(url);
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
		AudioInputStream din = AudioSystem.getAudioInputStream(decodedFormat, in);
		// finally, load it to the clip
		DataLine.Info info = new DataLine.Info(Clip.class, decodedFormat);
		clip = (Clip) AudioSystem.getLine(info);
		// A Clip holds the whole decoded stream in memory once opened.
		clip.open(din);
		// turn on this spot's special line listener
		clip.addLineListener(timerCtrl);
		
		// The fixed-width HTML body makes long names wrap within the button. The name is inserted
		// as-is.
		button.setText("<html><body style='width: 72px;'>" + name + "</body></html>");
		
		// this *should* just be the duration, not the actual position, but I'll set it anyway
		updateCounter(clip.getMicrosecondLength());
		counter.setVisible(true);
	}
	
	/** Toggles playback mode of the clip
	 * or does nothing if the clip is null. */
	public void play() {
		if (clip != null) {
			// There is no resume: a stopped clip always restarts from the first frame.
			if (clip.isActive()) {
				clip.stop();
			} else {
				clip.setFramePosition(0);
				clip.start();
			}
		}
	}
	
	/** Sets the text of the counter label according the specified time.
	 * Note that this time will be WRONG if the current position is set
	 * instead of the duration remaining.
	 * @param micro the duration in microseconds. */
	public void updateCounter(long micro) {
		// For example, 75400000 microseconds shows as 1:15.4.
		int tenths = (int) (((micro / 100000) % 10));
		int sec = (int) ((micro / 1000000) % 60);
		int min = (int) ((micro / 1000000) / 60);
		counter.setText("" + min + ":" + String.format("%02d", sec) + "." + tenths);
	}
}
