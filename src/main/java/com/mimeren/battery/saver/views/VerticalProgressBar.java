/*
 * Draws a drawable filled from the bottom up in proportion to progress out of 100, by clipping the
 * canvas rather than resizing the drawable.
 */
package com.mimeren.battery.saver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class VerticalProgressBar extends View {

    private int mMaxProgress = 100;

    private int mCurrentProgress;

    private Drawable mProgressDrawable;

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The save and restore pair keeps the clip from affecting later drawing.
        canvas.save();

        // Only the bottom part proportional to the progress is drawn
        int topBound = getHeight() - getHeight() * mCurrentProgress / mMaxProgress;
        // For example, height 200 and progress 30 give 200 - 60 = 140, so the bottom 60 pixels
        // show.
        canvas.clipRect(0, topBound, getWidth(), getHeight());

        // The drawable always spans the whole view, so the clip reveals part of a fixed image.
        mProgressDrawable.setBounds(0, 0, getWidth(), getHeight());

        mProgressDrawable.draw(canvas);

        canvas.restore();
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        mProgressDrawable = progressDrawable;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values above 100 are clamped.
        if (progress > mMaxProgress) {
            mCurrentProgress = mMaxProgress;
        } else {
            mCurrentProgress = progress;
        }
        invalidate();
    }
}
