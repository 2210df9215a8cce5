/*
 * Loads local audio files onto pads through the spot loader, by Browse or by a typed path, checks
 * the loader's error dialogs and a pad's playback, and calls Spot.updateCounter directly.
 */
package com.norretra.mooler_caster_console;

import static com.norretra.mooler_caster_console.ConsoleWindow.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpotTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	
	@BeforeClass
	public static void startConsole() throws Exception {
		start();
	}
	
	private static void typeAndLoad(SpotLoader loader, String path) throws Exception {
		// The loader's first text field holds the path; Load is clicked without waiting because it
		// may open a modal message.
		onEdt(() -> { all(loader, JTextField.class).get(0).setText(path); return null; });
		click(button(loader, "Load"));
	}
	
	@Test
	public void localSpotLoadsOntoThePadWithItsDuration() throws Exception {
		File clip = wav(folder.getRoot(), "jingle.wav", 2);
		SpotLoader loader = openLoader(0);
		// Pressing a pad while loading mode is on has already ended the mode, so the main button
		// reads Load Spot again.
		assertEquals("Load Spot", button(SDPConsole.getMainWindow().getContentPane(), "Load Spot").getText());
		click(button(loader, "Browse..."));
		choose(clip);
		click(button(loader, "Load"));
		waitFor(() -> !loader.isShowing());
		assertTrue(pad(0).getText().contains("jingle.wav"));
		JLabel counter = counter(pad(0));
		assertTrue(counter.isVisible());
		assertEquals("0:02.0", counter.getText());
	}
	
	@Test
	public void localSpotErrorsGiveTheirDialogs() throws Exception {
		SpotLoader loader = openLoader(1);
		click(button(loader, "Load"));
		assertTrue(answerMessage().contains("You have to select a file first"));
		typeAndLoad(loader, new File(folder.getRoot(), "missing.wav").getPath());
		assertTrue(answerMessage().contains("does not exist"));
		// A missing file keeps the loader open for another try, while an unsupported one closes
		// it.
		assertTrue(loader.isShowing());
		File text = folder.newFile("notes.txt");
		Files.writeString(text.toPath(), "not audio\n");
		typeAndLoad(loader, text.getPath());
		assertTrue(answerMessage().contains("unsupported format"));
		waitFor(() -> !loader.isShowing());
	}
	
	@Test
	public void padPlaysItsClipAndStopsWhenPressedAgain() throws Exception {
		// a long clip: the null sound device takes it much faster than real time
		File clip = wav(folder.getRoot(), "long.wav", 1800);
		SpotLoader loader = openLoader(2);
		typeAndLoad(loader, clip.getPath());
		waitFor(() -> !loader.isShowing());
		JButton pad = pad(2);
		JLabel counter = counter(pad);
		assertEquals("30:00.0", counter.getText());
		click(pad);
		waitFor(() -> playing(pad.getBorder()) && !counter.getText().equals("30:00.0"));
		click(pad);
		// a clip played out shows 0:00.0 until it stops; one stopped part way never does
		List<String> shown = new ArrayList<String>();
		// List.add always returns true, so this waits only for the pad to stop, recording each
		// counter text polled on the way; once stopped the counter shows the full 30:00.0 again.
		waitFor(() -> shown.add(counter.getText()) && !playing(pad.getBorder()));
		assertFalse(shown.contains("0:00.0"));
		assertEquals("30:00.0", counter.getText());
	}
	
	private static boolean playing(Border border) {
		// A pad counts as playing while its border is a green LineBorder.
		return border instanceof LineBorder && ((LineBorder) border).getLineColor().equals(Color.GREEN);
	}
	
	@Test
	public void updateCounterShowsMinutesSecondsAndTenths() {
		Spot spot = new Spot(0);
		// The counter takes microseconds: 3723450000 is 3723.45 s, shown as 62 minutes, 03 seconds
		// and 4 tenths, with the hundredths dropped and the minutes not folded into hours.
		spot.updateCounter(3723450000L);
		assertEquals("62:03.4", spot.getCounter().getText());
	}
}
