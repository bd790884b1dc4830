/*
 * Shows each "name,code" entry of the country_codes array as a row.
 */
package com.Valbetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Valbetor.R;

/** Country picker: rows read "name (+code)"; a tap returns result 100 with countrycode and countryname. */
public class CountryCode_name extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// each entry is "name,code"
		final String[] countries = getResources().getStringArray(R.array.country_codes);
		String[] rows = new String[countries.length];
		for (int i = 0; i < countries.length; i++) {
			// For example, the entry "France,33" is shown as "France (+33)".
			String[] c = countries[i].split(",");
			rows[i] = c[0] + " (+" + c[1] + ")";
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped entry is split again because the adapter holds only the display text,
				// not the separate name and code.
				String[] c = countries[position].split(",");
				setResult(100, new Intent().putExtra("countryname", c[0]).putExtra("countrycode", c[1]));
				finish();
			}
		});
		setContentView(list);
	}
}
