/*
 * Makes the grid take the full height of all its rows instead of the height a scrolling parent
 * offers.
 */
package com.solvemex.gamesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @ClassName: ImproveGridView(不滚动的网格)
 * A GridView that is as tall as all its rows, so that it can sit inside a scrolling page.
 */
public class ImproveGridView extends GridView {

	public ImproveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec this large never limits the rows; the shift by 2 keeps the size clear of
		// the two mode bits at the top of a MeasureSpec.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
