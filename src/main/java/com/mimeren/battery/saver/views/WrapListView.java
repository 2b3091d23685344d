/*
 * A ListView that measures itself as tall as all its rows, for placement inside a scrolling
 * parent.
 */
package com.mimeren.battery.saver.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapListView extends ListView {

    public WrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list neither saves nor restores its own instance state.
        setSaveEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the list grow to show all of its items instead of scrolling
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1,
                MeasureSpec.AT_MOST);
        // Shifting right keeps the size clear of the two mode bits that a MeasureSpec packs above
        // it.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestLayout();
        }
    }
}
