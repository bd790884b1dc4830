/*
 * Binds a list of sticker entries to item views. It inflates item_stricker_btn once per recycled
 * view and caches its two child views in a ViewHolder stored as the tag. Each row shows the
 * entry's bitmap. The row is highlighted when faceName matches showid, ignoring case, and entries
 * named "empty" are forced to the dark background.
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

import com.Valbetor.R;

import java.util.List;

/**
 * 表情图片控件适配
 */
public class StickerBtnAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public List<StickerBtn_body> data;
	/**
	 * Captured in the constructor, so getCount ignores later additions to or removals from the
	 * list.
	 */
	public int size = 0;
	public String Current_time_status;

	public StickerBtnAdapter(Context context, List<StickerBtn_body> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.size = data.size();
		Current_time_status = context.getResources().getString(
				R.string.homemain_online);
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView stricker_btn_face;
		public LinearLayout stricker_btn_layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		StickerBtn_body user = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_stricker_btn, null);
			holder.stricker_btn_face = (ImageView) convertView
					.findViewById(R.id.stricker_btn_face);
			holder.stricker_btn_layout = (LinearLayout) convertView
					.findViewById(R.id.stricker_btn_layout);
			// Later calls with a recycled view take the holder from this tag instead of calling
			// findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Ties the entry to its image view, so code holding that view can recover the entry with
		// getTag.
		holder.stricker_btn_face.setTag(user);

		// 设置表情图片
		if(user.getPhoto()!=null)
		{
			holder.stricker_btn_face.setImageBitmap(user.getPhoto());
		}
		else
		{
			// Needed because views are recycled. Without it, a previous entry's image would stay
			// visible.
			holder.stricker_btn_face.setImageBitmap(null);
		}
	
		String faceName =  user.getFaceName();
		if( faceName!=null && user.getshowidId()!=null
				&& faceName.equalsIgnoreCase(user.getshowidId()))
		{
			holder.stricker_btn_layout.setBackgroundColor(Color.rgb(233, 233, 233));
			holder.stricker_btn_face.setBackgroundColor(Color.rgb(233, 233, 233));
			// The last call wins, so the layout ends up transparent while the face keeps the light
			// gray.
			holder.stricker_btn_layout.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			holder.stricker_btn_layout.setBackgroundColor(Color.rgb(52, 52, 52));
			holder.stricker_btn_face.setBackgroundColor(Color.rgb(52, 52, 52));
						
		}
		//判断是否是空
		if( faceName!=null && faceName.equalsIgnoreCase("empty"))
		{
			holder.stricker_btn_layout.setBackgroundColor(Color.rgb(52, 52, 52));
			holder.stricker_btn_face.setBackgroundColor(Color.rgb(52, 52, 52));
			
		}
		return convertView;
	}
}
