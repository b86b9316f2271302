/*
 * Supplies the ListView and answers the base class's questions. isReadyForPullStart and
 * isReadyForPullEnd check that the list shows its first or last row flush with its padding.
 * showIndicator resizes the header or footer row to the pull distance. Each indicator row holds a
 * column with a bold status text and an optional label, which setLastUpdatedLabel sets on both
 * rows.
 */
package com.fenrarel.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled. The indicators are the list's first row (a header view,
 * so list positions start at 1) and its last row (a footer view); both are zero high until pulled.
 */
public class PullToRefreshView extends PullToRefreshBase<ListView> {

	/**
	 * Assigned from createRefreshableView during the base constructor. Having no initializer keeps
	 * them from being reset to null afterward.
	 */
	private LinearLayout header, footer;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		// The header and footer count as list positions. With n data rows the list has n + 2
		// positions, and the data sits at 1 to n.
		header = indicatorRow(context);
		footer = indicatorRow(context);
		// not selectable, so the rows are never clicked
		list.addHeaderView(header, null, false);
		list.addFooterView(footer, null, false);
		return list;
	}

	private LinearLayout indicatorRow(Context context) {
		// the row wraps its content, which is gone (so the row is 0 high) until pulled
		LinearLayout row = new LinearLayout(context);
		// Bottom gravity keeps the content at the row's lower edge as the row grows.
		row.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		row.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		// 8 dp of bottom padding, converted to pixels with the screen density.
		content.setPadding(0, 0, 0, (int) (8 * getResources().getDisplayMetrics().density));
		content.setVisibility(View.GONE);
		TextView text = new TextView(context);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		content.addView(text);
		TextView label = new TextView(context);
		label.setVisibility(View.GONE);
		content.addView(label);
		row.addView(content);
		return row;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		for (LinearLayout row : new LinearLayout[] { header, footer }) {
			// Child 1 of the content column is the label added second in indicatorRow. A null
			// label hides it on both rows.
			TextView tv = (TextView) ((LinearLayout) row.getChildAt(0)).getChildAt(1);
			tv.setText(label);
			tv.setVisibility(label == null ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		View first = list.getChildAt(0);
		// An empty list, with no child, counts as at both edges. Otherwise the first visible
		// position must be the header at 0, with its top not above the top padding.
		return first == null || (list.getFirstVisiblePosition() == 0
				&& first.getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		View last = list.getChildAt(list.getChildCount() - 1);
		// Position getCount() - 1 is the footer, so the list must be scrolled to its very end,
		// with the footer's bottom inside the bottom padding.
		return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	@Override
	protected void showIndicator(boolean start, int height, String text) {
		LinearLayout row = start ? header : footer;
		LinearLayout content = (LinearLayout) row.getChildAt(0);
		((TextView) content.getChildAt(0)).setText(text);
		// Height 0 makes the content gone, so the row measures 0 high.
		content.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		// ListView measures a row of height 0 as wrap_content
		row.getLayoutParams().height = height;
		row.requestLayout();
		ListView list = getRefreshableView();
		// Only the footer needs scrolling, because it grows below the last row. Example: with 5
		// data rows getCount() is 7, and position 5 is the last data row.
		if (!start && height > 0)
			// show the last list row and the growing footer below it at the bottom (the
			// footer itself is not selectable, so it cannot be the selection)
			list.setSelection(list.getCount() - 2);
	}
}
