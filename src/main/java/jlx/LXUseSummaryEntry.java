/*
 * Holds one use name and its distinct channels in insertion order. summaryString and columnString
 * join the channels with ", ". They differ only in the mark after the use: ": " or "> ".
 */
package jlx;

import java.util.Enumeration;
import java.util.Vector;

public class LXUseSummaryEntry {
	String use;
	Vector<String> channelEntries;

public LXUseSummaryEntry(String u) {
	super();
	
	use = u;
	channelEntries = new Vector<String>();
}

/**
 * A linear scan with equals skips a channel already present, so each channel is kept once, at its
 * first position.
 */
public void addChannel(String ch) {
	Enumeration<String> en = channelEntries.elements();
	
	boolean found = false;
	
	while (en.hasMoreElements()) {
		String cs = en.nextElement();
		if (cs.equals(ch)) {found = true; break;}
	}
	
	if (!found) {
		channelEntries.add(ch);
	}
}

/**
 * For example, use "wash" with channels "1" and "5" gives "wash: 1, 5"; with no channels, it gives
 * "wash: ".
 */
public String summaryString() {
	StringBuffer sb = new StringBuffer(use+": ");
	
	Enumeration<String> en = channelEntries.elements();
	boolean first = true;
	
	while (en.hasMoreElements()) {
		String cs = en.nextElement();
		
		if (first) {
			first = false;
			sb.append(cs);
		}
		else {
			sb.append(", "+cs);
		}
	}

	return sb.toString();
}

/**
 * Same join as summaryString but with "> ", so the same entry gives "wash> 1, 5".
 */
public String columnString() {
	StringBuffer sb = new StringBuffer(use+"> ");
	
	Enumeration<String> en = channelEntries.elements();
	boolean first = true;
	
	while (en.hasMoreElements()) {
		String cs = en.nextElement();
		
		if (first) {
			first = false;
			sb.append(cs);
		}
		else {
			sb.append(", "+cs);
		}
	}

	return sb.toString();
}

}
