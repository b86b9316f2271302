/*
 * Intercepts vertical drags over a child view and turns them into refresh gestures. On ACTION_DOWN
 * it records the start Y. Once a move passes the touch slop in an allowed direction while the
 * subclass reports the view at that edge, it takes the gesture and grows the indicator at half the
 * finger's travel. Released past the threshold, it enters the refreshing state and calls the
 * listener. That state blocks new pulls until onRefreshComplete.
 */
package com.fenrarel.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a refreshable view and turns a drag past its start (down at the top) or its end (up at
 * the bottom) into a refresh. The subclass says when its view is at an edge and shows the
 * indicator; this class follows the finger and calls the listener when a far enough pull is let
 * go.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * Says which edges may start a pull. start() is true for every mode except PULL_FROM_END, and
	 * end() for every mode except PULL_FROM_START, so BOTH allows either.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean start() {
			return this != PULL_FROM_END;
		}

		boolean end() {
			return this != PULL_FROM_START;
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	static final String PULL_DOWN = "Pull down to refresh...";
	static final String PULL_UP = "Pull up to refresh...";
	static final String RELEASE = "Release to refresh...";
	static final String REFRESHING = "Refreshing...";

	private T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener listener;
	/**
	 * touchSlop is the platform's drag distance before a move counts as a gesture. distance is the
	 * current indicator height in pixels.
	 */
	private int touchSlop, threshold, distance;
	private float downY;
	/**
	 * pulling means this gesture belongs to this view. fromStart means it began toward the start
	 * edge. refreshing means a refresh is running and no new pull is taken.
	 */
	private boolean pulling, fromStart, refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// the pull, at half the finger's travel, must reach 60dp
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		// Built inside the constructor, so fields a subclass assigns in createRefreshableView are
		// set during super(). A field initializer in the subclass would run afterward and
		// overwrite them.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows the start or end indicator at the given height (0 hides it) with the text. */
	protected abstract void showIndicator(boolean start, int height, String text);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Hides whichever indicator the last pull used. Unless the listener's owner calls this when
	 * its work ends, refreshing stays true and no pull is taken again.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		showIndicator(fromStart, 0, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			// Every new touch clears pulling, so a cut-off earlier gesture cannot carry over.
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling
				&& !refreshing) {
			float dy = ev.getY() - downY;
			// dy is positive for a downward drag. Example: with a touch slop of 16 px, a move to
			// 20 px below the down point, with the list at its top, starts a pull from the start.
			if ((dy > touchSlop && mode.start() && isReadyForPullStart())
					|| (dy < -touchSlop && mode.end() && isReadyForPullEnd())) {
				pulling = true;
				fromStart = dy > 0;
				distance = 0;
			}
		}
		// Returning true takes the gesture from the child: the child gets ACTION_CANCEL, and later
		// events go to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached directly when the list takes no part in the gesture
		boolean down = ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		// Runs the same start test as interception. Returning true for ACTION_DOWN keeps the rest
		// of the gesture coming here.
		if (!pulling && !onInterceptTouchEvent(ev))
			return down;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// Dragging back past the down point, against the pull's direction, gives 0 and hides
			// the indicator. Example: at density 2 the threshold is 120 px, and a finger 300 px
			// below the down point gives 150, shown with the release text.
			distance = (fromStart == (dy > 0)) ? (int) Math.abs(dy) / 2 : 0;
			showIndicator(fromStart, distance, distance >= threshold ? RELEASE
					: fromStart ? PULL_DOWN : PULL_UP);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// A cancelled gesture never refreshes, even past the threshold. A refresh holds the
			// indicator at exactly the threshold height.
			if (distance >= threshold && listener != null
					&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refreshing = true;
				showIndicator(fromStart, threshold, REFRESHING);
				listener.onRefresh();
			} else {
				showIndicator(fromStart, 0, null);
			}
			break;
		}
		return true;
	}
}
