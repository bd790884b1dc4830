package com.Valbetor.tree_view;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel of a bulletin group (RSSJson.Channels entry). Items holds one HashMap<String,Object>
 * per item, with the keys SimpleExpandListViewFragment.SetChannels puts (isread, ItemID, ItemName,
 * ItemDesc, ItemContent, ItemLink, ItemPubilshDate, ...).
 */
public class Channels {
	public String ChannelName = "";
	public String ChannelDesc = "";
	public String GroupID = "";
	@SuppressWarnings("rawtypes")
	public List Items = new ArrayList();

	@Override
	public String toString() {
		return "Channels [GroupID=" + GroupID + ", ChannelName=" + ChannelName + ", ChannelDesc=" + ChannelDesc + ", Items=" + Items + "]";
	}
}
