package com.evnoren.portray;

import java.util.List;

/**
 * Plain holder pairing a list of top strings with the list of detail feed entries.
 */
public class PortrayDetailFeedList {
	public List<String> top;
	public List<PortrayDetailFeed> detail;
}
