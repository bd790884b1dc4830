package com.Valbetor.utils;

/**
 * Column names of the news (news_msg_info) and bulletin (bullet_msg_info) read-state tables;
 * full_projection is in the tables' column order, so readers take ItemID at 2 and isread at 3.
 */
public class bullet_db {
	public static final String FIELD_ID = "_id";
	public static final String GroupID = "GroupID";
	public static final String ItemID = "ItemID";
	public static final String isread = "isread";
	public static final String channelID = "channelID";

	public static final String[] full_projection = {FIELD_ID, GroupID, ItemID, isread, channelID};
	/** group's stored channels: 0 GroupID, 1 channelID */
	public static final String[] full_projection1 = {GroupID, channelID};
	/** stored groups: 0 GroupID */
	public static final String[] full_projection2 = {GroupID};
}
