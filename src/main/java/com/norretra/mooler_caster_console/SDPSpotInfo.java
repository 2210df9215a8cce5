package com.norretra.mooler_caster_console;

import java.net.URL;

/**
 * A simple data holder for the information
 * describing a spot.
 */
public class SDPSpotInfo {
	String name;
	String creator;
	/**
	 * Held as display text, not as a numeric time value.
	 */
	String duration;
	URL url;
	
	public SDPSpotInfo(String name, String creator, String duration, URL url) {
		this.name = name;
		this.creator = creator;
		this.duration = duration;
		this.url = url;
	}
}
