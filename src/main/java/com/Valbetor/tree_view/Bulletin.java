package com.Valbetor.tree_view;

import java.util.ArrayList;
import java.util.List;

/**
 * One bulletin-board group of the 200021 reply (RSSList entry) with the channels of its 200022
 * reply. SHA256 is the group's channel hash; ischanged "1" marks a group whose channels must be
 * fetched again.
 */
public class Bulletin {
	public String GroupName = "";
	public String GroupID = "";
	public String SHA256 = "";
	public String ischanged = "0";
	public List<Channels> ChannelsList = new ArrayList<Channels>();
}
