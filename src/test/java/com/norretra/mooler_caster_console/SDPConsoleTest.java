/*
 * Checks the window that start() opens: its title, its 16 pads and two decks, and how the Load
 * Spot button turns spot-loading mode on and off.
 */
package com.norretra.mooler_caster_console;

import static com.norretra.mooler_caster_console.ConsoleWindow.*;
import static org.junit.Assert.*;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class SDPConsoleTest {
	private static JFrame window;
	
	@BeforeClass
	public static void startConsole() throws Exception {
		window = start();
	}
	
	private static long buttons(String text) {
		// Counts the content pane's buttons, at any depth, whose text is exactly the given string.
		return all(window.getContentPane(), AbstractButton.class).stream().filter(b -> b.getText().equals(text)).count();
	}
	
	@Test
	public void startOpensTheConsoleWithPadsAndTwoDecks() throws Exception {
		assertEquals("SDP Mooler Caster Console", window.getTitle());
		assertEquals(Integer.valueOf(16), onEdt(() -> pads().size()));
		assertEquals(Long.valueOf(2), onEdt(() -> buttons("PLAY")));
		assertEquals(Long.valueOf(2), onEdt(() -> buttons("LOAD")));
		assertTrue(onEdt(() -> button(window.getContentPane(), "Load Spot").isShowing()));
	}
	
	@Test
	public void loadSpotModeTurnsThePadsOrangeUntilCancelled() throws Exception {
		AbstractButton loadSpot = onEdt(() -> button(window.getContentPane(), "Load Spot"));
		// Clicking on the event thread waits for the toggle to finish, which works here because
		// entering or leaving the mode opens no dialog; in the mode the button reads Cancel and
		// every pad is orange.
		onEdt(() -> { loadSpot.doClick(); return null; });
		assertEquals("Cancel", loadSpot.getText());
		for (JButton pad : pads()) assertEquals(Color.ORANGE, pad.getBackground());
		onEdt(() -> { loadSpot.doClick(); return null; });
		assertEquals("Load Spot", loadSpot.getText());
		for (JButton pad : pads()) assertNotEquals(Color.ORANGE, pad.getBackground());
	}
}
