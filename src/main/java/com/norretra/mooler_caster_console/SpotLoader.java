/*
 * A modal dialog that picks one audio spot and hands its URL and name to the Spot object it was
 * given. The spot comes either from a local file or from one of two remote CSV catalogs. Two radio
 * buttons set loadFromSDP and enable one set of controls. The first switch to remote mode
 * downloads both catalogs through refreshLists and loadCSV, which fill each ArrayList and its list
 * model in the same order. Selection changes on either list, and tab changes, set chosenSpot and
 * redraw the info labels. Load branches on loadFromSDP, reports failures in message dialogs, then
 * hides the dialog.
 */
package com.norretra.mooler_caster_console;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SpotLoader extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	//Variable declaration starts here.
	private DefaultListModel<String> adsList = new DefaultListModel<String>();
	private DefaultListModel<String> otherMediaList = new DefaultListModel<String>();
	private JTextField localFileName;
	private JLabel spotTitle;
	private JLabel spotCreator;
	private JLabel spotLength;
	
	private Spot spot;
	
	/**
	 * Full details for each Ads row, kept index-aligned with adsList because loadCSV appends to
	 * both together.
	 */
	private ArrayList<SDPSpotInfo> ads = new ArrayList<SDPSpotInfo>();
	private ArrayList<SDPSpotInfo> otherMedia = new ArrayList<SDPSpotInfo>();
	
	/**
	 * The spot picked in whichever list is shown, or null when nothing is selected; in remote mode
	 * Load refuses to proceed while this is null.
	 */
	private SDPSpotInfo chosenSpot = null;
	
	/**
	 * Set by the radio buttons and read by Load to choose between the local-file branch and the
	 * catalog branch.
	 */
	private boolean loadFromSDP = false;
	/**
	 * Re-entry guard so refreshLists cannot start a second download while one is running.
	 */
	private boolean sdpLoadInProgress = false;
	
	/**
	 * Create the dialog.
	 */
	public SpotLoader(Spot thisSpot) 
	{
		// Kept so the Load handler can call load on it; the dialog never creates a Spot itself.
		spot = thisSpot;
		
		setResizable(false);
		setTitle("Load Spot");
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// Being modal, a caller's setVisible(true) blocks until Load or Cancel calls
		// setVisible(false).
		setModal(true);
		setBounds(100, 100, 440, 540);
		// A null layout means every component below is placed only by its absolute setBounds
		// rectangle.
		getContentPane().setLayout(null);
		
		//Tabbed pane holding SDP spot list.
		final JTabbedPane sdpGroups = new JTabbedPane(JTabbedPane.TOP);
		sdpGroups.setBounds(70, 129, 300, 250);
		getContentPane().add(sdpGroups);
		
		//Create the ads list on a tab.
		final JList<String> adsJList = new JList<String>(adsList);
		adsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		//Add the listener.
		adsJList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				// An index of -1 means the selection was cleared, for example when loadCSV empties
				// the model during a reload.
				if(adsJList.getSelectedIndex() != -1)
				{
					// The index can be used directly on ads because loadCSV adds a row to adsList
					// only after adding its SDPSpotInfo to ads.
					chosenSpot = ads.get(adsJList.getSelectedIndex());
				}
				else
				{
					chosenSpot = null;
				}
				
				updateSpotInfoDisplay();
			}
		});
		
		//Add a scroll pane to hold the list.
		JScrollPane adsScrollPane = new JScrollPane();
		adsScrollPane.setViewportView(adsJList);
		sdpGroups.addTab("Ads", null, adsScrollPane, null);
		
		//Create the Other Media list on a tab.
		final JList<String> otherMediaJList = new JList<String>(otherMediaList);
		otherMediaJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		//Add the listener.
		otherMediaJList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				if(otherMediaJList.getSelectedIndex() != -1)
				{
					chosenSpot = otherMedia.get(otherMediaJList.getSelectedIndex());
				}
				else
				{
					chosenSpot = null;
				}
				
				updateSpotInfoDisplay();
			}
		});
		
		//Add a scroll pane for the Other Media list.
		JScrollPane omScrollPane = new JScrollPane();
		omScrollPane.setViewportView(otherMediaJList);
		sdpGroups.addTab("Other Media", null, omScrollPane, null);
		
		//Choose the spot selected on the tab that is now shown.
		sdpGroups.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				// Tab 0 is Ads because that tab is added first.
				boolean adsShown = sdpGroups.getSelectedIndex() == 0;
				JList<String> shownJList = adsShown ? adsJList : otherMediaJList;
				
				if(shownJList.getSelectedIndex() != -1)
				{
					// Each JList keeps its own selection while its tab is hidden. For example,
					// with Ads row 2 and Other Media row 0 selected, switching to Other Media sets
					// chosenSpot to otherMedia.get(0).
					chosenSpot = (adsShown ? ads : otherMedia).get(shownJList.getSelectedIndex());
				}
				else
				{
					chosenSpot = null;
				}
				
				updateSpotInfoDisplay();
			}
		});
		
		localFileName = new JTextField();
		localFileName.setBounds(35, 55, 270, 20);
		getContentPane().add(localFileName);
		localFileName.setColumns(10);
		
		final JButton btnBrowse = new JButton("Browse...");
		btnBrowse.addActionListener(this);
		btnBrowse.setBounds(308, 54, 89, 23);
		getContentPane().add(btnBrowse);
		
		final JLabel lblTitle = new JLabel("Title:");
		lblTitle.setBounds(70, 391, 78, 14);
		getContentPane().add(lblTitle);
		
		final JLabel lblCreatedBy = new JLabel("Created By:");
		lblCreatedBy.setBounds(70, 410, 78, 14);
		getContentPane().add(lblCreatedBy);
		
		final JLabel lblDuration = new JLabel("Length:");
		lblDuration.setBounds(70, 429, 78, 14);
		getContentPane().add(lblDuration);
		
		spotTitle = new JLabel("-");
		spotTitle.setBounds(158, 391, 212, 14);
		getContentPane().add(spotTitle);
		
		spotCreator = new JLabel("-");
		spotCreator.setBounds(158, 410, 212, 14);
		getContentPane().add(spotCreator);
		
		spotLength = new JLabel("-");
		spotLength.setBounds(158, 429, 212, 14);
		getContentPane().add(spotLength);
		
		//Set them all to the default disabled state except for the local load controls.
		recursiveSetEnabled(sdpGroups, false);
		lblTitle.setEnabled(false);
		lblCreatedBy.setEnabled(false);
		lblDuration.setEnabled(false);
		spotTitle.setEnabled(false);
		spotCreator.setEnabled(false);
		spotLength.setEnabled(false);
		
		//Local file radio button.  Need to set an action listener to disable certain tools.
		final JRadioButton localStorage = new JRadioButton("Load Spot From Local Storage");
		// Starts selected to match the initial loadFromSDP value of false.
		localStorage.setSelected(true);
		localStorage.setBounds(25, 25, 247, 23);
		localStorage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadFromSDP = false;
				recursiveSetEnabled(sdpGroups, false);
				lblTitle.setEnabled(false);
				lblCreatedBy.setEnabled(false);
				lblDuration.setEnabled(false);
				spotTitle.setEnabled(false);
				spotCreator.setEnabled(false);
				spotLength.setEnabled(false);
				
				localFileName.setEnabled(true);
				btnBrowse.setEnabled(true);
			}
		});
		getContentPane().add(localStorage);
		
		JRadioButton SDPSite = new JRadioButton("Load Spot From SDP Site");
		SDPSite.setBounds(25, 99, 247, 23);
		SDPSite.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadFromSDP = true;
				recursiveSetEnabled(sdpGroups, true);
				lblTitle.setEnabled(true);
				lblCreatedBy.setEnabled(true);
				lblDuration.setEnabled(true);
				spotTitle.setEnabled(true);
				spotCreator.setEnabled(true);
				spotLength.setEnabled(true);
				
				localFileName.setEnabled(false);
				btnBrowse.setEnabled(false);
				
				// Downloads only when both lists are empty, so toggling modes does not refetch. If
				// both downloads produced no rows, the next switch to remote mode tries again.
				if(adsList.isEmpty() && otherMediaList.isEmpty())
				{
					refreshLists();
				}
			}
		});
		getContentPane().add(SDPSite);
		
		//Create the button group that contains the two radio buttons.
		final ButtonGroup loadModes = new ButtonGroup();
		loadModes.add(localStorage);
		loadModes.add(SDPSite);
		
		JButton btnLoad = new JButton("Load");
		btnLoad.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if(!loadFromSDP)
				{
					if(localFileName.getText().isEmpty())
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "You have to select a file first, silly!", "You only had ONE JOB!", JOptionPane.ERROR_MESSAGE);
						// Returning early leaves the dialog open so the user can fix the input.
						return;
					}
					
					try
					{
						File file = new File(localFileName.getText());
						
						// Rejects both missing paths and directories before any audio code runs.
						if(!file.exists() || !file.isFile())
						{
							JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The file you selected does not exist (or is not valid).", "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						// The file is turned into a file: URL so both branches call Spot.load with
						// the same URL-plus-name form.
						spot.load(file.toURI().toURL(), file.getName());
					}
					catch(LineUnavailableException e)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The audio line is unavailable for some reason.  Try clubbing your computer.", "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
					}
					catch(IOException e)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "Could not load the spot: " + e.getMessage() + "\n\nThe file may be corrupt.  Microwave it, then try again.", "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					}
					catch(UnsupportedAudioFileException e)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The file you selected is of an unsupported format", "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
					}
					catch (IllegalArgumentException e)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The output line could not be opened.\n\nCheck that your audio output is working properly, and that the file is of a supported format.", "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					}
				}
				else
				{
					if(chosenSpot == null)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "You have to select a spot from the list, silly!", "You only had ONE JOB!", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					try
					{
						spot.load(chosenSpot.url, chosenSpot.name);
					}
					catch(LineUnavailableException e)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The audio line is unavailable for some reason.  Try clubbing your computer.", "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
					}
					catch(FileNotFoundException e)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The selected file was not found on the SDP server.  Remind Marmot of his OneJob"
								+ '\u2122' +  ", then try again.\n\nAffected Spot: " + chosenSpot.name + "\nFile: " + chosenSpot.url.toString(), "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
					}
					catch(IOException e)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "Could not load the spot: " + e.getMessage() + "\n\nThe file may be corrupt.  Microwave it, then try again.", "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					}
					catch(UnsupportedAudioFileException e)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The file you selected is of an unsupported format", "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
					}
					catch (IllegalArgumentException e)
					{
						JOptionPane.showMessageDialog(SDPConsole.getMainWindow(), "The output line could not be opened.\n\nCheck that your audio output is working properly, and that the file is of a supported format.", "Error Loading Spot", JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					}
				}
				
				// Runs after a successful load and after any caught exception, closing the dialog
				// in both cases; only the early input checks keep it open.
				setVisible(false);
			}
		});
		btnLoad.setBackground(Color.ORANGE);
		btnLoad.setBounds(70, 477, 89, 23);
		getContentPane().add(btnLoad);
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Hides the dialog without touching the spot.
				setVisible(false);
			}
		});
		btnCancel.setBackground(Color.RED);
		btnCancel.setBounds(281, 477, 89, 23);
		getContentPane().add(btnCancel);
	}
	
	/**
	 * Handles the Browse button, the only component that registers this dialog as its listener. It
	 * fills the path field from a file chooser.
	 */
	public void actionPerformed(ActionEvent e)
	{
		JFileChooser chooser = new JFileChooser();
		
		// lastSpotPath is static state shared through SDPConsole, so the chooser reopens in the
		// folder used last time, even across dialog instances.
		if(SDPConsole.lastSpotPath != null)
		{
			chooser.setCurrentDirectory(SDPConsole.lastSpotPath);
		}
		
		int response = chooser.showOpenDialog(this);
		
		// Cancelling leaves the text field and the remembered folder unchanged.
		if(response == JFileChooser.CANCEL_OPTION)
			return;
		
		localFileName.setText(chooser.getSelectedFile().getAbsolutePath());
		
		// Records the folder the chooser ended in, which is the folder of the chosen file.
		SDPConsole.lastSpotPath = chooser.getCurrentDirectory();
	}
	
	/**
	 * Replaces the contents of spotList and guiSpotList with the rows of a remote CSV. Each line
	 * is split on commas. Fields 0 to 2 go to the SDPSpotInfo constructor, field 3 must parse as a
	 * URL, and field 0 is also shown in the list. Errors are reported in dialogs rather than
	 * thrown to the caller.
	 */
	public void loadCSV(URL csv, ArrayList<SDPSpotInfo> spotList, DefaultListModel<String> guiSpotList)
	{
		//Clear the lists.
		spotList.clear();
		// Both are cleared together so the index alignment between details and display names holds
		// from the start.
		guiSpotList.clear();
		
		try
		{
			//Get us some HTTP action
			HttpURLConnection connection = (HttpURLConnection) csv.openConnection();
			// Identifies the client and program version to the server on every catalog request.
			connection.setRequestProperty("User-Agent", "SDPConsole/" + SDPConsole.PROG_VERSION);
			
			//Was the request something we can accept?
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				//Now use this as a BufferedReader to get the lines
				String line;
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				
				while((line = in.readLine()) != null)
				{
					try
					{
						//Split the string at the commas.
						String[] params = line.split(",");
						
						//Add the spot info to the collection.
						spotList.add(new SDPSpotInfo(params[0], params[1], params[2], new URL(params[3])));
						
						//Add the spot name to the list.
						guiSpotList.addElement(params[0]);
					}
					catch(Exception e)
					{
						// A bad line is reported and skipped, and reading continues. Nothing was
						// added for it, so the two lists stay aligned.
						JOptionPane.showMessageDialog(this, "Got a bad line while parsing the SDP spot list.  Tell Marmot he only had ONE JOB!\n\nLine: " + line + "\nFile: " + csv.toString(), "Error Loading Spot List", JOptionPane.WARNING_MESSAGE);
					}
				}
				
				in.close();
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Got a " + connection.getResponseCode() + " " + connection.getResponseMessage() + " error from the SDP server when attempting to download:\n\n" + csv.toString() + "\n\nTell Marmot he only had ONE JOB!", "Error Loading Spot List", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch(IOException e)
		{
			// Covers connection and read failures. Rows read before the failure stay in both
			// lists, still aligned.
			JOptionPane.showMessageDialog(this, "Connecting to the SDP server failed with the following error:\n" + e.getMessage() + "\n\nCheck your Internet connection, throw your modem or router out the window if necessary, and try again.", "Error Loading Spot List", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Downloads the Ads catalog and then the Other Media catalog into their lists. It is called
	 * from the radio button's action handler, so the download runs on the Swing event thread and
	 * the dialog does not repaint until both requests finish.
	 */
	public void refreshLists()
	{
		if(!sdpLoadInProgress)
		{
			sdpLoadInProgress = true;
			
			URL adsURL, otherMediaURL;
			
			try
			{
				adsURL = new URL("http://www.spots.example/sdp-ads/ads.csv");
				otherMediaURL = new URL("http://www.spots.example/othermedia/othermedia.csv");
			}
			catch(MalformedURLException e)
			{
				JOptionPane.showMessageDialog(this, "CaptainObvious only had ONE JOB!  One or more CSV URLs is malformed:\n\n" + e.getMessage() + "\n\nThe", "D'oh!", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// The two catalogs are loaded one after the other. A failure in the first is shown,
			// and the second is still attempted.
			loadCSV(adsURL, ads, adsList);
			loadCSV(otherMediaURL, otherMedia, otherMediaList);
			
			sdpLoadInProgress = false;
		}
	}
	
	/**
	 * Copies name, creator and duration from chosenSpot into the three labels, or resets them to
	 * "-" when nothing is chosen.
	 */
	public void updateSpotInfoDisplay()
	{
		if(chosenSpot != null)
		{
			spotTitle.setText(chosenSpot.name);
			spotCreator.setText(chosenSpot.creator);
			spotLength.setText(chosenSpot.duration);
		}
		else
		{
			spotTitle.setText("-");
			spotCreator.setText("-");
			spotLength.setText("-");
		}
	}
	
	/**
	 * This method recursively disables/enables child components.
	 * This is really useful when you want to (say) disable/enable
	 * a tabbed pane, panel, etc. and everything in it with a
	 * single function call.
	 * @param component Component to recursively enable or disable.
	 * @param enabled True if enabled, false if disabled
	 */
	private void recursiveSetEnabled(Component component, boolean enabled)
	{
	    // The parent is set before its children, and the walk goes through every nested Container,
	    // such as the scroll pane, its viewport, and the list inside.
	    component.setEnabled(enabled);
		
		//Does this component have children?
	    if(component instanceof Container)
	    {
	    	//Recurse through all of them
	        for(Component child : ((Container) component).getComponents())
	        {
	            recursiveSetEnabled(child, enabled);
	        }
	    }
	}
}
