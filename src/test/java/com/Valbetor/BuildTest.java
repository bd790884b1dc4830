package com.Valbetor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import com.Valbetor.ui.showtext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void resourcesReachTheApp() {
        Activity a = Robolectric.buildActivity(showtext.class).setup().get();
        assertEquals("Valbetor", a.getString(R.string.app_name1));
    }
}
