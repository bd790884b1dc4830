/*
 * Loads contact, country and photo-link bitmaps for list rows off the calling thread and returns
 * each one through an OnImageLoadListener on the thread that built the loader. Each public load
 * call posts a job to the handler of a RunInOtherThread started in the constructor. The job blocks
 * on lock while loading is paused, then runs only if firstLoad is set or its position lies within
 * the load limits. Workers try the soft-reference imageCache, then local files, contacts or
 * drawable resources, and fall back to drawing initials on a background image. Callers pause with
 * lock(), narrow the range with setLoadLimit and resume with unlock().
 */
package com.Valbetor.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.Valbetor.R;
import com.Valbetor.ui.GetPhoneBook;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SyncImageLoader{
	/**
	 * Monitor that queued jobs wait on while loading is paused; only unlock() calls notifyAll on
	 * it.
	 */
	public Object lock = new Object();
	/**
	 * Checked on the worker before a job runs and again on the handler thread before each success
	 * callback, so clearing it both holds jobs and discards results already posted.
	 */
	public boolean mAllowLoad = true;
	/**
	 * While true, jobs load whatever position they carry and the limits are ignored.
	 */
	public boolean firstLoad = true;
	/**
	 * Inclusive range of positions checked against each job's mt once firstLoad is false; both
	 * start at zero, so only position 0 passes until setLoadLimit is called.
	 */
	public int mStartLoadLimit = 0;
	public int mStopLoadLimit = 0;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the constructing
	 * thread and every listener callback runs there.
	 */
	public final Handler handler = new Handler();
	public String ImageLoader_filepath;
	public RunInOtherThread runInOutherThread = null;
	/**
	 * Only photo links from loadImage1 and "country:" keys are stored; contact keys are rebuilt on
	 * every request.
	 */
	public HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Static and overwritten by each constructor call, so the static helpers use the context of
	 * the most recently built loader.
	 */
	public static Context context = null;
	public static final String THIS_FILE = "SyncImageLoader";

	/**
	 * t is the caller's mt value, which lets the listener match a bitmap to its row.
	 */
	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Bitmap bitmap);
		public void onError(Integer t);
	}

	public SyncImageLoader(Context context) {
		SyncImageLoader.context = context;

		runInOutherThread = new RunInOtherThread();
		runInOutherThread.start();
		ImageLoader_filepath = Environment.getExternalStorageDirectory()
								.toString() + "/Valbetor/images/";
	}

	/**
	 * A reversed range is ignored and the old one kept; (3, 8) admits positions 3 through 8, and
	 * (5, 5) admits only 5.
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if(startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	/**
	 * Clearing firstLoad means that after unlock() only positions inside the limits load.
	 */
	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		// The flag is set inside the monitor before notifyAll, so woken jobs see loading allowed.
		synchronized(lock) {
			mAllowLoad = true;
			lock.notifyAll();
		}
	}

	// Loads the logo shown for a conversation
	public void loadImage1(final Integer mt, HashMap<String, Object> mapscr, final OnImageLoadListener mListener){
	
		// Copied now so that changes the caller makes to its map before the job runs do not change
		// what is loaded.
		final HashMap<String, Object> mmapbody = new HashMap<String, Object>();
		mmapbody.clear();
		if(mapscr!=null){
			mmapbody.putAll(mapscr);
		}
 
		runInOutherThread.getHandler().post(new Runnable() {
			public void run() {
				synchronized(lock) {
					if (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Once firstLoad is cleared, a job whose position falls outside the limits is
				// dropped with no callback.
				if(mAllowLoad && firstLoad) {
					loadImage1(mmapbody, mt, mListener);
				}
			
				else if(mAllowLoad && mt <=mStopLoadLimit && mt>=mStartLoadLimit) {
					loadImage1(mmapbody, mt, mListener);
				}
			}
		});
	}

	private void loadImage1(HashMap<String, Object> map, final Integer mt,
							final OnImageLoadListener mListener){
		if(map==null)
			return;
		
		if(map.size()<0)
			return;
		String mImageUrl="";
		// Only the "UserPhotoLink" entry is used; a missing link becomes an empty key.
		mImageUrl=(String) map.get("UserPhotoLink");
		
		if(mImageUrl==null)
			mImageUrl="";
			
		// An entry whose bitmap was reclaimed falls through to the disk and network steps.
		if (imageCache.containsKey(mImageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(mImageUrl);
			final Bitmap d = softReference.get();
			if (d != null) {
				handler.post(new Runnable() {
					public void run() {
						if(mAllowLoad) {
							mListener.onImageLoad(mt, d);
						}
					}
				});
				return;
			}
		}
		
		//check local images
		String[] temp = mImageUrl.split("\\/");
		String filename = temp[temp.length-1];
		if(filename!=null && filename.length()>=0){
			 File file = new File(ImageLoader_filepath + filename);
			 if (file.exists()) {
		
				    final Bitmap d = BitmapFactory.decodeFile(ImageLoader_filepath + filename);
					if (d != null) {
						// Cached under the full link, not the file name.
						imageCache.put(mImageUrl, new SoftReference<Bitmap>(d));
						handler.post(new Runnable() {
							public void run() {
								if(mAllowLoad) {
									mListener.onImageLoad(mt, d);
								}
							}
						});
						return;
					}
			 }
		}
		
		// A non-null return is taken as a file name inside ImageLoader_filepath; a null name or an
		// undecodable file ends the job with no callback.
		filename=HttpDownLoad.downloadPicByhttp(mImageUrl,
				ImageLoader_filepath, "group_image");

		if (filename != null) {			 
			final Bitmap d = BitmapFactory.decodeFile(ImageLoader_filepath+filename);
			if(d==null) return;		
			imageCache.put(mImageUrl, new SoftReference<Bitmap>(d));
			handler.post(new Runnable() {
				public void run() {
					if(mAllowLoad) {
						mListener.onImageLoad(mt, d);
					}
				}
			});
		}
	}
	
	/**
	 * Same queueing, waiting and limit rules as loadImage1, but the key is a single string decoded
	 * by the private loadImage.
	 */
	public void loadImage(final Integer mt, final String mImageUrl,
			final OnImageLoadListener mListener) {
		runInOutherThread.getHandler().post(new Runnable() {
			public void run() {
				synchronized(lock) {
					if (!mAllowLoad) {
						try {
							Log.d(THIS_FILE, "wait start.....");
							lock.wait();
							Log.d(THIS_FILE, "wait end.....");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if(mAllowLoad && firstLoad) {
					loadImage(mImageUrl, mt, mListener);
				}

				else if(mAllowLoad && mt <= mStopLoadLimit && mt >= mStartLoadLimit) {
					loadImage(mImageUrl, mt, mListener);
				}
			}
		});
	}

	// Accepted keys: "country:<code>", "<number>[callhistory]<name>", "<number>[vsc]<name>",
	// or "<contactId>photoid:<id>:username<name>"
	private void loadImage(final String mImageUrl, final Integer mt,			
			final OnImageLoadListener mListener) {
		String photourl="";
		String username_number="";
		String photonumber="";
		
		if (mImageUrl != null && mImageUrl.indexOf("country:")==0) {
			// 检查内存中是否有图片缓存，如果有就直接返回
			if (imageCache.containsKey(mImageUrl)) {
				SoftReference<Bitmap> softReference = imageCache.get(mImageUrl);
				final Bitmap d = softReference.get();
				if (d != null) {
					handler.post(new Runnable() {
						public void run() {
							if(mAllowLoad) {
								mListener.onImageLoad(mt, d);
							}
						}
					});
					return;
				}
			}

			// For example "country:86" looks up drawable "x86" by name; no match ends the job with
			// no callback.
			String strtemp = mImageUrl.replaceAll("country:", "");
			
			int resid = context.getResources().getIdentifier("x"+ strtemp, "drawable", context.getPackageName());
			if (resid <= 0) {
				return;
			}
			if (context.getResources().getDrawable(resid) == null) {
				return;
			}
			
			final Bitmap d = BitmapFactory.decodeResource(
				 				context.getResources(),resid);
										
			if( d != null)
				imageCache.put(mImageUrl, new SoftReference<Bitmap>(d));

			handler.post(new Runnable() {
				public void run() {
					if(mAllowLoad) {
						mListener.onImageLoad(mt, d);
					}
				}
			});
			return;

		}
		
		String str_name="";
		// Initials drawn on the fallback image; "U" is used when no name is available.
		String str_mark_firsh="U";
		String str_mark_sencond="";
		String strs[] = null;
		// The [callhistory] and [vsc] branches differ in their lookup helper; both round a found
		// photo with radius 100 and a drawn initials image with radius 150.
		if(mImageUrl != null && mImageUrl.indexOf("[callhistory]")>=0){
			try {								
				Bitmap d = GetImageUsrname_and_name_callistrory(mImageUrl);			
				if(d!=null){
					handler.post(new Runnable() {
						public void run() {
							if(mAllowLoad) {
								mListener.onImageLoad(
										mt, toRoundCorner(d,100));
							}
						}
					});
				}else{				
					
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_bg);
					  
					drawimagetools d1 = new drawimagetools(context);
					int splitchar_index=mImageUrl.indexOf("[callhistory]");
					username_number = mImageUrl.substring(0,splitchar_index);
					str_name = mImageUrl.substring(splitchar_index+"[callhistory]".length());

					if(str_name!=null && str_name.length() > 0 )
					{
						// First character of the name plus the first character of its second
						// space-separated word: "Ann Lee" gives "AL", "Ann" gives "A".
						str_mark_firsh = str_name.substring(0,1);	
						strs = str_name.split(" ");
						if(strs.length >= 2 )
						{
							if(strs[1].length()>0)
								str_mark_sencond = strs[1].substring(0,1);
						}
						str_mark_firsh = str_mark_firsh + str_mark_sencond;
					}
					
					
					final Bitmap newbitmap_erro = d1.drawTextToBitmap2(bitmap, str_mark_firsh);
					handler.post(new Runnable() {
						public void run() {
							if(mAllowLoad) {	
								if(newbitmap_erro != null)
									mListener.onImageLoad(mt, toRoundCorner(newbitmap_erro,150));
							}
						}
					});
					
				}
			} catch (IOException e) {
				// Unlike success callbacks, onError is posted without checking mAllowLoad.
				handler.post(new Runnable() {
					public void run() {
						mListener.onError(mt);
					}
				});
				e.printStackTrace();
			}
			return;
			
		}else if(mImageUrl != null && mImageUrl.indexOf("[vsc]")>=0){
			try {								
				Bitmap d = GetImageUsrname_and_name(mImageUrl);
				if(d!=null)
				{
					handler.post(new Runnable() {
						public void run() {
							if(mAllowLoad) {
								if(d != null)
									mListener.onImageLoad(mt, toRoundCorner(d,100));
							}
						}
					});
				}else{
					int splitchar_index=mImageUrl.indexOf("[vsc]");
					username_number = mImageUrl.substring(0,splitchar_index);
					str_name = mImageUrl.substring(splitchar_index+"[vsc]".length());
									
					if(str_name!=null && str_name.length() > 0 ){
						str_mark_firsh = str_name.substring(0,1);
						
						strs = str_name.split(" ");
						if(strs.length >= 2 ){
							if(strs[1].length()>0)
								str_mark_sencond = strs[1].substring(0,1);
						}
						str_mark_firsh = str_mark_firsh +str_mark_sencond;
					}
					
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_bg);
					drawimagetools d1 = new drawimagetools(context);
					final Bitmap newbitmap_erro = d1.drawTextToBitmap2(bitmap, str_mark_firsh);
					handler.post(new Runnable() {
						public void run() {
							if(mAllowLoad) {
								if(newbitmap_erro!=null)
									mListener.onImageLoad(mt, toRoundCorner(newbitmap_erro,150));
							}
						}
					});
				}
				
			} catch (IOException e) {
				handler.post(new Runnable() {
					public void run() {
						mListener.onError(mt);
					}
				});
				e.printStackTrace();
			}
			return;
		}
		
		
		try {			
			photourl=mImageUrl;
			photonumber="";
			// "12photoid:34:usernameAnn Lee" gives photourl "12" and photonumber "34"; without
			// ":username" the whole rest of the key becomes the id.
			if(mImageUrl != null && mImageUrl.indexOf("photoid:")>0 )
			{
				int splitchar_index=mImageUrl.indexOf("photoid:");
				int splitchar_almark = mImageUrl.indexOf(":username");
				photonumber = mImageUrl.substring(splitchar_index+"photoid:".length());				
				if(splitchar_almark>0 && splitchar_almark>splitchar_index )
				{
				photonumber = mImageUrl.substring(splitchar_index+"photoid:".length(),splitchar_almark);
				}			
								
				
				if(photonumber==null || photonumber.length()==0){
					// -1 makes loadImageFromUrl return null at once, which sends the request to
					// the initials fallback.
					photonumber = "-1";
				}
				
				
				photourl=mImageUrl.substring(0,splitchar_index);
			}else{
				photonumber = "-1";
			}
			
			// Only the sign of photonumber matters to loadImageFromUrl, which reads the photo of
			// the contact whose id is photourl.
			final Bitmap d = loadImageFromUrl(photourl, Long.valueOf(photonumber));			
			if (d != null) {
				handler.post(new Runnable() {
					public void run() {
						if(mAllowLoad) {
							mListener.onImageLoad(mt, toRoundCorner(d,100));
						}
					}
				});
			} else {
				if (mImageUrl != null && mImageUrl.indexOf(":username")>0) 
				{
					// Text after ":username" supplies the initials; without it they stay "U".
					username_number=mImageUrl.substring(mImageUrl.indexOf(":username")+":username".length());
				}

				if(username_number != null && username_number.length() > 0 )
				{
					str_mark_firsh = username_number.substring(0,1);
					strs = username_number.split(" ");	
					if(strs.length >= 2 )
					{
						if(strs[1].length()>0)
							str_mark_sencond = strs[1].substring(0,1);
					}
						 
					str_mark_firsh = str_mark_firsh + str_mark_sencond;
				}

				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_bg);

				drawimagetools d1 = new drawimagetools(context);
				final Bitmap newbitmap_erro = d1.drawTextToBitmap2(bitmap, str_mark_firsh);
				handler.post(new Runnable() {
					public void run() {
						if(mAllowLoad) {	
							if(newbitmap_erro != null)
								mListener.onImageLoad(mt, toRoundCorner(newbitmap_erro,150));
						}
					}
				});
			}
		} catch (IOException e) {
			handler.post(new Runnable() {
				public void run() {
					mListener.onError(mt);
				}
			});
			e.printStackTrace();
		}

	}

	/**
	 * Uses the static context for resources; returns null if no loader has been built or bm is
	 * null.
	 */
	public static Drawable bitmap2Drawable(Bitmap bm) {
 
		Drawable drawable = null;
		if (context != null && bm != null) {
			drawable = new BitmapDrawable(context.getResources(), bm);
		} else {
			return null;
		}
		return drawable;
	}

	/**
	 * Returns null for an empty url, a missing context or a negative id; otherwise url must parse
	 * as a long contact id, and the photo stream from the contacts provider is decoded, giving
	 * null when the contact has no photo.
	 */
	public static Bitmap loadImageFromUrl(String url, long id) throws IOException {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
												android.os.Environment.MEDIA_MOUNTED);
		if(url==null||url.length()==0||context==null||id<0){
			return null;
		}
		InputStream i = null;

		Bitmap bitmap = null;
		long _id = Long.valueOf(url);
		
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _id);
		i = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
		if(i!=null){
			bitmap = BitmapFactory.decodeStream(i);
		}				
		return bitmap;
	}

 
	//logo 从联系人或历史记录获取用户名名称
	public static Bitmap GetImageUsrname_and_name_callistrory(String Username_number) throws IOException {

		// The marker must follow at least one character, so a key that starts with "[callhistory]"
		// returns null and the caller draws initials.
		if(Username_number!=null&&

				(Username_number==null || Username_number.indexOf("[callhistory]")>0)){

			int splitchar_index=0;
			splitchar_index = Username_number.indexOf("[callhistory]");
			 String str_number = Username_number.substring(0, splitchar_index);			 
			 String str_name = Username_number.substring(splitchar_index+"[callhistory]".length());	
			 Log.d(THIS_FILE, "GetImageUsrname_and_name_callistrory Username_number:"+Username_number);
			 Bitmap d=null;
			 
			 // The number lookup comes first; the name is only tried when it finds nothing.
			 d = DB_DATA_OP.getPhoneContactsBynumber(context,str_number);
			
			 if(d == null)
			 {
				 // A missing name, or one equal to the number ignoring case, is replaced by the
				 // phone book name for that number before the name lookup.
				 if(str_name == null || str_name.length() ==0 ||  (str_name != null && str_name.equalsIgnoreCase(str_number)  ))
				 {
					 String usrname = "";
					 
					 usrname = GetPhoneBook.GetuernameBynumber(str_number);
					 str_name = usrname;
				 }
				 
				 d = DB_DATA_OP.getPhoneContactsIconByname(context,str_name);
			 }
			 return d;
	
		}else{
			return null;
		}
	  	
	}
	
	//logo 从联系人获取用户名名称
	public static Bitmap GetImageUsrname_and_name(String Username_number) throws IOException {

		// Same split as the call-history variant, but the name from the key is used as is, with no
		// phone book lookup.
		if(Username_number!=null&&

				(Username_number==null || Username_number.indexOf("[vsc]")>0)){

			int splitchar_index=0;
			splitchar_index = Username_number.indexOf("[vsc]");
			 String str_number = Username_number.substring(0, splitchar_index);			 
			 String str_name = Username_number.substring(splitchar_index+"[vsc]".length());	
			 Log.d(THIS_FILE, "GetImageUsrname_and_name Username_number:"+Username_number);
			 Bitmap d = DB_DATA_OP.getPhoneContactsBynumber(context,str_number);			
			 if(d == null)
			 {
				 d = DB_DATA_OP.getPhoneContactsIconByname(context,str_name);
			 }
			 return d;
	
		}else{
			return null;
		}
	  	
	}
	
   /**
    * Draws an opaque rounded rectangle as a mask, then SRC_IN keeps source pixels only where the
    * mask is, leaving corners transparent. roundCorner is the corner radius in pixels, so 100 on a
    * 200 by 200 bitmap gives a circle; a new bitmap is returned.
    */
   public static Bitmap toRoundCorner(Bitmap bitmap,int roundCorner) {
	   
       if(bitmap==null) return null;
        
       Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
  
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = roundCorner;
  
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
  
        return output;
    
   }
   
   
  /**
   * Renders at the drawable's intrinsic size, so width and height must be positive; opaque
   * drawables get RGB_565, which has no alpha and uses half the memory of ARGB_8888.
   */
  public static Bitmap drawableToBitmap(Drawable drawable) {
	   
	  int width = drawable.getIntrinsicWidth();  
      int height = drawable.getIntrinsicHeight();  
      Bitmap.Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;  
      //建立對應 bitmap  
      Bitmap bitmap = Bitmap.createBitmap(width, height, config);  
      Canvas canvas = new Canvas(bitmap);  
      //建立對應 bitmap 的畫布  
      drawable.setBounds(0, 0, width, height);  
      //把 drawable 內容畫到畫布中  
      drawable.draw(canvas);  
      return bitmap;  
   
	}

}
