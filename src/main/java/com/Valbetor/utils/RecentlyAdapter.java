/*
 * Fills a list of recent-call users, each row showing a photo and a name. The name turns blue on
 * an online background when the item's datetime string equals the online label from resources;
 * otherwise it is black on an offline background. Rows are reused through a ViewHolder kept in the
 * view's tag.
 */
package com.Valbetor.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valbetor.R;

import java.util.List;

/**
 * 最近通话统计列表列表Adapter
 */
public class RecentlyAdapter extends BaseAdapter {
	/**
	 * Starts at 200 and is overwritten by each getView() call with the photo height plus the name
	 * height, so GetHeight() reflects the last row built.
	 */
	public int height = 200;// 每行高度

	public LayoutInflater inflater;

	public List<Recentlyuser_body> data;

	/**
	 * The count is taken once in the constructor; items added to the list later are not counted by
	 * getCount().
	 */
	public int size = 0; // 列表长度

	public String Current_time_status = "";

	public RecentlyAdapter(Context context, List<Recentlyuser_body> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		size = data.size();
		Current_time_status = context.getResources().getString(
				R.string.homemain_online);
	}

	public class ViewHolder {
		public LinearLayout recently_online;
		public ImageView iv_face;
		public LinearLayout Lt_item_iv_face;
		public TextView username;
	}

	@Override
	public int getCount() {
		return size;
	}

	public int GetHeight() {
		return height;
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Recentlyuser_body contentMsg = data.get(position);
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; a recycled row brings its
		// holder back through getTag().
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_recently_viewgroup, null);

			holder.iv_face = (ImageView) convertView
					.findViewById(R.id.item_iv_face);
			holder.username = (TextView) convertView
					.findViewById(R.id.username);
			holder.recently_online = (LinearLayout) convertView
					.findViewById(R.id.recently_online);
			holder.Lt_item_iv_face = (LinearLayout) convertView
					.findViewById(R.id.Lt_item_iv_face);

			convertView
					.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iv_face.setTag(contentMsg);
		// No image is set when the item has no photo.
		if (contentMsg.getPhoto() != null) {
			holder.iv_face.setImageBitmap(contentMsg.getPhoto());
		}
		
		String status_sip = contentMsg.getDatetime();
		   	    holder.username.setText(contentMsg.getFaceName());
		   	// The compare ignores case; only an exact match with the online label selects the
		   	// blue, online style.
		   	if(Current_time_status.equalsIgnoreCase(status_sip)){
		   		holder.username.setTextColor(Color.BLUE);
	   	    	holder.Lt_item_iv_face.setBackgroundResource(R.drawable.friend_online);
	   	    }
	   	    else{
	   	    	holder.Lt_item_iv_face.setBackgroundResource(R.drawable.friend_offline);
	   	    	holder.username.setTextColor(Color.BLACK);
	   	    	
	   	    }
	         LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) holder.iv_face.getLayoutParams();
	         LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams) holder.username.getLayoutParams();
	         // The sum uses the layout params as declared: a photo height of 120 and a name height
	         // of 40 give 160. A height of MATCH_PARENT or WRAP_CONTENT adds its negative
	         // constant.
	         height=params.height+params1.height;
		return convertView;
	}

}
