/*
 * Lists the sticker or animation packs of one type, read from a local table, and keeps that table
 * current from a remote XML catalogue. onCreate loads the rows into Stricker_list and starts a
 * worker. The worker stores new catalogue entries with their icons and starts a further download
 * per entry to fetch and unzip its bundle. It then broadcasts so the receiver reloads the list on
 * the main thread. Tapping a row downloads that pack's zip on another thread and reports through
 * mHandler, which opens the details screen after a successful download.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.db.DBAdapter;
import com.Valbetor.utils.Decompress;
import com.Valbetor.utils.HttpDownLoad;
import com.Valbetor.utils.Log;
import com.Valbetor.utils.PreferencesWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;

public class stricker_show extends Activity
{
	/**
	 * Tag passed to every Log call in this class.
	 */
	public static final String THIS_FILE = "stricker_show";
	public static long frist_press;
	/**
	 * Backing list handed to the adapter in onCreate; initDatas clears and refills this same
	 * object so the adapter keeps seeing it.
	 */
	public ArrayList<HashMap<String, Object>> Stricker_list;
	public ListView stricker_number_listview;
	public LinearLayout loading_indicator;
	public String OPERATORNAME_STR = "OPERATORNAME";
	public String SHOWLEVEL_STR = "SHOWLEVEL";
	public Intent intent;
	public PreferencesWrapper prefsWrapper;
	/**
	 * Type taken from the launching intent ("stricker" or "animation" are the values checked); it
	 * selects the table rows, the catalogue URL and the target folder.
	 */
	public String strickertype = "";
	public classStrickerSimpleAdapter adapter;
	public ProgressDialog uploadphonebookDialog = null;
	/**
	 * One of "ENG", "ZHT" or "ZHS", chosen from the device locale in onCreate.
	 */
	public String system_use_lan = "ENG";
	public boolean have_downing = false;// 是否正在下载
	/**
	 * Folders for unzipped packs of each type; onCreate recomputes both from the external storage
	 * root.
	 */
	public String sticker_filepath = Environment.getExternalStorageDirectory().toString() + "/Sunlineimage/.stricker/";
	public String animation_filepath = Environment.getExternalStorageDirectory().toString() + "/Sunlineimage/.animation/";
	/**
	 * Folder for the screen's own type, set in onCreate before the catalogue worker starts, since
	 * that worker and DownFileListImage read it.
	 */
	public String stricker_show_filepath = "";
	/**
	 * Opened lazily by initDatas and closed in onDestroy; set to null after an SQLException so the
	 * next initDatas builds a new one.
	 */
	public DBAdapter database1 = null;
	public int acctivenumber = 0;
	/**
	 * Folder for the pack just tapped, written by the click handler and copied into the download
	 * worker's map.
	 */
	public String stricker_details_filepath = "";

	/**
	 * Fired by the catalogue worker after it stores new entries; onReceive runs on the main
	 * thread, so the list can be rebuilt here.
	 */
	public BroadcastReceiver stricker_animation_Receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The receiver is registered in onCreate before the adapter exists, so an early
			// broadcast is ignored rather than dereferencing null.
			if (adapter != null)
			{
				initDatas();
				adapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Caches one row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder
	{
		public ImageView strickerIcon;
		public LinearLayout stricker_line;
		public TextView strickername;
		public TextView ispaided;
		public TextView periodofuse;
	}

	/**
	 * Adapter whose getView builds every row itself without calling super, so the from/to binding
	 * passed to the constructor is never applied.
	 */
	public class classStrickerSimpleAdapter extends SimpleAdapter
	{
		public Context mcontext;

		public classStrickerSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
			mcontext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored by setTag is reused.
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.stricker_show_item, null);
				holder = new ViewHolder();
				holder.strickerIcon = (ImageView) convertView.findViewById(R.id.strickerIcon);
				holder.stricker_line = (LinearLayout) convertView.findViewById(R.id.stricker_line);
				holder.strickername = (TextView) convertView.findViewById(R.id.strickername);
				holder.ispaided = (TextView) convertView.findViewById(R.id.ispaided);
				holder.periodofuse = (TextView) convertView.findViewById(R.id.periodofuse);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row reads its values from the map at this position in Stricker_list, the keys
			// written by initDatas.
			final Map<String, Object> nmap = (Map<String, Object>) adapter.getItem(position);
			final String sys_name_value = (String) nmap.get("sys_name");
			final String name_value = (String) nmap.get("name");
			final String c_name_value = (String) nmap.get("c_name");
			final String c_name_s_value = (String) nmap.get("c_name_s");
			final String image_url_value = (String) nmap.get("image_url");
			final String price_value = (String) nmap.get("price");
			final String isbuy_value = (String) nmap.get("isbuy");
			final String expire_date_value = (String) nmap.get("expire_date");

			// Text and colour are reset on every call so a recycled row does not keep the previous
			// item's label or green background.
			holder.ispaided.setText(price_value);
			holder.ispaided.setBackgroundColor(Color.rgb(255, 140, 0));
			// Only an isbuy of "1" (case-insensitive) turns the label green; the catalogue worker
			// stores "N", which stays orange.
			if (isbuy_value != null && isbuy_value.equalsIgnoreCase("1"))
			{
				holder.ispaided.setBackgroundColor(Color.GREEN);// '已購買 變色 橙色-->绿色
			}

			Log.d(THIS_FILE, "sys_name:" + sys_name_value + " isbuy:" + isbuy_value);

			// The unlimited text is the default, replaced only by a non-empty expiry date.
			holder.periodofuse.setText(R.string.stricker_nulimited);
			// The price must be numeric text; "0.0" or "0.1" give the free label, while "0.99"
			// keeps the price text set above.
			Float price_v = Float.valueOf(price_value);

			if (expire_date_value != null && expire_date_value.length() > 0)// 不為空的時候
			{
				holder.periodofuse.setText(expire_date_value);
			}

			if (price_v <= 0.1)
			{
				holder.ispaided.setText(R.string.stricker_free);
			}

			if (system_use_lan.equalsIgnoreCase("ENG") || system_use_lan.equalsIgnoreCase("ZHT"))
			{
				holder.strickername.setText(name_value);
			}
			else if (system_use_lan.equalsIgnoreCase("ZHS"))
			{
				holder.strickername.setText(name_value);
			}
			else
			{
				holder.strickername.setText(name_value);
			}

			// The icon is the bitmap decoded from the table blob in initDatas; when it is null the
			// ImageView is left unchanged.
			Bitmap bitmap = (Bitmap) nmap.get("photo");
			if (bitmap != null)
			{
				BitmapDrawable strickrtdefault1 = new BitmapDrawable(getResources(), bitmap);
				holder.strickerIcon.setImageDrawable(strickrtdefault1);
			}

			// Clicking a row downloads that pack's zip and, after success, opens stricker_details
			// through mHandler.
			holder.stricker_line.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// have_downing is set by message 1 and cleared by messages 2 and 3, so clicks
					// are dropped while a download is in flight.
					if (have_downing)// 正在下載 排他操作
					{
						return;
					}

					// Stored in the field because mHandler launches it later, on success, with
					// request code 100.
					intent = new Intent(stricker_show.this, stricker_details.class);
					final String sys_name_value = (String) nmap.get("sys_name");
					final String name_value = (String) nmap.get("name");
					final String c_name_value = (String) nmap.get("c_name");
					final String c_name_s_value = (String) nmap.get("c_name_s");
					final String image_url_value = (String) nmap.get("image_url");
					final String price_value = (String) nmap.get("price");
					final Bitmap photo_value = (Bitmap) nmap.get("photo");
					final String desc_value = (String) nmap.get("desc");
					final String c_desc_value = (String) nmap.get("c_desc");
					final String isbuy_value = (String) nmap.get("isbuy");
					final String expire_date_value = (String) nmap.get("expire_date");
					final String serial_num = (String) nmap.get("serial_num");

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo_value.compress(Bitmap.CompressFormat.PNG, 100, baos);
					final String strickrtype_show = (String) nmap.get("strickertype");

					intent.putExtra("expire_date", expire_date_value);
					intent.putExtra("c_desc", c_desc_value);
					intent.putExtra("desc", desc_value);
					intent.putExtra("sys_name", sys_name_value);
					intent.putExtra("name", name_value);
					intent.putExtra("c_name", c_name_value);
					intent.putExtra("c_name_s", c_name_s_value);
					intent.putExtra("image_url", image_url_value);
					intent.putExtra("price", price_value);
					intent.putExtra("isbuy", isbuy_value);
					intent.putExtra("serial_num", serial_num);
					// The icon is re-encoded as PNG bytes so it can travel as an extra.
					intent.putExtra("imageicon", Bitmap2Bytes(photo_value));
					intent.putExtra("strickertype", strickrtype_show);

					Log.d(THIS_FILE, "onClick  strickertype:" + strickrtype_show + " isbuy:" + isbuy_value);

					// For "stricker" the first test picks the sticker folder and the else-if below
					// is skipped because the type is not null; for "animation" the second test
					// picks the animation folder; a null type returns before any download starts.
					if (strickrtype_show != null && strickrtype_show.equalsIgnoreCase("stricker"))
					{
						stricker_details_filepath = sticker_filepath;
						Log.d(THIS_FILE, "onClick  sticker_filepath :" + sticker_filepath);
					}
					if (strickrtype_show != null && strickrtype_show.equalsIgnoreCase("animation"))
					{
						stricker_details_filepath = animation_filepath;
						Log.d(THIS_FILE, "onClick  animation_filepath :" + animation_filepath);
					}
					else if (strickrtype_show == null)
					{
						Log.d(THIS_FILE, "onClick  animation_filepath fail strickertype:" + strickrtype_show + " animation_filepath:"
								+ animation_filepath);
						return;
					}

					// Queued before the worker starts, so the main thread handles message 1 before
					// the worker's message 2 or 3.
					SendHandlerMsg(1);
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("stricker_show_filepath", stricker_details_filepath);
					map.put("sys_name", sys_name_value);
					map.put("name", name_value);
					map.put("c_name", c_name_value);
					map.put("c_name_s", c_name_s_value);
					map.put("image_url", image_url_value);
					map.put("serial_num", serial_num);
					// Runs off the main thread with its own copy of map, reporting back only
					// through SendHandlerMsg.
					httptumblRunnable Get_stricker_details_thread = new httptumblRunnable(map)
					{
						public void run()
						{
							String oper_zipfile_url_s;
							String dest_filename = "test-ja";

							final String image_url = (String) httpmap.get("image_url");
							final String stricker_show_filepath = (String) httpmap.get("stricker_show_filepath");
							final String sys_name = (String) httpmap.get("sys_name");
							// A sys_name that does not resolve to a child of the folder (for
							// example "../x") fails the download at once with message 3.
							if (!isInsideFolder(stricker_show_filepath, sys_name))
							{
								SendHandlerMsg(3);
								return;
							}
							// Path of the pack's zip in the type folder, for example
							// <folder>pack1.zip.
							String strickerfullfilename = stricker_show_filepath + sys_name + ".zip";
							File strickerRelations_file = new File(strickerfullfilename);
							if (!strickerRelations_file.exists())
							{
								strickerRelations_file.delete();
							}

							// replaceFirst takes a regular expression, where "." matches any
							// character; ".../p.jpg" becomes ".../p.zip" after the third call.
							oper_zipfile_url_s = image_url.replaceFirst(".png", ".zip");
							oper_zipfile_url_s = oper_zipfile_url_s.replaceFirst(".gif", ".zip");
							oper_zipfile_url_s = oper_zipfile_url_s.replaceFirst(".jpg", ".zip");
							Log.d(THIS_FILE, "download DownFileListImage image_url :" + image_url + " FileListUrlzip:" + oper_zipfile_url_s);

							// A null result is treated as a failed download; otherwise the
							// returned name is joined to the folder to form the zip path.
							String OPERATOR_ZIP_NAME_s = HttpDownLoad.GetHttp_Strickerimage_String(oper_zipfile_url_s, stricker_show_filepath,
									dest_filename);
							if (OPERATOR_ZIP_NAME_s != null)
							{
								String zipFilename = stricker_show_filepath + OPERATOR_ZIP_NAME_s;
								// The bundle unpacks into a subfolder named after sys_name, for
								// example <folder>pack1/.
								String unzipLocation = stricker_show_filepath + sys_name + "/";
								Log.d(THIS_FILE, "download DownFileListImage zipFilename :" + zipFilename + " unzipLocation:" + unzipLocation);
								Decompress d = new Decompress(zipFilename, unzipLocation);
								d.UnZip3(zipFilename, unzipLocation);

								Log.d(THIS_FILE, "download DownFileListImage unzip zipFilename********** :" + zipFilename + " unzipLocation:"
										+ unzipLocation);
								// Message 2 makes mHandler open the details screen with the intent
								// built above.
								SendHandlerMsg(2);
							}
							else
							{
								SendHandlerMsg(3);
							}
						}
					};
					Thread machinList_thread = new Thread(Get_stricker_details_thread);
					machinList_thread.start();
				}
			});
			return convertView;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there even when workers call
	 * SendHandlerMsg; it is the only place that toggles the indicator and have_downing.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The layout's indicator is looked up on each message; the field of the same name is
			// not used here.
			LinearLayout loading_indicator = (LinearLayout) findViewById(R.id.loading_indicator);
			switch (msg.what)
			{
			case 1:// 显示进度条
				Log.d(THIS_FILE, "handleMessage msgid:" + msg.what);
				have_downing = true;
				loading_indicator.setVisibility(View.VISIBLE);
				break;
			// The details screen opens only if message 1 was handled first, so a stray success
			// message does nothing.
			case 2:// 文件下载成功关闭进度条
				Log.d(THIS_FILE, "handleMessage msgid:" + msg.what);
				if (have_downing)// 关闭有显示进度条
				{
					have_downing = false;
					loading_indicator.setVisibility(View.GONE);
					startActivityForResult(intent, 100);
				}
				break;
			case 3:// 文件下载失败关闭进度条
				Log.d(THIS_FILE, "handleMessage msgid:" + msg.what);
				if (have_downing)// 关闭有显示进度条
				{
					have_downing = false;
					loading_indicator.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Undoes onCreate: unregisters the receiver registered there, closes the screen's table
	 * adapter if open, dismisses the hidden dialog and clears the download flag.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(stricker_animation_Receiver);

		if (database1 != null && database1.isOpen())
		{
			database1.close();
		}

		if (uploadphonebookDialog != null)
		{
			uploadphonebookDialog.dismiss();
		}

		have_downing = false;
	}

	/**
	 * Order matters: the receiver is registered before the adapter exists, the list is loaded
	 * before the adapter is built, and stricker_show_filepath is set before the catalogue worker
	 * starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stricker_show);
		LinearLayout loading_indicator = (LinearLayout) findViewById(R.id.loading_indicator);
		loading_indicator.setVisibility(View.GONE);

		sticker_filepath = Environment.getExternalStorageDirectory().toString() + "/Sunlineimage/.stricker/";
		animation_filepath = Environment.getExternalStorageDirectory().toString() + "/Sunlineimage/.animation/";

		// Same action string the catalogue worker broadcasts after storing new entries.
		registerReceiver(stricker_animation_Receiver, new IntentFilter("com.Valbetor.service.STRICKER_ANIMATION"));

		// Method for getting the default language from locale info
		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();

		// Locales map as zh_HK or zh_TW to "ZHT", zh_CN to "ZHS", and any other locale stays
		// "ENG"; for example zh_TW gives "ZHT" while zh_SG stays "ENG".
		system_use_lan = "ENG";// 默認英語

		// 中文
		if (language != null && language.equalsIgnoreCase("zh"))// 是中文
		{
			if (country != null && country.equalsIgnoreCase("HK"))// 不同的國家不同的字體繁體-->簡體
			{
				system_use_lan = "ZHT";
			}

			if (country != null && country.equalsIgnoreCase("TW"))// 不同的國家不同的字體繁體-->簡體
			{
				system_use_lan = "ZHT";
			}

			if (country != null && country.equalsIgnoreCase("CN"))// 不同的國家不同的字體繁體-->簡體
			{
				system_use_lan = "ZHS";
			}
		}

		// Read before initDatas, which queries the table by this type.
		strickertype = getIntent().getStringExtra("strickertype");
		initDatas();// 初始化

		prefsWrapper = new PreferencesWrapper(stricker_show.this);

		// Created and hidden at once; onDestroy dismisses it.
		uploadphonebookDialog = ProgressDialog.show(stricker_show.this, "", "wait.....", true, true);
		uploadphonebookDialog.hide();

		// Built over the list initDatas just filled; the from/to arrays have no effect because
		// getView does not call super.
		adapter = new classStrickerSimpleAdapter(stricker_show.this, Stricker_list, R.layout.stricker_show_item, new String[]
		{ "serial_num", "level" }, new int[]
		{ R.id.line1, R.id.entiere_line });

		Log.d(THIS_FILE, "onCreate  StrickerBody:" + strickertype);

		TextView textView_operate = (TextView) findViewById(R.id.textView_operate);

		if (strickertype != null && strickertype.equalsIgnoreCase("stricker"))// 切換稻圖像顯示
		{
			stricker_show_filepath = sticker_filepath;
			textView_operate.setText(R.string.stricker_play);
		}
		if (strickertype != null && strickertype.equalsIgnoreCase("animation"))// 切換稻圖像顯示
		{
			stricker_show_filepath = animation_filepath;
			textView_operate.setText(R.string.animation_play);
		}
		// Catalogue URL is the string resource followed by the type and ".xml", for example
		// <resource>animation.xml.
		Get_Stricker_Animation_Xml(getString(R.string.stricker_animation_xmlurl) + strickertype + ".xml", strickertype);

		long system_time = System.currentTimeMillis();
		// At most one full-download broadcast per 600000 ms (ten minutes), measured against the
		// timestamp held in SipHome.downallsticker and shared by all instances.
		if (system_time - SipHome.downallsticker > (1000 * 60 * 10))
		{
			SipHome.downallsticker = system_time;
			Intent i = new Intent("com.Valbetor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
			i.putExtra("type", "stricker&animation");// 下載所有的animantion
			this.sendBroadcast(i);
		}

		// The adapter is attached last, after the list and the worker are set up.
		stricker_number_listview = (ListView) findViewById(R.id.stricker_number_listview);
		stricker_number_listview.setAdapter(adapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Rebuilds Stricker_list from the rows of the current type, keeping only the first row for
	 * each sys_name. It runs on the main thread from onCreate and from the receiver.
	 */
	private void initDatas()
	{
		// Clearing rather than replacing keeps the list object the adapter already holds.
		if (Stricker_list == null)
		{
			Stricker_list = new ArrayList<HashMap<String, Object>>();
		}
		else
		{
			Stricker_list.clear();
		}
		// Records each sys_name already added; for rows with sys_name a, a, b only the first a and
		// b are listed.
		HashMap<String, String> OPERATOR_map = new HashMap<String, String>();
		OPERATOR_map.clear();

		// The adapter is reused across calls and opened only when closed.
		if (database1 == null)
		{
			database1 = new DBAdapter(stricker_show.this);
		}

		try
		{
			if (!database1.isOpen())
			{
				database1.open();
			}
			// A null cursor leaves the list empty.
			Cursor c = database1.GetStrickerByType(strickertype);
			if (c != null)
			{

				// Every path through the loop advances the cursor once, so getCount iterations
				// visit each row exactly once.
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++)// 查找所有符合条件的表,动态就是多
				{
					// Columns are read by fixed index: 1 serial number, 2 sys_name, 3 to 10 names,
					// descriptions, price and image URL, 11 icon blob, 12 isbuy, 13 type, 18
					// expiry date.
					String serial_num = c.getString(1);
					String sys_name = c.getString(2);
					String mapkey = (String) OPERATOR_map.get(sys_name);
					if (mapkey != null)
					{
						c.moveToNext();// 検索結果セットの次の行に移動
						continue;// 存在就不添加直接到下一次
					}
					else
					{
						OPERATOR_map.put(sys_name, serial_num);
					}

					String name = c.getString(3);
					String c_name = c.getString(4);
					String name_s = c.getString(5);
					String desc = c.getString(6);
					String c_desc = c.getString(7);
					String c_desc_s = c.getString(8);
					String price = c.getString(9);
					String com = c.getString(10);
					String isbuy = c.getString(12);
					String strickertype = c.getString(13);
					byte[] b = c.getBlob(11);
					String expire_date = c.getString(18);

					byte[] linespace = c.getBlob(14);
					byte[] strickrtitem_1 = c.getBlob(15);
					byte[] strickrtitem_2 = c.getBlob(16);
					byte[] strickrtitem_3 = c.getBlob(17);

					// A row without an icon blob gets a null photo.
					Bitmap bitmap_1 = null;
					if (b != null)
					{
						bitmap_1 = BitmapFactory.decodeByteArray(b, 0, b.length);
					}

					try
					{
						// Map keys here are the ones getView and the click handler read back.
						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("expire_date", expire_date);
						map.put("serial_num", serial_num);
						map.put("sys_name", sys_name);
						map.put("name", name);
						map.put("c_name", c_name);
						map.put("c_name_s", name_s);
						map.put("desc", desc);
						map.put("c_desc", c_desc);
						map.put("c_desc_s", c_desc_s);

						map.put("price", price);
						map.put("image_url", com);
						map.put("isbuy", isbuy);
						map.put("strickertype", strickertype);
						map.put("photo", bitmap_1);

						if (isbuy != null && isbuy.equalsIgnoreCase("1"))
						{
							Stricker_list.add(map);
						}
						else
						{
							Stricker_list.add(map);
						}
					}
					catch (SQLException e)
					{
						// On a database error the adapter is dropped and the list keeps only the
						// rows added so far.
						database1 = null;
						return;
					}

					// 検索結果セットの次の行に移動
					c.moveToNext();
				}

				// リソースの開放
				c.close();
			}

		}

		catch (SQLException e1)
		{
			// Same rule for errors outside the row loop: the list stays as filled so far and the
			// next call reopens the database.
			database1 = null;
			return;
		}

		Log.d(THIS_FILE, "initDatas  Stricker_list:" + Stricker_list);
	}
	
	/**
	 * Encodes the bitmap as PNG; the quality argument of 100 does not affect PNG, which is
	 * lossless.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();

	}

	/**
	 * True only when the whole string is one or more ASCII digits: "123" is true, "12a" and "" are
	 * false.
	 */
	private boolean isDigit(String strNum)
	{
		Pattern pattern = Pattern.compile("[0-9]{1,}");

		Matcher matcher = pattern.matcher(strNum);
		return matcher.matches();
	}

	/**
	 * Parses the catalogue XML into a map from serial_num to that sticker's attributes. It returns
	 * null only for null input.
	 */
	public HashMap<String, Object> readStrickerAnimation(StringBuffer readstring)
	{
		if (readstring == null)// 字串為空
		{
			return null;
		}

		HashMap<String, Object> maphttp = new HashMap<String, Object>();
		maphttp.clear();

		// The text is turned back into bytes so the pull parser can read it as a stream declared
		// as UTF-8.
		InputStream is_ = new ByteArrayInputStream(readstring.toString().getBytes());
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try
		{
			parser.setInput(is_, "UTF-8"); // 设置输入流 并指明编码方式

			int eventType = parser.getEventType();

			// Walks every event; only start tags named "sticker" (any case) produce entries.
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("sticker"))
					{
						HashMap<String, String> map = new HashMap<String, String>();
						String serial_num = parser.getAttributeValue(null, "serial_num");
						String sys_name = parser.getAttributeValue(null, "sys_name");
						String name = parser.getAttributeValue(null, "name");
						String c_name = parser.getAttributeValue(null, "c_name");
						String desc = parser.getAttributeValue(null, "desc");
						String c_desc = parser.getAttributeValue(null, "c_desc");
						String price = parser.getAttributeValue(null, "price");
						String image_url = parser.getAttributeValue(null, "image_url");

						map.put("serial_num", serial_num);
						map.put("sys_name", sys_name);
						map.put("name", name);
						map.put("c_name", c_name);
						map.put("desc", desc);
						map.put("c_desc", c_desc);
						map.put("price", price);
						map.put("image_url", image_url);

						// Entries are keyed by serial_num, so a later sticker with the same serial
						// number replaces an earlier one.
						maphttp.put(serial_num, map);
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("stickers"))
					{

					}
					break;
				}
				eventType = parser.next();
			}
			is_.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A parse error is printed and the entries read before it are still returned.
		return maphttp;
	}

	/**
	 * Fetches the catalogue of one type (called from onCreate) and stores the packs not yet in
	 * the table. Returns without starting a thread when the URL is empty or the type is null.
	 * Network failures end the worker quietly.
	 */
	private void Get_Stricker_Animation_Xml(String strickeranimation, final String strickertype)
	{
		Log.d(THIS_FILE, "Get_Stricker_Animation_Xml  strickeranimation:" + strickeranimation);

		if (strickeranimation == null || strickeranimation.length() == 0)// 字串為空
		{
			return;
		}

		if (strickertype == null)// 字串為空
		{
			return;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("strickeranimation", strickeranimation);
		map.put("strickertype", strickertype);
		httptumblRunnable Get_Stricker_Animation_thread = new httptumblRunnable(map)
		{
			public void run()
			{
				// Becomes true once any entry's icon is stored; it decides whether the reload
				// broadcast is sent.
				boolean ret_image = false;
				StringBuffer StrickerAnimation_Buffer = null;
				HashMap<String, Object> StrickerAnimation_map = null;

				String stricker_animation_get = "";

				final String strickeranimation = (String) httpmap.get("strickeranimation");
				final String strickertype_show = (String) httpmap.get("strickertype");
				// The worker's own adapter, which hides the screen's: onDestroy closing that one, or
				// initDatas dropping it, does not reach this thread. It is closed when the loop ends.
				DBAdapter database1 = null;

				Log.d(THIS_FILE, " strickeranimation :" + strickeranimation);

				try
				{
					// Any protocol or I/O failure leaves the result null and the worker ends
					// without touching the table.
					stricker_animation_get = HttpDownLoad.GetHttp_proxy_String(strickeranimation);
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
					stricker_animation_get = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					stricker_animation_get = null;
				}

				if (stricker_animation_get != null)// 获取到了数据
				{
					StrickerAnimation_Buffer = new StringBuffer(stricker_animation_get);

					String serial_num = "";
					String sys_name = "";
					String image_url = "";
					String c_name = "";
					String c_desc = "";

					StrickerAnimation_map = readStrickerAnimation(StrickerAnimation_Buffer);
					Log.d(THIS_FILE, " map :" + StrickerAnimation_map);

					// Iteration order follows the HashMap, not the order of the catalogue.
					Set<String> kes = StrickerAnimation_map.keySet(); // 取得所有的键
					for (String key : kes)
					{
						Log.d(THIS_FILE, key + "=" + StrickerAnimation_map.get(key));

						// Values are the string maps built by readStrickerAnimation; photo, type
						// and the copied fields are added to them below.
						HashMap<String, Object> tempmap = (HashMap<String, Object>) StrickerAnimation_map.get(key);
						if (tempmap == null)
						{
							continue;
						}

						// Opened here on the worker thread for the first entry; if that fails the
						// worker stops.
						if (database1 == null)
						{
							database1 = new DBAdapter(stricker_show.this);
							try
							{
								database1.open();
							}
							catch (SQLException e1)
							{
								database1 = null;
								return;
							}
						}

						serial_num = (String) tempmap.get("serial_num");
						sys_name = (String) tempmap.get("sys_name");
						image_url = (String) tempmap.get("image_url");
						c_name = (String) tempmap.get("c_name");
						c_desc = (String) tempmap.get("c_desc");

						// Fields the catalogue does not carry are filled: the type of this screen,
						// c_name and c_desc copied into their _s keys, and isbuy "N".
						tempmap.put("strickertype", strickertype_show);
						tempmap.put("c_name_s", c_name);
						tempmap.put("c_desc_s", c_desc);
						tempmap.put("isbuy", "N");// 未購買

						// An entry without a price is not stored, since the list and the details
						// screen read the price as a number.
						if (tempmap.get("price") == null)
						{
							continue;// 繼續下一個回圈
						}

						Cursor c = null;
						// Looks up an existing row with this serial number and sys_name.
						c = database1.GetStrickerByNameAndID(serial_num, sys_name);

						Log.d(THIS_FILE, "serial_num:" + serial_num + " sys_name:" + sys_name + " c:" + c);

						// Entries lacking either key are skipped.
						if (serial_num == null || serial_num.length() == 0 || sys_name == null || sys_name.length() == 0)
						{
							continue;// 繼續下一個回圈
						}

						if (c == null)
						{
							continue;// 繼續下一個回圈
						}

						// A pack already in the table is skipped, so repeated catalogue fetches
						// insert only new packs.
						if (c.getCount() > 0)// 已存在相同的物件不下載
						{
							c.close();
							continue;// 繼續下一個回圈
						}

						c.close();

						// The sys_name must resolve inside the type folder before any file is
						// written for it.
						if (!isInsideFolder(stricker_show_filepath, sys_name))
						{
							continue;// 繼續下一個回圈
						}

						// 下面进行图标的下载

						String image_file_name = HttpDownLoad.GetHttp_Strickerimage_String(image_url, stricker_show_filepath, "test-ja");
						// The icon is downloaded into the type folder; a failed download or an
						// undecodable file skips the entry without storing it.
						if (image_file_name == null)
						{
							continue;
						}

						final Bitmap image_bitmap = BitmapFactory.decodeFile(stricker_show_filepath + image_file_name);
						if (image_bitmap == null)
						{
							continue;
						}

						// The bitmap is already in memory, so the downloaded file is removed and
						// the icon is kept only as the table blob.
						deletethumbbitmap(stricker_show_filepath + image_file_name);// 刪除下載的縮略圖

						tempmap.put("photo", image_bitmap);
						ret_image = true;

						// The stored map's keys match those initDatas reads back.
						database1.InsertStricker(tempmap);

						// 下面进行文件列表的下载 （多个图片）
						DownFileListImage(tempmap);
					}
					// Closes the worker's adapter once all entries are handled; it stays null when
					// no entry reached the open step.
					if (database1 != null)
					{
						database1.close();
					}

					// The list is reloaded only if at least one new icon was stored. The broadcast
					// then reaches stricker_animation_Receiver, which reloads the list on the main
					// thread and refreshes the adapter.
					if (ret_image == true)// 下載完成後更新
					{
						Intent i = new Intent("com.Valbetor.service.STRICKER_ANIMATION");
						stricker_show.this.sendBroadcast(i);
					}
				}
			}
		};
		Thread Get_PostGPS_thread = new Thread(Get_Stricker_Animation_thread);
		Get_PostGPS_thread.start();
	}

	/**
	 * Downloads and unpacks one pack's zip bundle on its own thread; called by the catalogue
	 * worker after each insert.
	 */
	private void DownFileListImage(HashMap<String, Object> StrickerBody)
	{
		Log.d(THIS_FILE, "Mutli_icon_download  StrickerBody:" + StrickerBody);

		// A null or empty map starts no thread.
		if (StrickerBody == null || StrickerBody.size() == 0)// 字串為空
		{
			return;
		}

		// The worker reads a copy, so later changes to the caller's map do not reach it.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(StrickerBody);
		httptumblRunnable Get_DownFileListImage = new httptumblRunnable(map)
		{
			public void run()
			{
				String dest_filename = "test-ja";

				final String image_url = (String) httpmap.get("image_url");
				// Read from the activity field at run time, so it depends on onCreate having set
				// the folder for this type.
				final String stricker_show_filepath = stricker_show.this.stricker_show_filepath;
				final String sys_name = (String) httpmap.get("sys_name");
				final String OperatorCode = (String) httpmap.get("OperatorCode");
				// The same containment check as the tap path; a failing name stops before any
				// download.
				if (!isInsideFolder(stricker_show_filepath, sys_name))
				{
					return;
				}
				String oper_zipfile_url = image_url.replaceFirst(".png", ".zip").replaceFirst(".gif", ".zip");

				Log.d(THIS_FILE, "download DownFileListImage image_url :" + image_url + " FileListUrl:" + oper_zipfile_url);

				// A null result means no zip was fetched, and nothing else is done.
				String OPERATOR_ZIP_NAME = HttpDownLoad.GetHttp_Strickerimage_String(oper_zipfile_url, stricker_show_filepath, dest_filename);
				if (OPERATOR_ZIP_NAME != null)
				{
					String zipFilename = stricker_show_filepath + OPERATOR_ZIP_NAME;
					// The bundle unpacks into <folder><sys_name>/, the same place the tap path
					// uses.
					String unzipLocation = stricker_show_filepath + sys_name + "/";
					Log.d(THIS_FILE, "download DownFileListImage zipFilename :" + zipFilename + " unzipLocation:" + unzipLocation);
					Decompress d = new Decompress(zipFilename, unzipLocation);
					try
					{
						d.unzip1(zipFilename, unzipLocation);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					// After unpacking, the "__MACOSX/" folder inside the unzip location and the
					// zip itself are deleted if present.
					String MACOSX_dir = unzipLocation + "__MACOSX/";
					File MACOSX_file = new File(MACOSX_dir);
					if (MACOSX_file.exists())
					{
						MACOSX_file.delete();
					}

					File zip_file = new File(zipFilename);
					if (zip_file.exists())
					{
						zip_file.delete();
					}
				}
			}
		};
		Thread Get_DownFileListImage_thread = new Thread(Get_DownFileListImage);
		Get_DownFileListImage_thread.start();
	}

	/**
	 * Base for the background workers: each receives its own copy of the caller's map in httpmap,
	 * and as an inner class it can still reach the activity's fields and methods.
	 */
	public abstract class httptumblRunnable implements Runnable
	{
		public HashMap<String, Object> httpmap = null;

		public httptumblRunnable(HashMap<String, Object> map)
		{
			// A null map gives an empty httpmap instead of null.
			httpmap = new HashMap<String, Object>();
			if (map != null)
			{
				httpmap.putAll(map);
			}
		}
	}

	/**
	 * Checks that base + name resolves to something strictly below base.
	 */
	private boolean isInsideFolder(String base, String name)
	{
		// A null base, null name or empty name is rejected.
		if (base == null || name == null || name.length() == 0)
		{
			return false;
		}
		try
		{
			// Canonical paths resolve ".." and symbolic links, so base
			// "/sdcard/Sunlineimage/.stricker/" with "../x" gives ".../Sunlineimage/x" and fails.
			File baseDir = new File(base).getCanonicalFile();
			File target = new File(base + name).getCanonicalFile();
			// The canonical base has no trailing slash, so a separator is appended: "pack1"
			// passes, while "." resolves to the base itself and fails.
			return target.getPath().startsWith(baseDir.getPath() + File.separator);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * Removes a downloaded icon file if it exists; null does nothing.
	 */
	private void deletethumbbitmap(String strfilename)
	{
		if (strfilename == null)
		{
			return;
		}

		File file = new File(strfilename);
		if (file.exists())
		{
			file.delete();
		}
	}

	/**
	 * Callable from any thread; the message reaches mHandler on the main thread with what set to 1
	 * (start), 2 (success) or 3 (failure).
	 */
	public void SendHandlerMsg(int msgid)
	{
		Log.d(THIS_FILE, "SendHandlerMsg msgid:" + msgid);
		Message msg = new Message();
		msg.what = msgid;
		stricker_show.this.mHandler.sendMessage(msg);
	}

	/**
	 * Handles the return from the details screen launched by mHandler with request code 100.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1001 from that screen is passed on, as result 9001 to this screen's
		// caller.
		if (requestCode == 100 && resultCode == 1001)
		{
			Intent sIntent = getIntent();
			// The launching intent is returned with this screen's type so the caller can tell
			// which list it came from.
			sIntent.putExtra("strickertype", strickertype);
			setResult(9001, sIntent);
		}
	}
}
