/*
 * Lays out every row at once, measuring to full content height instead of scrolling inside its own
 * bounds.
 */
package com.Valbetor.tree_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class groupextensionlistView extends ListView {

    public groupextensionlistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public groupextensionlistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public groupextensionlistView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold its mode, so Integer.MAX_VALUE>>2 is the largest
        // size that fits; AT_MOST lets the list take its full height.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, View.MeasureSpec.AT_MOST));
    }
}
