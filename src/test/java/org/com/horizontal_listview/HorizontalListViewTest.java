package org.com.horizontal_listview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

	/** 20 cells of 50 px in a strip 200 px wide: scrollToIndex puts a cell at the left edge, within the row's end. */
	@Test
	public void scrollsToIndexWithinTheRowAndClicksTheTappedCell() {
		Context context = RuntimeEnvironment.getApplication();
		HorizontalListView strip = new HorizontalListView(context, null);
		strip.setAdapter(new ArrayAdapter<String>(context, 0, new String[20]) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = new View(getContext());
				cell.setLayoutParams(new ViewGroup.LayoutParams(50, 30));
				return cell;
			}
		});
		final int[] clicked = {-1};
		strip.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);

		strip.scrollToIndex(5);			// before the first layout: applied by it
		layout(strip);
		assertEquals(250, strip.getScrollX());
		strip.scrollToIndex(19);
		layout(strip);
		assertEquals(20 * 50 - 200, strip.getScrollX());
		strip.scrollTo(0);
		layout(strip);
		assertEquals(0, strip.getScrollX());

		strip.scrollTo(100);
		long now = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 60, 10, 0));
		assertEquals(3, clicked[0]);
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 30);
	}
}
