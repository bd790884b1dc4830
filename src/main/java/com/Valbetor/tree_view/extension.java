/*
 * Holds one group of the tree view: its name and other string fields, plus a list of child items
 * stored as key-value maps.
 */
package com.Valbetor.tree_view;

import java.util.ArrayList;
import java.util.HashMap;

public class extension {

	public String GroupName;
	public String GroupID;
	public String GroupMaqueue;
	public String GroupPIC;	
	public ArrayList<HashMap<String, Object>> Items;
	public String ischanged;
	public String SHA256;
	public extension() {
		super();
	}

	
}
