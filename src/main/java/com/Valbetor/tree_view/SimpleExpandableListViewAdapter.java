/*
 * Builds the children of a group by flattening its channels into row arrays on each call of rows,
 * so getChildrenCount, getChild and getChildView all rebuild the list from the current
 * ChannelsList. A group row asks the DB for its unread count every time it is drawn. An item's
 * open or closed state lives in the item map under "showcontent", and its read state under
 * "isread" ("Y" for read).
 */
package com.Valbetor.tree_view;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bulletin board adapter: a group row per Bulletin (name and unread count), and as its children the
 * items of all its channels in channel order, each channel's name heading its first row (a channel
 * without items shows its heading alone). Tapping an item opens or closes its content and marks it
 * read, in the row map and in table bullet_msg_info.
 */
public class SimpleExpandableListViewAdapter extends BaseExpandableListAdapter {
	public static final String THIS_FILE = "SimpleExpandableListViewAdapter";
	public List<Bulletin> bulletinlist;
	public Activity activity;

	public SimpleExpandableListViewAdapter(List<Bulletin> bulletinlist, Activity activity) {
		this.bulletinlist = bulletinlist;
		this.activity = activity;
	}

	/** The rows of one group: a Channels for an empty channel, otherwise its item maps. */
	@SuppressWarnings("unchecked")
	private List<Object[]> rows(int groupPosition) {
		// Rows come in two shapes. {channel, null} stands for a channel without items, and
		// {channel, "head" or null, item map} stands for an item, with "head" only on its
		// channel's first item. For example, channels A (2 items), B (none) and C (1 item) give 4
		// rows: A head, A, B alone, C head.
		List<Object[]> rows = new ArrayList<Object[]>();
		// An out-of-range group or a null channel list has no children.
		if (groupPosition < 0 || groupPosition >= bulletinlist.size() || bulletinlist.get(groupPosition).ChannelsList == null)
			return rows;
		for (Channels ch : bulletinlist.get(groupPosition).ChannelsList) {
			if (ch.Items == null || ch.Items.size() == 0) {
				rows.add(new Object[] {ch, null});
				continue;
			}
			for (int i = 0; i < ch.Items.size(); i++)
				rows.add(new Object[] {ch, i == 0 ? "head" : null, ch.Items.get(i)});
		}
		return rows;
	}

	/** Unread items of a group, counted from the stored isread flags. */
	private int unread(Bulletin b) {
		// A new DBAdapter is opened and closed on each call. If the query fails, the count is 0
		// and the badge is hidden.
		int n = 0;
		DBAdapter db = new DBAdapter(activity);
		try {
			db.open();
			Cursor c = db.GetbulletNewMsg_By_groupid(b.GroupID);
			if (c != null) {
				n = c.getCount();
				c.close();
			}
		} catch (Exception e) {
			Log.e(THIS_FILE, "unread " + e);
		} finally {
			db.close();
		}
		return n;
	}

	@Override
	public int getGroupCount() {
		return bulletinlist.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return rows(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (groupPosition < 0 || groupPosition >= bulletinlist.size()) ? null : bulletinlist.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<Object[]> rows = rows(groupPosition);
		if (childPosition < 0 || childPosition >= rows.size())
			return null;
		Object[] row = rows.get(childPosition);
		// The item map is returned for an item row, and the Channels itself for an empty channel's
		// row.
		return row.length > 2 ? row[2] : row[0];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds is false, so ids change whenever items are added or
		// removed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.bulletin_group_item, parent, false);
		Bulletin b = bulletinlist.get(groupPosition);
		((TextView) convertView.findViewById(R.id.content_001)).setText(b.GroupName);
		int n = unread(b);
		TextView badge = (TextView) convertView.findViewById(R.id.badge_txt);
		// Counts above 99 show as "99".
		badge.setText(n > 99 ? "99" : String.valueOf(n));
		badge.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
		ImageView tubiao = (ImageView) convertView.findViewById(R.id.tubiao);
		tubiao.setImageResource(isExpanded ? R.drawable.btn_browser2 : R.drawable.btn_browser);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(R.layout.bulletin_child_item, parent, false);
		Object[] row = rows(groupPosition).get(childPosition);
		final Channels ch = (Channels) row[0];
		TextView head = (TextView) convertView.findViewById(R.id.deptname);
		head.setText(ch.ChannelName + (ch.ChannelDesc.length() > 0 ? " - " + ch.ChannelDesc : ""));
		// The heading shows on a channel's first item row and on an empty channel's row.
		head.setVisibility(row[1] != null || row.length == 2 ? View.VISIBLE : View.GONE);
		View item = convertView.findViewById(R.id.childlayout);
		// An empty channel's row shows only its heading.
		if (row.length == 2) {
			item.setVisibility(View.GONE);
			return convertView;
		}
		item.setVisibility(View.VISIBLE);
		@SuppressWarnings("unchecked")
		final HashMap<String, Object> map = (HashMap<String, Object>) row[2];
		((TextView) convertView.findViewById(R.id.child_text)).setText((String) map.get("ItemName"));
		((TextView) convertView.findViewById(R.id.child_text2)).setText((String) map.get("ItemDesc"));
		((TextView) convertView.findViewById(R.id.child_date)).setText((String) map.get("ItemPubilshDate"));
		convertView.findViewById(R.id.badge_txt).setVisibility("Y".equals(map.get("isread")) ? View.GONE : View.VISIBLE);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		String link = (String) map.get("ItemLink");
		// A non-empty ItemLink is shown in place of ItemContent.
		content.setText(link != null && link.length() > 0 ? link : (String) map.get("ItemContent"));
		content.setVisibility("1".equals(map.get("showcontent")) ? View.VISIBLE : View.GONE);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles the item open or closed.
				map.put("showcontent", "1".equals(map.get("showcontent")) ? "0" : "1");
				// Only the first tap on an unread item writes to the DB; later taps change only
				// showcontent.
				if (!"Y".equals(map.get("isread"))) {
					map.put("isread", "Y");
					DBAdapter db = new DBAdapter(activity);
					try {
						db.open();
						db.updatebullet_By_Item_channel_groupId((String) map.get("ItemID"), ch.ChannelName, ch.GroupID);
					} catch (Exception e) {
						Log.e(THIS_FILE, "mark read " + e);
					} finally {
						db.close();
					}
				}
				// Redrawing also recomputes the group badges from the DB, so the new read flag
				// lowers the unread count.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
