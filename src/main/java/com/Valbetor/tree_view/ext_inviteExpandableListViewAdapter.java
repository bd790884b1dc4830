/*
 * Shows a list of extension groups as an expandable list: each group row shows the group name and
 * an arrow icon, and each child row shows a contact's name and number. One child at a time can be
 * marked as selected through the static onclick_group_index and onclick_child_index. getChildView
 * compares its own positions against them. The selected row is coloured and shows a delete button.
 * Tapping that button passes the item's data and its positions to the registered
 * Onext_inviteViewListener.
 */
package com.Valbetor.tree_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.utils.PreferencesProviderWrapper;

import java.util.HashMap;
import java.util.List;

public  class ext_inviteExpandableListViewAdapter extends BaseExpandableListAdapter {
	
	public static  String THIS_FILE = "ext_inviteExpandListViewFragment";
	public PreferencesProviderWrapper prefProviderWrapper;
	
	public List<extension> bulletinlist;
	public   Activity activity;
	public Handler handler=new Handler();
	
	/**
	 * These selection indices are static, so every instance of this adapter shares them. -1
	 * matches no row, because list positions start at 0.
	 */
	public static int onclick_group_index=-1;
	public static int onclick_child_index=-1;
	
	public   Onext_inviteViewListener onext_inviteViewListener = null;
	/**
	 * Receives a tap on a selected child's delete button. item holds the child's own entries plus
	 * "groupPosition" and "childPosition", and U is the button that was tapped.
	 */
	public interface Onext_inviteViewListener {
		public void onItemClick(int groupPosition,  int childPosition,HashMap<String, Object>item,View U );
	}
	/**
	 * Setting a listener also clears the shared selection to -1, so no child stays highlighted
	 * from earlier use.
	 */
	public void setext_inviteViewListener(Onext_inviteViewListener donext_inviteViewListener){
		onclick_group_index=-1;
		onclick_child_index=-1;
		this.onext_inviteViewListener=donext_inviteViewListener;
	}
	
	
	public  ext_inviteExpandableListViewAdapter(List<extension> bulletinlist,
			Activity activity) {
		super();
		this.bulletinlist = bulletinlist;
		this.activity = activity;
		prefProviderWrapper = new PreferencesProviderWrapper(activity);
		
	}
	

	

	@Override
	public int getGroupCount() {
		return bulletinlist.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		Log.d(THIS_FILE,"ext_inviteExpandableListViewAdapter getChildrenCount groupPosition*****************************:"+groupPosition);
		// A group index outside the list gives zero children rather than throwing.
		if(groupPosition<0 || bulletinlist.size()<= groupPosition){
			return 0;
		}
		return bulletinlist.get(groupPosition).Items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		Log.d(THIS_FILE,"ext_inviteExpandableListViewAdapter getGroup groupPosition*****************************:"+groupPosition);
		if(groupPosition<0 || bulletinlist.size()<= groupPosition){
			return null;
		}
		return bulletinlist.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Log.d(THIS_FILE,"ext_inviteExpandableListViewAdapter getChild groupPosition*****************************:"+groupPosition+" childPosition:"+childPosition);
		if(groupPosition<0 || groupPosition>= bulletinlist.size()){return null;}
		// Returns null when the group is out of range, has no items, or childPosition is at or
		// past its size. For example, a group with 3 items and childPosition 3 gives null.
		if( bulletinlist.get(groupPosition).Items.size()<=0){return null;}
		if(childPosition>=bulletinlist.get(groupPosition).Items.size()){ return null;}

		return bulletinlist.get(groupPosition).Items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {	
		View v=convertView;
		// A recycled group view is reused as is; a new one is inflated only when none is passed
		// in.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.ext_invite_groupitem, null);
		}
		Log.d(THIS_FILE, "ext_inviteExpandableListViewAdapter getGroupView groupPosition*****************************:"+groupPosition);
		int count = getGroupCount();
		if (count > 0) {
			if (groupPosition<0 || groupPosition >=  bulletinlist.size()) {
				return v;
			}
			TextView Titleview = (TextView) v.findViewById(R.id.content_001);
			Titleview.setText(bulletinlist.get(groupPosition).GroupName);
			ImageView imageview = (ImageView) v.findViewById(R.id.tubiao);
		    // The arrow icon is hidden for a group with no children. When shown, it uses
		    // btn_browser2 if expanded and btn_browser if collapsed.
		    if(bulletinlist.get(groupPosition).Items.size() == 0){
		    	imageview.setVisibility(View.GONE);
		    }else{
		    	imageview.setVisibility(View.VISIBLE);
		    }
		    if (isExpanded) {
		    		imageview.setImageResource(R.drawable.btn_browser2);
		    } else {
		    		imageview.setImageResource(R.drawable.btn_browser);
		    }
		}
		return v;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final View oldconvertView=convertView;
		String  PhoneNo_temp = "";
		String PhoneName_temp = "";
		String DeptName_temp = "";
	    Log.d(THIS_FILE, "ext_inviteExpandableListViewAdapter getChildView groupPosition*------------------*****:"+groupPosition+" childPosition:"+childPosition);

		// For out-of-range positions the incoming convertView, which may be null, is returned
		// without any binding.
		if (groupPosition<0 || groupPosition >=  bulletinlist.size()) {
			return oldconvertView;
		}
		if (childPosition < 0 || childPosition >= bulletinlist.get(groupPosition).Items.size()) {
			return oldconvertView;
		}

		// A fresh child view is inflated on every call and convertView is not reused. Every row
		// therefore starts from the layout's defaults.
		convertView=LayoutInflater.from(activity).inflate(R.layout.ext_invite_childlistitem, null);
		final ViewHolder holder = new ViewHolder();
		holder.username   = (TextView) convertView.findViewById(R.id.name);
		holder.phonenumber= (TextView) convertView.findViewById(R.id.phonenumber);
		holder.candel     = (TextView) convertView.findViewById(R.id.candel);


		convertView.setTag( Integer.valueOf(childPosition));

		 HashMap<String,Object> item =  bulletinlist.get(groupPosition).Items.get(childPosition);
		 // The values are cast to String, so an item that stores a non-String under these keys
		 // throws ClassCastException.
		 PhoneNo_temp = (String) item.get("PhoneNo");
		 PhoneName_temp = (String) item.get("PhoneName");
		 DeptName_temp = (String) item.get("DeptName");

		activity.getString(R.string.memberList);

		// The default look is set first (white background, delete button hidden), so only the
		// selected row below gets the highlight.
		holder.candel.setVisibility(View.GONE);

		convertView.setBackgroundColor(Color.WHITE);

		holder.username.setText(PhoneName_temp);
		holder.phonenumber.setText(PhoneNo_temp);

		// the selected child is highlighted and shows its delete button
		if((onclick_child_index == childPosition)&&(onclick_group_index == groupPosition)){
			convertView.setBackgroundColor(Color.rgb(37, 190, 189));
			holder.candel.setVisibility(View.VISIBLE);

				// Works on a copy, so the position keys are added without changing the map held in
				// bulletinlist.
				HashMap<String,Object> itemall = new HashMap<String, Object>();
				itemall.putAll (item);
				itemall.put("groupPosition", groupPosition);
				itemall.put("childPosition", childPosition);
				holder.candel.setTag(R.id.candel, itemall);
				holder.candel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, Object> iteminfo=new HashMap<String, Object>();
						iteminfo = (HashMap<String, Object>) v.getTag(R.id.candel);

						int id = v.getId();
						// Positions come from the tag set when the view was bound, not from the
						// current selection fields.
						int onclick_group_index__ = (Integer) iteminfo.get("groupPosition");
						int onclick_child_index__ = (Integer) iteminfo.get("childPosition");

						// With no listener set, a tap only logs.
						if(onext_inviteViewListener !=null){

							onext_inviteViewListener.onItemClick(onclick_group_index__,onclick_child_index__, iteminfo, v);
						}

						Log.d(THIS_FILE, " True onClick..."+v );
					}
				});

		}
		return convertView;
	}
	
	public  class ViewHolder{
		  public TextView username;
		  public TextView phonenumber;
		  public TextView candel;
	}
	
    
    
	/**
	 * Its body is empty, so calling it has no effect.
	 */
	public void downimg(final ImageView imageview,final String path,final String filename){
	}	
}
