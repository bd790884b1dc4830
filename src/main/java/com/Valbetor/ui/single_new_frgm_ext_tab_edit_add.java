/*
 * Fills the form from the map passed in, lets the user pick and crop a picture, and on save writes
 * the form values back into the same map and returns it. The picture takes two activity results in
 * order: the gallery pick (request 12) launches the cropper, and the cropper's result (request
 * 10001) sets FilePath only for a file that decodes. onCreate reads g_map and onClick writes into
 * it, so keys the screen does not edit, such as operationtype, pass back unchanged.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.Valbetor.R;
import com.Valbetor.simplecropimage.CropImage;
import com.dhc.gallery.GalleryHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Edits one phone row of a department (Bundle Serializable "map", operationtype "update") or a new
 * one (operationtype "add", with DeptName and position). Save returns the map with PhoneNo,
 * PhoneName, PhoneAlias, PhoneExt, ShowFlag ("Y" shows the number), NewPic and FilePath (a cropped
 * picture, if one was chosen): result 100 for an update, 101 for an add.
 */
public class single_new_frgm_ext_tab_edit_add extends Activity implements View.OnClickListener {
	public static final String THIS_FILE = "single_new_frgm_ext_tab_edit_add";
	/**
	 * Never null after onCreate, because an empty map is used when no extras or no "map" entry
	 * arrive.
	 */
	public HashMap<String, Object> g_map;
	public boolean isadd;
	/**
	 * Stays empty until a crop succeeds, and decides whether NewPic is "Y" or "N" at save.
	 */
	public String FilePath = "";
	private EditText phoneno, phonename, phonealias, phoneext;
	private CheckBox showflag;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_new_frgm_ext_tab_edit_add);
		Bundle b = getIntent().getExtras();
		g_map = b == null ? null : (HashMap<String, Object>) b.getSerializable("map");
		if (g_map == null)
			g_map = new HashMap<String, Object>();
		// Only operationtype "add" counts as an add; any other value, including a missing one, is
		// treated as an update.
		isadd = "add".equals(g_map.get("operationtype"));
		phoneno = (EditText) findViewById(R.id.ext_phoneno);
		phonename = (EditText) findViewById(R.id.ext_phonename);
		phonealias = (EditText) findViewById(R.id.ext_phonealias);
		phoneext = (EditText) findViewById(R.id.ext_phoneext);
		showflag = (CheckBox) findViewById(R.id.ext_showflag);
		setTitle(isadd ? R.string.ext_add_phone : R.string.ext_edit_phone);
		phoneno.setText((String) g_map.get("PhoneNo"));
		// The number is editable only for a new row, so an update keeps the existing number.
		phoneno.setEnabled(isadd);
		phonename.setText((String) g_map.get("PhoneName"));
		phonealias.setText((String) g_map.get("PhoneAlias"));
		phoneext.setText((String) g_map.get("PhoneExt"));
		// Any ShowFlag other than "N", including a missing one, shows the box checked.
		showflag.setChecked(!"N".equals(g_map.get("ShowFlag")));
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.sendsave).setOnClickListener(this);
		findViewById(R.id.ext_pic).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.goback) {
			finish();
		} else if (id == R.id.ext_pic) {
			GalleryHelper.with(this).type(0).requestCode(12).singlePhoto().execute();
		} else if (id == R.id.sendsave) {
			String no = phoneno.getText().toString().trim();
			// An empty number makes save do nothing and keeps the screen open.
			if (no.length() == 0)
				return;
			g_map.put("PhoneNo", no);
			g_map.put("PhoneName", phonename.getText().toString().trim());
			g_map.put("PhoneAlias", phonealias.getText().toString().trim());
			g_map.put("PhoneExt", phoneext.getText().toString().trim());
			g_map.put("ShowFlag", showflag.isChecked() ? "Y" : "N");
			g_map.put("NewPic", FilePath.length() > 0 ? "Y" : "N");
			g_map.put("FilePath", FilePath);
			Bundle b = new Bundle();
			b.putSerializable("map", g_map);
			setResult(isadd ? 101 : 100, new Intent().putExtras(b));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or data-less result from either step is ignored, leaving any earlier picture
		// in place.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == 12) {
			ArrayList<String> photos = data.getStringArrayListExtra("PHOTOS");
			if (photos == null || photos.size() == 0)
				return;
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", photos.get(0));
			intent.putExtra("scale", true);
			// Equal aspect values of 1 and 1 ask the cropper for a square picture.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			startActivityForResult(intent, 10001);
		} else if (requestCode == 10001) {
			String path = data.getStringExtra("image-path");
			// A path that does not decode to a bitmap is ignored, so FilePath is set only to a
			// file that decoded here.
			if (path == null || BitmapFactory.decodeFile(path) == null)
				return;
			FilePath = path;
			((ImageView) findViewById(R.id.ext_pic)).setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}
}
