/*
 * Turns the IVR map into two parallel lists and returns the code of the tapped language. The rows
 * follow the map's iteration order, which is not sorted.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks the language of the voice (IVR) verification call: extra ivrlan maps IVR code to its
 * description; a tap returns result 1009 with selectlan = the code.
 */
public class CallIVR extends Activity {
	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, Object> ivr = (HashMap<String, Object>) getIntent().getSerializableExtra("ivrlan");
		final ArrayList<String> codes = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		// Without the extra the list is empty, so nothing can be picked and only back leaves the
		// screen.
		if (ivr != null) {
			// Codes and names are filled in the same pass, so one row position indexes both lists.
			for (Map.Entry<String, Object> e : ivr.entrySet()) {
				codes.add(e.getKey());
				names.add(String.valueOf(e.getValue()));
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(1009, new Intent().putExtra("selectlan", codes.get(position)));
				finish();
			}
		});
		setContentView(list);
	}
}
