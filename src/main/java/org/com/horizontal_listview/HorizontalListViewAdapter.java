/*
 * Supplies numbered tabs for a horizontal list, one per position from 1 upward, padding the list
 * to a minimum length. getCount returns the larger of the real count and the minimum. Positions at
 * or above the real count are drawn as placeholders with a different text color, and the position
 * equal to the current index gets a highlighted background. setCount and setMinCount return the
 * previous value and trigger no refresh, so callers must refresh the list themselves.
 */
package org.com.horizontal_listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;

public class HorizontalListViewAdapter extends BaseAdapter {
    private static final String LOG_TAG = HorizontalListViewAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private int mCount = 0;
    private int mCurIndex	= 0;											//当前区间
    private int mMinCount = 10;									//最少个数

    public HorizontalListViewAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }
    
    //设置数量
    public int setCount(int count)	{
    	int nCurCount = mCount;
    	mCount = count;
        return nCurCount;
    }
    
    //设置最小的数量
    public int setMinCount(int nMinCount)	{
    	int nCurCount = mMinCount;
    	mMinCount = nMinCount;
        return nCurCount;
    }
    
    //设置当前的区间
   public void setCurIndex(int nCurIdx) {
	   mCurIndex = nCurIdx;
   }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_words_list_horizontal_items, parent, false);
            holder = new Holder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        int nColor =  ContainerFragment.GetColor(android.R.color.white);
        Drawable bkDrawable = ContainerFragment.GetDrawable(R.drawable.color_button);
        // The placeholder test comes first, so an index past the real count is never highlighted;
        // e.g. count 3, minimum 10, index 5 gives ten tabs, with tab "6" drawn as a placeholder.
        if (position >= mCount ) {
        	nColor = ContainerFragment.GetColor(R.drawable.color_button);
		} else if (position == mCurIndex){
			nColor = ContainerFragment.GetColor(R.drawable.color_button);
			bkDrawable = ContainerFragment.GetDrawable(R.drawable.color_argb_white);
		}        
        // Labels are 1-based: position 0 shows "1".
        holder.textView.setText(Integer.toString(position + 1));
        holder.textView.setTextColor(nColor);
        holder.textView.setBackgroundDrawable(bkDrawable);
        
        return convertView;
    }

    private static class Holder {
        public TextView textView;
    }

    @Override
    public int getCount() {
    	// Example: count 4 with minimum 10 yields 10 rows; count 12 yields 12.
    	if (mCount > mMinCount) {
			return mCount;
		} else {
            return mMinCount;			
		}
    }

    @Override
    public Object getItem(int position) {
        // Item and id are the position itself, since no backing data is held.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
