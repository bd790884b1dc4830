/*
 * Shows the local image file named by the fileaddr extra in an ImageView. A double tap opens the
 * same file in an external image viewer that the user picks from a chooser, and the done button
 * closes the activity.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.Valbetor.R;
import com.Valbetor.utils.Log;

import java.io.File;

public class ViewCustomerPic extends Activity {

	public static final String THIS_FILE = "ViewCustomerPic";

	public ImageView cust_image_pic;
	public long click_time;
	public String filepath;
	
	public Intent getImageFileIntent(File file)
	{
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("zoom", true);
			intent.putExtra("zoomin", true);
			intent.putExtra("zoomout", true);
			intent.putExtra("pinch-zoom", true);
			String type = "image/*";
			intent.setDataAndType(Uri.fromFile(file), type);
			return Intent.createChooser(intent,getString(R.string.xmpp_viewimage));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewcustpic);
		Intent intent = getIntent();

	    filepath  = intent.getStringExtra("fileaddr");
	    String Sendernumber  = intent.getStringExtra("Sendernumber");
	    
 
		Log.d(THIS_FILE," filepath:"+filepath+"  Sendernumber:"+Sendernumber);
		
	     // decodeFile returns null for a missing or undecodable file, and in that case the
	     // ImageView is left empty.
	     Bitmap bm = BitmapFactory.decodeFile(filepath);				    		 
		    		cust_image_pic= (ImageView)findViewById(R.id.cust_image_pic);	
		    		
		    		if(bm != null)
		    		{
		    			
		    			cust_image_pic.setImageBitmap(bm);
		    		}


      		cust_image_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
 					// a second click within 800 ms opens the image in an external viewer
 					if(System.currentTimeMillis() - click_time < 800)
	  				{
						int imgW = cust_image_pic.getWidth()*4/3;
						int imgH = cust_image_pic.getHeight()*4/3;
						File file = new File(filepath);
						// If the file has been deleted since the activity opened, a double tap
						// does nothing.
						if(!file.exists())
						{
								return;
						}
						Intent imageview_intent= getImageFileIntent(file);
						ViewCustomerPic.this.startActivity(imageview_intent);
	  				}
	  				// The timestamp updates on every click, so three quick clicks open the viewer
	  				// twice: the second and third clicks each land within 800 ms of the one
	  				// before.
	  				click_time = System.currentTimeMillis();				
				}
      			
      		});
      		cust_image_pic.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the touch unconsumed, so the click listener above
					// still fires.
					return false;
				}
			});

		
		final Button btn_register = (Button) findViewById(R.id.view_cust_pic_done);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  finish();
			}
		});		    			 
	}


		
}
