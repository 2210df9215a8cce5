/*
 * Runs the spot loader's SDP site jobs against a small HTTP file server started as a separate java
 * process and reached through this JVM's http.proxyHost and http.proxyPort properties. Each test
 * serves a folder, opens the loader on a pad and fetches the Ads and Other Media lists, then
 * checks either a spot landing on the pad or the dialog each failure gives.
 */
package com.norretra.mooler_caster_console;

import static com.norretra.mooler_caster_console.ConsoleWindow.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The spot loader's SDP site jobs, against the stand-in in stubs/ started as a child process. */
public class SdpSiteTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Every server process started by serve, ended after the last test.
	 */
	private static List<Process> sites = new ArrayList<Process>();
	
	@BeforeClass
	public static void startConsole() throws Exception {
		start();
	}
	
	@AfterClass
	public static void stopSites() {
		for (Process site : sites) site.destroy();
	}
	
	private static int freePort() throws Exception {
		// Port 0 lets the system pick an unused port; the socket is closed on return, so nothing
		// listens there until a server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
	
	/** Serves a folder as the SDP site and points the console's proxy settings at it. */
	private static void serve(File site) throws Exception {
		int port = freePort();
		// inheritIO sends the server's output to the test's console; the loop then tries a
		// connection every 100 ms and gives up with the last failure after about 300 tries, so no
		// request goes out before the server listens.
		sites.add(new ProcessBuilder("java", "stubs/SdpSite.java", "" + port, site.getPath()).inheritIO().start());
		for (int tries = 0; ; ++tries) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (tries > 300) throw e;
				Thread.sleep(100);
			}
		}
		// The console's requests go through these proxy settings, so the folder served last
		// answers every later request in this JVM.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}
	
	@SuppressWarnings("unchecked")
	private static JList<String> list(SpotLoader loader, int tab) {
		// JList 0 is the Ads tab and JList 1 the Other Media tab, by the order the loader adds
		// them.
		return all(loader, JList.class).get(tab);
	}
	
	@Test
	public void spotListsFillFromTheSiteAndAChosenSpotLoadsOntoThePad() throws Exception {
		serve(new File("stubs/sdp-site"));
		List<String> ads = Files.readAllLines(new File("stubs/sdp-site/sdp-ads/ads.csv").toPath());
		List<String> otherMedia = Files.readAllLines(new File("stubs/sdp-site/othermedia/othermedia.csv").toPath());
		SpotLoader loader = openLoader(4);
		click(button(loader, "Load Spot From SDP Site"));
		// Each list is full once it has one entry per line of its CSV file, and an entry shows the
		// first comma-separated field of its line.
		waitFor(() -> list(loader, 0).getModel().getSize() == ads.size() && list(loader, 1).getModel().getSize() == otherMedia.size());
		assertEquals(otherMedia.get(1).split(",")[0], list(loader, 1).getModel().getElementAt(1));
		
		String[] chosen = ads.get(0).split(",");
		// an ad, then an other-media spot, then back on the Ads tab where the ad is still selected
		onEdt(() -> { list(loader, 0).setSelectedIndex(0); return null; });
		onEdt(() -> { all(loader, JTabbedPane.class).get(0).setSelectedIndex(1); list(loader, 1).setSelectedIndex(0); return null; });
		onEdt(() -> { all(loader, JTabbedPane.class).get(0).setSelectedIndex(0); return null; });
		// Title, Created By and Length stand after the label "Length:"
		List<String> labels = new ArrayList<String>();
		for (JLabel label : all(loader.getContentPane(), JLabel.class)) labels.add(label.getText());
		assertEquals(List.of(chosen).subList(0, 3), labels.subList(labels.indexOf("Length:") + 1, labels.indexOf("Length:") + 4));
		
		click(button(loader, "Load"));
		waitFor(() -> !loader.isShowing());
		assertTrue(pad(4).getText().contains(chosen[0]));
		assertEquals("0:02.0", counter(pad(4)).getText());
	}
	
	@Test
	public void siteErrorsGiveTheirDialogs() throws Exception {
		File site = folder.newFolder("site");
		new File(site, "sdp-ads").mkdir();
		wav(new File(site, "sdp-ads"), "good.wav", 1);
		// One line that is not a spot, then two spot lines whose URLs name good.wav, which exists,
		// and gone.wav, which does not.
		Files.writeString(new File(site, "sdp-ads/ads.csv").toPath(), "not a spot line\n"
				+ "Good,Someone,0:01,http://www.spots.example/sdp-ads/good.wav\n"
				+ "Gone,Someone,0:01,http://www.spots.example/sdp-ads/gone.wav\n");
		serve(site);
		SpotLoader loader = openLoader(5);
		click(button(loader, "Load Spot From SDP Site"));
		assertTrue(answerMessage().contains("bad line"));
		// there is no Other Media list on this site
		assertTrue(answerMessage().contains("Got a 404"));
		waitFor(() -> list(loader, 0).getModel().getSize() == 2);
		assertEquals("Good", list(loader, 0).getModel().getElementAt(0));
		
		click(button(loader, "Load"));
		assertTrue(answerMessage().contains("select a spot from the list"));
		onEdt(() -> { list(loader, 0).setSelectedIndex(1); return null; });
		click(button(loader, "Load"));
		assertTrue(answerMessage().contains("not found on the SDP server"));
		waitFor(() -> !loader.isShowing());
		
		// A fresh free port has no listener, so both list fetches fail and each gives its own
		// connection dialog.
		System.setProperty("http.proxyPort", "" + freePort());
		SpotLoader offline = openLoader(5);
		click(button(offline, "Load Spot From SDP Site"));
		assertTrue(answerMessage().contains("Connecting to the SDP server failed"));
		assertTrue(answerMessage().contains("Connecting to the SDP server failed"));
		click(button(offline, "Cancel"));
		waitFor(() -> !offline.isShowing());
	}
}
