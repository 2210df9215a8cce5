/*
 * Drives deck 1 of the running console through its LOAD and PLAY buttons and checks its title,
 * artist and time fields and its progress bar, then calls Deck.updateTime on a Deck not shown in
 * any window. The widgets are looked up once and kept in static fields that every test shares, so
 * each test loads its own file before checking them.
 */
package com.norretra.mooler_caster_console;

import static com.norretra.mooler_caster_console.ConsoleWindow.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeckTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static JFrame window;
	private static AbstractButton play, load;
	private static JTextField artist, title, time;
	private static JProgressBar progress;
	
	@BeforeClass
	public static void startConsole() throws Exception {
		window = start();
		// Indexes 0 and 2 among the content pane's buttons are deck 1's PLAY and LOAD, by the
		// order the buttons were added; a change to that order breaks every test here.
		play = all(window.getContentPane(), JButton.class).get(0);
		load = all(window.getContentPane(), JButton.class).get(2);
		artist = field(0);
		title = field(1);
		time = field(4);
		progress = all(window.getContentPane(), JProgressBar.class).get(0);
	}
	
	private static void loadDeck(File file, String expectedTitle) throws Exception {
		// The click is posted without waiting because LOAD opens a modal file chooser; the wait
		// then holds until the title shows the new file, so reloading a file whose title is
		// already shown would pass at once.
		click(load);
		choose(file);
		waitFor(() -> title.getText().equals(expectedTitle));
	}
	
	@Test
	public void loadShowsTitleArtistAndTimeOfEachFormat() throws Exception {
		loadDeck(wav(folder.getRoot(), "plain.wav", 3), "plain.wav");
		assertEquals("(Unknown Artist)", artist.getText());
		assertEquals("0:03.0", time.getText());
		// The bar counts tenths of a second: 3 s gives a maximum of 30, and the 1 s tagged files
		// give 10.
		assertEquals(30, progress.getMaximum());
		for (String format : new String[] { "Mp3", "Ogg", "Flac" }) {
			loadDeck(new File("src/test/resources/tagged." + format.toLowerCase()), format + " Title");
			assertEquals(format + " Artist", artist.getText());
			assertEquals("0:01.0", time.getText());
			assertEquals(10, progress.getMaximum());
		}
	}
	
	@Test
	public void loadOfAnUnsupportedFileSaysSo() throws Exception {
		File text = folder.newFile("notes.txt");
		Files.writeString(text.toPath(), "not audio\n");
		click(load);
		choose(text);
		assertTrue(answerMessage().contains("unsupported format"));
	}
	
	@Test
	public void playCountsDownToTheEndAndStopsWhenPressedAgain() throws Exception {
		// a long 8 kHz track: the null sound device takes it much faster than real time
		loadDeck(wav(folder.getRoot(), "long.wav", 1800), "long.wav");
		// 1800 s shows as 30:00.0; the first press starts playback, the second stops it part way,
		// and the third plays it to the end.
		assertEquals("30:00.0", time.getText());
		click(play);
		waitFor(() -> play.getText().equals("STOP") && play.getBackground().equals(Color.RED) && !time.getText().equals("30:00.0"));
		click(play);
		waitFor(() -> play.getText().equals("PLAY"));
		assertEquals(Color.GREEN, play.getBackground());
		assertFalse(time.getText().startsWith("0:00."));
		
		click(play);
		waitFor(() -> play.getText().equals("STOP"));
		waitFor(() -> play.getText().equals("PLAY"));
		assertTrue(time.getText(), time.getText().startsWith("0:00."));
		// the bar full but for the tenths still on the clock
		assertTrue(progress.getValue() > progress.getMaximum() - 10);
	}
	
	@Test
	public void updateTimeShowsMinutesSecondsTenthsAndBlinksRedInTheLastHalfMinute() {
		// Times are in tenths of a second: 6005 reads as 10:00.5, and the bar value is duration
		// minus what remains, so 295 left gives 6005 - 295 = 5710. Inside the last 30 s the red
		// blinks, with 295 red and 294 black, while 305 stays black.
		Deck deck = new Deck();
		JTextField deckTime = new JTextField();
		JProgressBar deckProgress = new JProgressBar(0, 6005);
		deck.associateFields(new JButton(), new JTextField(), new JTextField(), deckTime, deckProgress);
		deck.duration = 6005;
		
		deck.updateTime(6005);
		assertEquals("10:00.5", deckTime.getText());
		assertEquals(Color.BLACK, deckTime.getForeground());
		assertEquals(0, deckProgress.getValue());
		
		deck.updateTime(295);
		assertEquals("0:29.5", deckTime.getText());
		assertEquals(Color.RED, deckTime.getForeground());
		assertEquals(Color.RED, deckProgress.getForeground());
		assertEquals(5710, deckProgress.getValue());
		
		deck.updateTime(294);
		assertEquals(Color.BLACK, deckTime.getForeground());
		assertEquals(deck.DEFAULT_PROGRESS_BAR_COLOR, deckProgress.getForeground());
		
		deck.updateTime(305);
		assertEquals("0:30.5", deckTime.getText());
		assertEquals(Color.BLACK, deckTime.getForeground());
		
		deck.updateTime(-15);
		assertEquals("0:01.5", deckTime.getText());
		assertEquals(Color.RED, deckTime.getForeground());
	}
}
