/*
 * Builds the console window: sixteen spot pads in a 4 by 4 grid and two decks, each with play and
 * load buttons, title, artist and time fields and a progress bar, all placed with absolute bounds.
 * Button listeners hand off to Deck.playButton, to loadDeck, and to a spot-loading mode whose flag
 * Spot reads when a pad is clicked. All state is static and is built once by initialize, which
 * main runs on the Swing event thread; loadDeck, setAllSpotColors and endSpotLoading rely on the
 * components it creates.
 */
package com.norretra.mooler_caster_console;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * The Main class
 */
public class SDPConsole {
	
	public static final String PROG_VERSION = "1.03";
	
	/**
	 * While true, a pad click opens the spot loader instead of playing; the Load Spot button sets
	 * it and endSpotLoading clears it.
	 */
	static boolean spotLoading = false;
	static File lastSpotPath = null;
	/**
	 * Directory the deck file chooser starts in, updated only after a load succeeds.
	 */
	static File lastDeckPath = null;

	private static JFrame SDPMain;
	private static JTextField deck1Artist;
	private static JTextField deck1Title;
	private static JTextField deck2Title;
	private static JTextField deck2Artist;
	private static JTextField deck1Time;
	private static JTextField deck2Time;
	private static JButton spotLoad;
	
	/**
	 * Filled by initialize; setAllSpotColors walks every entry, so all sixteen must be created
	 * first.
	 */
	private static Spot[] spots = new Spot[16];
	/**
	 * The decks exist as soon as the class loads, but they have no display until the
	 * associateFields calls at the end of initialize.
	 */
	private static Deck[] decks = new Deck[] { new Deck(), new Deck() };

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the frame on the event thread; any exception is printed and the window
		// stays hidden.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					initialize();
					SDPMain.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private static void initialize() {
		SDPMain = new JFrame();
		SDPMain.setResizable(false);
		SDPMain.setTitle("SDP Mooler Caster Console");
		SDPMain.setBounds(100, 100, 411, 680);
		SDPMain.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a null layout, each component appears only where its setBounds places it.
		SDPMain.getContentPane().setLayout(null);
		
		// Each button goes on layer 0 and each counter on layer 1, so each counter, which Spot
		// positions inside its button's bounds, draws on top of it.
		for (int i = 0; i < spots.length; ++i) {
			spots[i] = new Spot(i);
			SDPMain.getLayeredPane().add(spots[i].getButton(), Integer.valueOf(0), 0);
			SDPMain.getLayeredPane().add(spots[i].getCounter(), Integer.valueOf(1), 0);
		}
		
		JLabel lblDeck1 = new JLabel("Deck 1:");
		lblDeck1.setBounds(10, 448, 70, 14);
		SDPMain.getContentPane().add(lblDeck1);
		
		JLabel lblDeck2 = new JLabel("Deck 2:");
		lblDeck2.setBounds(10, 550, 70, 14);
		SDPMain.getContentPane().add(lblDeck2);
		
		
		JButton deck1Play = new JButton("PLAY");
		deck1Play.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The same button stops a playing deck, so this acts as a toggle.
				decks[0].playButton();
			}
		});
		deck1Play.setBackground(Color.GREEN);
		deck1Play.setFont(new Font("Tahoma", Font.BOLD, 18));
		deck1Play.setBounds(10, 467, 89, 72);
		SDPMain.getContentPane().add(deck1Play);
		
		JButton deck2Play = new JButton("PLAY");
		deck2Play.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				decks[1].playButton();
			}
		});
		deck2Play.setBackground(Color.GREEN);
		deck2Play.setFont(new Font("Tahoma", Font.BOLD, 18));
		deck2Play.setBounds(10, 568, 89, 72);
		SDPMain.getContentPane().add(deck2Play);
		
		JButton deck1Load = new JButton("LOAD");
		deck1Load.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadDeck(0);
			}
		});
		deck1Load.setBackground(Color.ORANGE);
		deck1Load.setBounds(109, 516, 74, 23);
		SDPMain.getContentPane().add(deck1Load);
		
		JButton deck2Load = new JButton("LOAD");
		deck2Load.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadDeck(1);
			}
		});
		deck2Load.setBackground(Color.ORANGE);
		deck2Load.setBounds(109, 617, 74, 23);
		SDPMain.getContentPane().add(deck2Load);
		
		spotLoad = new JButton("Load Spot");
		spotLoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The first press enters spot-loading mode and marks every pad orange; a second
				// press cancels through endSpotLoading.
				if (!spotLoading) {
					spotLoading = true;
					spotLoad.setText("Cancel");
					spotLoad.setBackground(Color.RED);
					setAllSpotColors(Color.ORANGE);
				} else {
					endSpotLoading();
				}
			}
		});
		spotLoad.setBackground(Color.ORANGE);
		spotLoad.setBounds(139, 410, 124, 23);
		SDPMain.getContentPane().add(spotLoad);
		
		// The deck text fields are read-only displays that Deck.load overwrites.
		deck1Artist = new JTextField();
		deck1Artist.setEditable(false);
		deck1Artist.setText("No track loaded.");
		deck1Artist.setBounds(109, 467, 229, 20);
		SDPMain.getContentPane().add(deck1Artist);
		deck1Artist.setColumns(10);
		
		deck1Title = new JTextField();
		deck1Title.setText("No track loaded.");
		deck1Title.setEditable(false);
		deck1Title.setColumns(10);
		deck1Title.setBounds(109, 492, 286, 20);
		SDPMain.getContentPane().add(deck1Title);
		
		deck2Title = new JTextField();
		deck2Title.setText("No track loaded.");
		deck2Title.setEditable(false);
		deck2Title.setColumns(10);
		deck2Title.setBounds(109, 593, 286, 20);
		SDPMain.getContentPane().add(deck2Title);
		
		deck2Artist = new JTextField();
		deck2Artist.setText("No track loaded.");
		deck2Artist.setEditable(false);
		deck2Artist.setColumns(10);
		deck2Artist.setBounds(109, 568, 229, 20);
		SDPMain.getContentPane().add(deck2Artist);
		
		deck1Time = new JTextField();
		deck1Time.setEditable(false);
		deck1Time.setText("0:00.0");
		deck1Time.setBounds(345, 467, 50, 20);
		SDPMain.getContentPane().add(deck1Time);
		deck1Time.setColumns(10);
		
		deck2Time = new JTextField();
		deck2Time.setText("0:00.0");
		deck2Time.setEditable(false);
		deck2Time.setColumns(10);
		deck2Time.setBounds(345, 568, 50, 20);
		SDPMain.getContentPane().add(deck2Time);
		
		JProgressBar deck1Progress = new JProgressBar();
		deck1Progress.setBounds(193, 516, 202, 23);
		SDPMain.getContentPane().add(deck1Progress);
		
		JProgressBar deck2Progress = new JProgressBar();
		deck2Progress.setBounds(193, 617, 202, 23);
		SDPMain.getContentPane().add(deck2Progress);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(10, 444, 385, 2);
		SDPMain.getContentPane().add(separator);
		
		// The argument order is title before artist; swapping them here would swap what load
		// writes into each field.
		decks[0].associateFields(deck1Play, deck1Title, deck1Artist, deck1Time, deck1Progress);
		decks[1].associateFields(deck2Play, deck2Title, deck2Artist, deck2Time, deck2Progress);
	}
	
	/** Loads a file chosen by the user into the appropriate deck. */
	public static void loadDeck(int deck) {
		JFileChooser chooser = new JFileChooser();
		if (lastDeckPath != null) chooser.setCurrentDirectory(lastDeckPath);
		int response = chooser.showOpenDialog(SDPMain);
		// exit early if the user says cancel
		if (response == JFileChooser.CANCEL_OPTION) return;
		// Any failure in Deck.load leaves lastDeckPath unchanged and reports the kind of failure
		// in a dialog.
		try {
			decks[deck].load(chooser.getSelectedFile());
			lastDeckPath = chooser.getCurrentDirectory();
		} catch (UnsupportedAudioFileException e) {
			JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The file you selected is of an unsupported format", "Error Loading Deck", JOptionPane.ERROR_MESSAGE);
		} catch (IllegalArgumentException e) {
			JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The output line could not be opened.\n\nCheck that your audio output is working properly, and that the file is of a supported format.", "Error Loading Deck", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "Could not load the deck: " + e.getMessage() + "\n\nThe file may be corrupt.  Microwave it, then try again.", "Error Loading Deck", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch (LineUnavailableException e) {
			JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The audio line is unavailable for some reason.  Try clubbing your computer.", "Error Loading Deck", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Simple method to set the background color
	 * of all spot pads at once.
	 * @param color the desired color, or null to reset
	 * to the default color.
	 */
	public static void setAllSpotColors(Color color) {
		// A null color returns each pad to its default background.
		for (Spot spot : spots)
			spot.getButton().setBackground(color);
	}
	
	/**
	 * @return the main JFrame.
	 */
	public static JFrame getMainWindow() {
		return SDPMain;
	}
	
	/**
	 * Ends the "spot-loading" mode so that
	 * anything can be done. */
	public static void endSpotLoading() {
		// Restores the Load Spot button, clears the pad colors and resets the flag; Spot calls
		// this before opening its loader, so the mode ends once a pad is chosen.
		spotLoad.setBackground(Color.ORANGE);
		spotLoad.setText("Load Spot");
		setAllSpotColors(null);
		spotLoading = false;
	}
}
