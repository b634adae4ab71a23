/*
 * Keeps one child view per adapter item and lays them out side by side. It scrolls the whole row
 * with the view's own scroll offset instead of recycling children that are off screen. A data
 * change only sets mDataChanged and requests layout. The next onMeasure rebuilds the children, and
 * onLayout places them, works out mMaxX and applies any pending scrollToIndex. Every scroll passes
 * through scrollTo(int, int), which clamps to 0..mMaxX. Touches never reach the children: the
 * GestureDetector turns drags into scrollBy and taps into performItemClick.
 */
package org.com.horizontal_listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.evderia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list in one row that scrolls sideways (IndexFragment's page strip). Every item is a child,
 * laid out left to right with dividerWidth pixels between them, where android:divider is drawn.
 * A drag scrolls the row; a tap clicks the item under it through the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter = null;
	private Drawable mDivider = null;
	private int mDividerWidth = 0;
	private int mMaxX = 0;						//最大滚动位置
	private int mScrollToIndex = -1;			//下次布局时滚动到的项
	private boolean mDataChanged = false;
	private GestureDetector mGesture;

	/**
	 * Only marks the children stale and asks for layout; the rebuild waits for the next onMeasure,
	 * so several changes before one layout pass cost one rebuild.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		mDivider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		setFadingEdgeLength(a.getDimensionPixelSize(R.styleable.HorizontalListView_android_fadingEdgeLength,
				getHorizontalFadingEdgeLength()));
		// requiresFadingEdge="horizontal" is the flag 0x1000
		setHorizontalFadingEdgeEnabled((a.getInt(R.styleable.HorizontalListView_android_requiresFadingEdge, 0) & 0x1000) != 0);
		a.recycle();
		// Without this the view group skips its own draw(), where the fading edges are painted.
		setWillNotDraw(false);

		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current one, so dragging the finger left
				// gives a positive value and moves the content left. scrollBy goes through the
				// clamping scrollTo override.
				scrollBy((int) distanceX, 0);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The touch x is in view coordinates while child bounds are in content
				// coordinates, so the scroll offset is added; e.g. a tap at 50 with scrollX 110
				// tests x 160. A tap in a divider gap matches no child and clicks nothing. Child
				// index i is also the adapter position because fillChildren adds one child per
				// item, in order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first keeps the old adapter's later changes from rebuilding this row.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Called even for a null adapter, so the next measure removes every child.
		mDataObserver.onChanged();
	}

	/** The strip has no selected item. */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		scrollToIndex(position);
	}

	/** Scrolls the row to x pixels from its start, kept within the row. */
	public void scrollTo(int x) {
		// Drops a pending scrollToIndex so the next layout does not move the row away from x.
		mScrollToIndex = -1;
		scrollTo(x, 0);
	}

	/** Scrolls the row, once it is laid out, so that item index starts at its left edge (or the row ends at the right edge). */
	public void scrollToIndex(int index) {
		mScrollToIndex = index;
		requestLayout();
	}

	@Override
	public void scrollTo(int x, int y) {
		// y is ignored. mMaxX comes from the last layout, so before the first layout every x
		// clamps to 0.
		super.scrollTo(Math.max(0, Math.min(x, mMaxX)), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// the row takes every touch itself
		mGesture.onTouchEvent(ev);
		// Returning true without dispatching means children never see touches; item clicks come
		// only from onSingleTapUp.
		return true;
	}

	// (re)makes a child for every item, handing the old children back to the adapter to reuse
	private void fillChildren() {
		// Old child i is passed as the convert view for item i; old children beyond the new count
		// are dropped.
		mDataChanged = false;
		List<View> oldChildren = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldChildren.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = (mAdapter == null) ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < oldChildren.size() ? oldChildren.get(i) : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// Passing true as preventRequestLayout adds the child without asking for another
			// layout while measuring is under way.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is unspecified so each child takes the width it asks for and the row scrolls
			// over the surplus; height follows the parent's spec.
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Width fills what the parent's spec gives; height is the tallest child plus vertical
		// padding, resolved against the spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		// Example with no padding, three children 100 px wide and a 10 px divider: the lefts are
		// 0, 110 and 220, x ends at 330, contentWidth is 320, and a view 200 px wide gets mMaxX
		// 120.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mDividerWidth;
		}
		int contentWidth = (getChildCount() > 0) ? x - mDividerWidth + getPaddingRight() : 0;
		mMaxX = Math.max(0, contentWidth - getWidth());

		if (mScrollToIndex >= 0 && getChildCount() > 0) {
			View child = getChildAt(Math.min(mScrollToIndex, getChildCount() - 1));
			mScrollToIndex = -1;
			// Subtracting the left padding maps item 0 to scroll 0. An index past the last child
			// uses the last one, and the clamp stops late items at the right edge.
			scrollTo(child.getLeft() - getPaddingLeft(), 0);
		} else {
			scrollTo(getScrollX(), 0);		//保持在新的范围内
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDivider != null && mDividerWidth > 0) {
			// A divider goes only between neighbours, never after the last child. It is drawn
			// after the children, in the same scrolled coordinates as their bounds.
			for (int i = 0; i + 1 < getChildCount(); i++) {
				View child = getChildAt(i);
				mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mDividerWidth, child.getBottom());
				mDivider.draw(canvas);
			}
		}
	}

	// the fading edges follow how far the row reaches past the view
	@Override
	protected int computeHorizontalScrollRange() {
		// With the default extent (the width) and offset (scrollX), the left edge fades once
		// scrollX > 0 and the right edge fades while scrollX < mMaxX.
		return mMaxX + getWidth();
	}
}
