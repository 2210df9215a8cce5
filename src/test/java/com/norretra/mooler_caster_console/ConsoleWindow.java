package com.norretra.mooler_caster_console;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the console once through SDPConsole.main
 * and works its window and dialogs the way a user would.
 */
class ConsoleWindow {
	
	/** Starts the console unless it already runs, and returns its window. */
	static synchronized JFrame start() throws Exception {
		// The main window is read on the event thread, and main runs only when none exists. So all
		// test classes in one JVM share a single console.
		if (onEdt(() -> SDPConsole.getMainWindow()) == null) SDPConsole.main(new String[0]);
		waitFor(() -> SDPConsole.getMainWindow() != null && SDPConsole.getMainWindow().isShowing());
		return SDPConsole.getMainWindow();
	}
	
	/**
	 * Runs the call on the event thread and waits for it. An exception from the call comes back
	 * wrapped in an ExecutionException. Never call this from the event thread, because
	 * invokeAndWait throws there.
	 */
	static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
	
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked on the event thread every 20 ms for up to 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
	
	/** Presses a button without waiting for the modal dialogs it opens. */
	static void click(AbstractButton button) {
		// Returns before the click has run, so follow it with waitFor or showing.
		SwingUtilities.invokeLater(button::doClick);
	}
	
	/** All components of a type under a container, in the order they were added. */
	static <T extends Component> List<T> all(Container parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}
	
	static AbstractButton button(Container parent, String text) {
		for (AbstractButton button : all(parent, AbstractButton.class))
			if (text.equals(button.getText())) return button;
		throw new AssertionError("no button " + text);
	}
	
	/** The console's text fields in the order SDPConsole adds them: deck 1 artist,
	 * deck 1 title, deck 2 title, deck 2 artist, deck 1 time, deck 2 time. */
	static JTextField field(int i) {
		return all(SDPConsole.getMainWindow().getContentPane(), JTextField.class).get(i);
	}
	
	/** The spot pads, left-to-right, top-to-bottom. */
	static List<JButton> pads() {
		List<JButton> pads = new ArrayList<JButton>();
		for (Component c : SDPConsole.getMainWindow().getLayeredPane().getComponents())
			if (c instanceof JButton) pads.add((JButton) c);
		// Sorts rows first, then columns, and needs x below 1000. A pad at (120, 40) gets 40120,
		// so it comes before one at (10, 200), which gets 200010.
		pads.sort(Comparator.comparingInt((JButton b) -> b.getY() * 1000 + b.getX()));
		return pads;
	}
	
	static JButton pad(int i) {
		return pads().get(i);
	}
	
	/** The counter label that Spot places on a pad. */
	static JLabel counter(JButton pad) {
		for (Component c : SDPConsole.getMainWindow().getLayeredPane().getComponents())
			if (c instanceof JLabel && c.getX() == pad.getX() + 36 && c.getY() == pad.getY() + 73) return (JLabel) c;
		throw new AssertionError("no counter");
	}
	
	/** Waits for a showing window that is, or holds, a component of the given type. */
	static <T extends Component> T showing(Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (!window.isShowing()) continue;
				if (type.isInstance(window)) found.add(type.cast(window));
				found.addAll(all(window, type));
			}
			return !found.isEmpty();
		});
		// With several matches, the first in Window.getWindows order wins.
		return found.get(0);
	}
	
	/** Answers the showing message dialog and returns its message. */
	static String answerMessage() throws Exception {
		JOptionPane pane = showing(JOptionPane.class);
		return onEdt(() -> {
			String message = String.valueOf(pane.getMessage());
			// Setting the value closes the dialog that shows the pane.
			pane.setValue(JOptionPane.OK_OPTION);
			return message;
		});
	}
	
	/** Answers the showing file chooser with the given file. */
	static void choose(File file) throws Exception {
		JFileChooser chooser = showing(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}
	
	/** Turns on spot-loading mode, presses a pad and returns the SpotLoader it opens. */
	static SpotLoader openLoader(int pad) throws Exception {
		onEdt(() -> { button(SDPConsole.getMainWindow().getContentPane(), "Load Spot").doClick(); return null; });
		click(pad(pad));
		return showing(SpotLoader.class);
	}
	
	/** Writes a silent 16-bit 8 kHz mono WAV file of the given length. */
	static File wav(File folder, String name, int seconds) throws Exception {
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		File file = new File(folder, name);
		// Each frame is 2 bytes, at 8000 frames per second: 3 seconds give 48000 bytes and 24000
		// frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[seconds * 16000]), format, seconds * 8000), AudioFileFormat.Type.WAVE, file);
		return file;
	}
}
