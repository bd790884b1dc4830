/*
 * Builds a RecentlyAdapter over two recent-contact rows and shows its GridView as the only page of
 * a ViewPager with RecentlyViewPagerAdapter. It idles the main looper so the views are laid out,
 * then reads the grid's children. A row whose datetime equals the homemain_online string must be
 * shown in blue with the friend_online face background. Any other row must be black with
 * friend_offline.
 */
package com.Valbetor.stickers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.Valbetor.R;
import com.Valbetor.utils.RecentlyAdapter;
import com.Valbetor.utils.RecentlyViewPagerAdapter;
import com.Valbetor.utils.Recentlyuser_body;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recent-contacts pager: one grid page of recent contacts, online ones marked. */
@RunWith(RobolectricTestRunner.class)
public class RecentContactsPagerTest {
	/**
	 * Sets only the two fields the adapter is checked on; datetime carries either a time or the
	 * online marker text.
	 */
	static Recentlyuser_body body(String name, String datetime) {
		Recentlyuser_body b = new Recentlyuser_body();
		b.faceName = name;
		b.datetime = datetime;
		return b;
	}

	@Test
	public void onlineContactsAreMarkedOnTheirPage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Ann's datetime is the localized online string itself, which is what marks her online;
		// Bob's is an ordinary timestamp.
		List<Recentlyuser_body> rows = Arrays.asList(body("Ann", a.getString(R.string.homemain_online)), body("Bob", "2024-01-02 10:00"));
		RecentlyAdapter adapter = new RecentlyAdapter(a, rows);
		GridView grid = new GridView(a);
		grid.setNumColumns(4);
		grid.setAdapter(adapter);
		List<View> pages = new ArrayList<View>();
		pages.add(grid);
		ViewPager pager = new ViewPager(a);
		a.setContentView(pager);
		pager.setAdapter(new RecentlyViewPagerAdapter(pages));
		// Runs pending tasks so the pager attaches its page and the grid creates its item views
		// before they are counted.
		ShadowLooper.idleMainLooper();

		assertEquals(grid, pager.getChildAt(0));
		assertEquals(2, grid.getChildCount());
		View ann = grid.getChildAt(0), bob = grid.getChildAt(1);
		assertEquals("Ann", ((TextView) ann.findViewById(R.id.username)).getText().toString());
		assertEquals(Color.BLUE, ((TextView) ann.findViewById(R.id.username)).getCurrentTextColor());
		assertEquals(R.drawable.friend_online, shadowOf(ann.findViewById(R.id.Lt_item_iv_face).getBackground()).getCreatedFromResId());
		assertEquals(Color.BLACK, ((TextView) bob.findViewById(R.id.username)).getCurrentTextColor());
		assertEquals(R.drawable.friend_offline, shadowOf(bob.findViewById(R.id.Lt_item_iv_face).getBackground()).getCreatedFromResId());
		float dp = a.getResources().getDisplayMetrics().density;
		// The expected height is 80 dp converted to pixels and rounded: at density 1.0 that is 80,
		// at 1.5 it is 120.
		assertEquals(Math.round(80 * dp), adapter.GetHeight());
	}
}
