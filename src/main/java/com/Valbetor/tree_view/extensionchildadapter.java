/*
 * Draws each contact row of a list from a map of strings: name, number, alias, extension and
 * department. It overrides SimpleAdapter.getView and does its own binding by key without calling
 * super.getView, so the from and to arrays given to the constructor are not used for binding here.
 * The row whose position equals groupextensionExpandableListViewAdapter.onclick_all_index is
 * coloured and shows its call options. A department header appears only where the department
 * differs from the row above.
 */
package com.Valbetor.tree_view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valbetor.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.Valbetor.utils.Log;

import java.util.List;
import java.util.Map;

public class extensionchildadapter extends SimpleAdapter{
	
	public static final  String THIS_FILE = "extensionchildadapter";
	public Context mcontext;
	
	public extensionchildadapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {		
		super(context, data, resource, from, to);
		mcontext = context;



	}
	public class ViewHolder{
		public CircleImageView title_icon;
		public TextView username;
		public TextView phonenumber;
		public TextView Phonealias;
		public TextView phonealias;
		public TextView deptname;
		public TextView extensionnumber;
		public LinearLayout call_options_ly;
		public LinearLayout userinfo_ly;
		public ImageView cbn_call;
		public ImageView free_call;
		public ImageView pay_call;		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// A recycled row is reused and a new one is inflated only when none is passed in. So every
		// visual state set below must be set on both branches.
		if (v == null) {
			v = LayoutInflater.from(mcontext).inflate(R.layout.groupchildlistitem,null);
		}
		// An out-of-range position returns the view without binding any data to it.
		if (position < 0 || position >= getCount()) {
			return v;
		}
		
		// A new holder is built and filled on each call; it is not stored on the view.
		ViewHolder holder=new ViewHolder();
		
		
		
		holder.title_icon= (CircleImageView)v.findViewById(R.id.contactIcon);
		holder.username=(TextView)v.findViewById(R.id.name);
		holder.phonenumber=(TextView)v.findViewById(R.id.phonenumber);		
		holder.phonealias=(TextView)v.findViewById(R.id.phonealias);
		holder.deptname    =(TextView)v.findViewById(R.id.deptname);
		holder.extensionnumber=(TextView)v.findViewById(R.id.extensionnumber);
		
		holder.cbn_call=(ImageView)v.findViewById(R.id.cbn_call);		
		holder.free_call=(ImageView)v.findViewById(R.id.free_call);		
		holder.pay_call=(ImageView)v.findViewById(R.id.pay_call);
		holder.call_options_ly=(LinearLayout)v.findViewById(R.id.call_options_ly);
		holder.userinfo_ly=(LinearLayout)v.findViewById(R.id.userinfo_ly);
		
		v.setTag(Integer.valueOf(position));
		@SuppressWarnings("unchecked")
		Map<String, String> data= (Map<String, String>) getItem(position);
		String  PhoneNo = (String)data.get("PhoneNo");
		String PhoneName = (String) data.get("PhoneName");
		String Phonealias= (String) data.get("PhoneAlias");
		String DeptName  = (String) data.get("DeptName");
		String Phoneext = (String)data.get("PhoneExt");
		String phonepic=(String)data.get("PhonePic");
		
		Log.d(THIS_FILE, "ListItemContact_All_Adapter:"+PhoneNo+"  name:"+PhoneName);
		
		// Both branches set visibility and colour, so a recycled view that was once selected does
		// not keep its highlight.
		if( groupextensionExpandableListViewAdapter.onclick_all_index == position){
			
			holder.call_options_ly.setVisibility(View.VISIBLE);
			v.setBackgroundColor(Color.rgb(37,190,189));
		}else{
			holder.call_options_ly.setVisibility(View.GONE);
			v.setBackgroundColor(Color.WHITE);
		}
		
		// the department header is shown only where the department changes
		if(position==0){
			holder. deptname.setVisibility(View.VISIBLE);			
		}else{
			// Compares with the previous row's department. For rows with departments A, A, B, the
			// header shows on rows 0 and 2 and is hidden on row 1. If either name is null the
			// header stays hidden.
			Map<String, ?> item=(Map<String, ?> )getItem(position-1);
			String  DeptName0 =(String)item.get("DeptName");
			if(DeptName0 !=null && DeptName !=null && !DeptName0.equals(DeptName)){
				holder.deptname.setVisibility(View.VISIBLE);
			}else{
				holder.deptname.setVisibility(View.GONE);
			}
		}

       
		
		// Every row gets the same fixed contact_headr background on its icon.
		holder.title_icon.setBackgroundResource(R.drawable.contact_headr);
		
		holder.deptname.setText(DeptName);
		holder.phonealias.setText(Phonealias);
		holder.extensionnumber.setText(Phoneext);
		holder.username.setText(PhoneName);
		holder.phonenumber.setText(PhoneNo);
		holder.phonenumber.setVisibility(View.VISIBLE);
		return v;
	}
	
	
}
