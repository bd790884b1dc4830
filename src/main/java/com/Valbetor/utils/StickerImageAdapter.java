/*
 * Binds a list of sticker entries to cells and reuses each cell's child views through a holder
 * kept in the view tag. For each item, getView shows either a static bitmap or an animated GIF.
 * The GIF is read from the app assets or from a file path, and the bitmap is shown instead when
 * that stream cannot be opened. Entries whose datetime text matches the localized online label are
 * highlighted. The count is read once in the constructor, so later changes to the list's size are
 * not reflected.
 */
package com.Valbetor.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.animation.AnimationGifView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StickerImageAdapter extends BaseAdapter {
	public LayoutInflater inflater;

	public List<StickerImage_body> data;
	public Context context;
	public int size = 0;
	/**
	 * Localized online label, loaded once and compared case-insensitively with each entry's
	 * datetime to pick the highlight colors.
	 */
	public String Current_time_status ;
	public StickerImageAdapter(Context context, List<StickerImage_body> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		size = data.size();
		Current_time_status =context.getResources().getString(R.string.homemain_online);
	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches a cell's child views so recycled cells skip findViewById; it is attached to the cell
	 * root with setTag.
	 */
	public class ViewHolder{
		public ImageView iv_face;
		public TextView username;
		public LinearLayout item_stricker_layout;
		public AnimationGifView gf1;
		public WebView webviewgif;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		final StickerImage_body mStickerImage_body = data.get(position);
		View v = convertView;
		ViewHolder holder = null;
		// A null convertView means no recycled cell is available, so a new one is inflated and its
		// holder attached; otherwise the holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_stricker_image, null);
			holder.iv_face = (ImageView) v.findViewById(R.id.item_iv_face);
			holder.gf1 = (AnimationGifView) v.findViewById(R.id.gif1);
			holder.username = (TextView) v.findViewById(R.id.username);
			
			holder.webviewgif=(WebView)v.findViewById(R.id.webviewgif);
	

			holder.item_stricker_layout = (LinearLayout) v.findViewById(R.id.item_stricker_layout);

			v.setTag(holder);

		} else {
			holder =(ViewHolder) convertView.getTag();
		}
		
		holder.iv_face.setTag(mStickerImage_body);
		
		if(mStickerImage_body.getPhoto()!=null){
			holder.iv_face.setImageBitmap(mStickerImage_body.getPhoto());
		}
		String status =mStickerImage_body.getDatetime();
		
		
		if(mStickerImage_body.getPhoto()!=null){
			holder.iv_face.setImageBitmap(mStickerImage_body.getPhoto());
			}else{
			holder.iv_face.setImageBitmap(null);
		}

		// An isgif of 0 shows the static bitmap; any other value hides it and plays the GIF in
		// COVER mode.
		if (mStickerImage_body.getIsGif() == 0) {
			holder.iv_face.setVisibility(View.VISIBLE);
			holder.gf1.setVisibility(View.GONE);
			holder.webviewgif.setVisibility(View.GONE);
		} else {
			holder.webviewgif.setVisibility(View.GONE);

			holder.iv_face.setVisibility(View.GONE);
			holder.webviewgif.getSettings();
		
		holder.gf1.setVisibility(View.VISIBLE);
		holder.gf1.setGifImageType(AnimationGifView.GifImageType.COVER);
		holder.gf1.setRunType(1);
		
		// The marker "local", in any letter case, means faceName is an asset path, e.g. fileaddr
		// "LOCAL" with faceName "a.gif" opens the asset a.gif.
		if(mStickerImage_body.getFileaddr()!=null
				&&mStickerImage_body.getFileaddr().equalsIgnoreCase("local")){
            
			try {
	            InputStream is = context.getAssets().open(mStickerImage_body.getFaceName());  
	            holder.gf1.setGifImage(is);  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	            holder.gf1.setVisibility(View.GONE);
	            holder.iv_face.setVisibility(View.VISIBLE);
	        } 
			
		}else {
			// Otherwise fileaddr is a directory prefix joined to faceName by plain concatenation,
			// so it needs a trailing separator; a null fileaddr becomes the text "null", the open
			// fails, and the catch shows the bitmap instead.
			try {
				FileInputStream in= new FileInputStream(mStickerImage_body.getFileaddr()+mStickerImage_body.getFaceName()); 
	            holder.gf1.setGifImage(in);  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	            holder.gf1.setVisibility(View.GONE);
	            holder.iv_face.setVisibility(View.VISIBLE);
	        }  }
		
	}	
		holder.username.setText(mStickerImage_body.getFaceName());
		
	      // A null status never matches here, so that entry gets the grey background.
	      if(Current_time_status.equalsIgnoreCase(status)){
	    	  holder.item_stricker_layout.setBackgroundColor(Color.rgb(255, 228, 181));//桃色
	    	  holder.username.setTextColor(Color.BLUE);
				 
			 }else{
				 holder.item_stricker_layout.setBackgroundColor(Color.rgb(233, 233, 233));
				 holder.username.setTextColor(Color.BLACK);
			 }
		
		return v;

	}
	
}
