package com.norretra.mooler_caster_console;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Links Deck objects to the JFrame in which they run,
 * so that they can then hook up their events to those
 * frames' elements after being initialized.
 */
public class DeckFields {
	/**
	 * Filled by Deck.associateFields. Deck and DeckThread use these without null checks.
	 */
	public JButton playButton;
	public JTextField title;
	public JTextField artist;
	public JTextField time;
	public JProgressBar progress;
}
