/*
 * Shows one course's words as a paged list of 30 rows, keeps a cross-page set of selected words,
 * and adds the selection to or removes it from the my-dict database. Each page load queries the
 * database and table chosen by getDBInfo, fills mCurPageWordsData, and rebuilds the list adapter
 * through getData. Clicks on rows and on the select-all controls change mMapSelectedItem, which is
 * saved after each change as a '-' separated string under KEY_WORD_INDEXS. The current page and
 * the select-all flag are saved under their own keys. RestoreAppInWorkingThread and RestoreApp
 * read these values back, and GetSelWords turns the selected numbers into full word rows only when
 * the selection has changed.
 */
package com.evderia.items;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.sqlite.AssetsDatabaseManager;
import com.evderia.sqlite.SQLiteSowordsHelper;
import com.evderia.util.UtilAppBase;
import com.evderia.util.UtilSowordsBase;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.com.horizontal_listview.HorizontalListView;
import org.com.horizontal_listview.HorizontalListViewAdapter;

public class IndexFragment extends  Fragment {

	private final String 	LOG_TAG = "WordsFragment";
	/**
	 * Largest number of words that can be selected at once, counted across all pages; a row click
	 * that would go past it shows a hint instead.
	 */
	private final int 		MAX_SEL_COUNT = 30;
	/**
	 * Rows per page. A word's global number is its row plus page times this value; for example row
	 * 4 on page 2 is word 64.
	 */
	public static final int COUNT_PER_PAGE 		= 30;
	public static final int LIST_PAGE_ITEM_WIDTH	= 50; // in Pixel
	private int 			mCurrentPage = 0;
	private int 			mPageCount=0;
	private View 			mViewMain = null;
	private TextView		textViewWordCount = null;
	private TextView		textViewCurPage = null;
	private TextView		textViewPageCount = null;
	private TextView		textViewSelectedWordCount = null;
	private	TextView		textViewMyDict = null;;
	private	ImageButton		imgBtnWordsSelAll = null;
	private HorizontalListView listWordsPages = null;
	private HorizontalListViewAdapter listWordsPageAdpter = null;
	private ListView 		mListWords = null;
	ListViewAdapter			mListViewAdapter = null;
	/**
	 * Set from outside through setNeedToUpdateCurPageOnShow; onHiddenChanged reloads the current
	 * page once on the next show and then clears it.
	 */
	private boolean			mNeedToUpdateCurPageOnShow = false;
	/**
	 * Set whenever the selection changes. GetSelWords uses it to rebuild mUserSelWordsData only
	 * when needed.
	 */
	private boolean			mUserSelWordChanged = false;
	/**
	 * Rows of the page that is showing, in query order; each map has the column names as keys, and
	 * reserved is kept as a string.
	 */
	private List<Map<String, String>> mCurPageWordsData = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mUserSelWordsData = new ArrayList<Map<String, String>>();
	/**
	 * Selected global word numbers, each stored as both key and value. It spans all pages, so
	 * selecting on one page does not clear selections on other pages.
	 */
	private Map<Integer, Integer> 	mMapSelectedItem = new HashMap<Integer, Integer>();
	/**
	 * Mirrors the select-all button image. It is persisted under KEY_WORD_SEL_ALL by setSelAll.
	 */
	private boolean			mIsSelAll = false;
	
	public IndexFragment() {
		
	}
	

	public void setNeedToUpdateCurPageOnShow(boolean  bNeeded) {
		mNeedToUpdateCurPageOnShow = bNeeded;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");	
		mViewMain = inflater.inflate(R.layout.frag_m_index, container, false);
		
		RelativeLayout view = (RelativeLayout) mViewMain.findViewById(R.id.mainView);
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth(); //for screen size
		// Bottom padding is 15.416% of the screen width; on a 720 px wide screen this gives 110
		// px.
		int bottomPaddingForBar = (int) (width * 0.15416); 
		
		view.setPadding(view.getPaddingLeft(), 
				view.getPaddingTop(), 
				view.getPaddingRight(),
				bottomPaddingForBar);
		
		MyOnClickListener btnClickListener = new MyOnClickListener();
		
		textViewWordCount = (TextView) mViewMain.findViewById(R.id.textViewWordCount);
		textViewCurPage = (TextView) mViewMain.findViewById(R.id.textViewCurPage);
		textViewPageCount = (TextView) mViewMain.findViewById(R.id.textViewPageCount);
		textViewSelectedWordCount 	= (TextView) mViewMain.findViewById(R.id.textViewSelectedWordCount);
		textViewWordCount.setOnClickListener(btnClickListener);
		textViewCurPage.setOnClickListener(btnClickListener);
		textViewPageCount.setOnClickListener(btnClickListener);
		textViewSelectedWordCount.setOnClickListener(btnClickListener);
				
		TextView textViewPages = (TextView) mViewMain.findViewById(R.id.textViewPages);
		textViewPages.setOnClickListener(btnClickListener);
		
		TextView textViewSelected 	= (TextView) mViewMain.findViewById(R.id.textViewSelected);
		textViewSelected.setOnClickListener(btnClickListener);
		
		textViewMyDict 	= (TextView) mViewMain.findViewById(R.id.textViewMyDict);
		textViewMyDict.setOnClickListener(btnClickListener);		
		textViewMyDict.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);;
		
		imgBtnWordsSelAll 	= (ImageButton) mViewMain.findViewById(R.id.imgBtnWordsSelAll);;
		imgBtnWordsSelAll.setOnClickListener(btnClickListener);
		
		TextView textViewWordsSelAll 	= (TextView) mViewMain.findViewById(R.id.textViewWordsSelAll);
		textViewWordsSelAll.setOnClickListener(btnClickListener);
		
		Button btnRight = (Button) mViewMain.findViewById(R.id.btnRight);
		btnRight.setOnClickListener(btnClickListener);
		Button btnWordsDict = (Button) mViewMain.findViewById(R.id.btnWordsDict);
		btnWordsDict.setOnClickListener(btnClickListener);
		
		mListWords = (ListView) mViewMain.findViewById(R.id.listWords);
		listWordsPages = (HorizontalListView)mViewMain.findViewById(R.id.listWordsPages);		
		listWordsPageAdpter = new HorizontalListViewAdapter(getActivity());	
		
		// minCount = (current Screen width in pixel) / (50: width of HorizontalListItem in Pixel)
		int nMinCount = width / IndexFragment.LIST_PAGE_ITEM_WIDTH +1;
		listWordsPageAdpter.setMinCount(nMinCount);
		listWordsPages.setAdapter(listWordsPageAdpter);
		listWordsPages
		.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past mPageCount, and the page already showing, are ignored.
				// Otherwise the page is saved before it is reloaded, so a restore comes back to
				// it.
				if (position < mPageCount && position != mCurrentPage) {
					mCurrentPage = position;
					CheckCurPageSelAll();
					listWordsPageAdpter.setCurIndex(mCurrentPage);

					UtilAppBase.DataSetInt(UtilAppBase.KEY_WORD_CUR_PAGE, mCurrentPage);
					int curCourseID = ContainerFragment.GetSettingFragment().getCurCourseID();
					// The query offset comes from mCurrentPage, which has just been updated, so it
					// must be assigned before this call.
					FillWordListWithCoursePageNum(curCourseID ,mCurrentPage);
					textViewCurPage.setText(Integer.toString(mCurrentPage+1));
					//notify
					((BaseAdapter)listWordsPages.getAdapter()).notifyDataSetChanged();	
				}
				}
			});
		
		mListWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					// Turns the row position into the global word number used as the selection
					// key.
					int wordNum = position + mCurrentPage* COUNT_PER_PAGE;
					if (true == mMapSelectedItem.containsKey(wordNum) ) {	
						mMapSelectedItem.remove(wordNum);
					} else {
						// This limit is checked only when adding, so a deselect always succeeds
						// even at 30 selections.
						if (mMapSelectedItem.size() >= MAX_SEL_COUNT) {
							UtilSowordsBase.HintMsg("最多只能选择30个单词！", "温馨提示");							
							return;
						}						
						mMapSelectedItem.put(wordNum, wordNum);
					}
					mUserSelWordChanged = true;
					// The selection is saved on every toggle, so a restore sees it even if the
					// fragment is dropped afterwards.
					SaveSelectedWordItemIndexs();
					
					((BaseAdapter) mListWords.getAdapter()).notifyDataSetChanged();					
					CheckCurPageSelAll();
					int selectedCount = mMapSelectedItem.size();
					textViewSelectedWordCount.setText("" + selectedCount);
					
				} catch (Exception e) {
					Log.e(LOG_TAG, "ListView Item clicked exception");
				}
			}
		});
		
		
		return mViewMain;
	}
		
	
	// stores the selected word numbers as a '-' separated list
	private void SaveSelectedWordItemIndexs() {
		// Builds '-'+n for each entry and then drops the leading dash; {5, 12} becomes "5-12", and
		// an empty set gives "". The order follows HashMap iteration, not selection order.
		String wordIndexs = "";
		Iterator<Map.Entry<Integer, Integer>> ite =  mMapSelectedItem.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<Integer, Integer> entry = ite.next();
			Integer index = entry.getValue();
			wordIndexs += '-';
			wordIndexs += index;
		}
		if (wordIndexs.length()>0 ) {
			wordIndexs = wordIndexs.substring(1); //delete the first '-'
		}
		UtilAppBase.DataSetString(UtilAppBase.KEY_WORD_INDEXS, wordIndexs);
	}
	
	/**
	 * The flag is true only when all 30 word numbers of the current page are selected; one missing
	 * number makes it false, and the image and stored flag are then updated.
	 */
	private void CheckCurPageSelAll() { //for item selected or cancelled
		mIsSelAll = true;
		for (int i=0; i<IndexFragment.COUNT_PER_PAGE; i++) {
			int curPagewordNum = i + mCurrentPage* IndexFragment.COUNT_PER_PAGE;
			if ( ! mMapSelectedItem.containsKey(curPagewordNum) ) {
				mIsSelAll = false;
				break;
			}
		}
		setSelAll(mIsSelAll);
	}
	
	/**
	 * Toggles select-all for the current page. Turning it on or off first clears every selection,
	 * including other pages, and then on adds each loaded row; page 1 with 28 rows selects 30 to
	 * 57.
	 */
	public void doSelectCurrentPageAll() {

		mIsSelAll = !mIsSelAll;	
		setSelAll(mIsSelAll);
		
		mMapSelectedItem.clear();
		// The count comes from the rows actually loaded, so a short last page selects only the
		// words it has.
		int maxWordCount = mCurPageWordsData.size();	//30 or 28.... 
		if (mIsSelAll) {
			for(int i = 0; i< maxWordCount; i++) {
				int wordNum = i + mCurrentPage* IndexFragment.COUNT_PER_PAGE;				
				mMapSelectedItem.put(wordNum, wordNum);
			}
		}
		mUserSelWordChanged = true;
		SaveSelectedWordItemIndexs();
		BaseAdapter adapter = ((BaseAdapter) mListWords.getAdapter());
		// The list may have no adapter before the first page load, so the null check avoids a
		// crash here.
		if(null != adapter) {
			adapter.notifyDataSetChanged();
		}
		textViewSelectedWordCount.setText(""+mMapSelectedItem.size());
	}
	
	private void ShowAddWordHint(boolean result) {
		String resultMsg = "已添加到我的生词本";
		if(!result) {
			resultMsg = "糟糕，添加到生词本发生错误，请您稍后再试";
		} 	
		UtilSowordsBase.HintMsg(resultMsg);	
	}
		
	/**
	 * Stores the flag in memory and in preferences, then swaps the button background between the
	 * selected and unselected images.
	 */
	private void setSelAll(boolean isSelAll) {
		mIsSelAll = isSelAll;
		UtilAppBase.DataSetBoolean(UtilAppBase.KEY_WORD_SEL_ALL, mIsSelAll);

		int id = R.drawable.words_selected; // for sel_all
		if (!isSelAll) {
			id = R.drawable.words_unselect;
		}
		
		Drawable drawable = getActivity().getResources().getDrawable(id);
		imgBtnWordsSelAll.setBackgroundDrawable(drawable);
	}
	
	
	
	/**
	 * Rebuilds the labels and the page strip from saved state and the database. It shows
	 * mCurrentPage and the selection count as they are now, so those values come from
	 * RestoreAppInWorkingThread if that ran first. Any exception is printed and the rest of the
	 * update is skipped.
	 */
	public void RestoreApp() {
		try {
			int nMaxPages = 0;
			int nCurPage  = 0;
			String courseNickName =  UtilAppBase.DataGetString(UtilAppBase.KEY_WORD_COURSE_NICK_NAME, "试用课程");
			ContainerFragment.GetWordsDictFragment().setCurDict(courseNickName);
			boolean isSelAll = UtilAppBase.DataGetBoolean(UtilAppBase.KEY_WORD_SEL_ALL, false);
			setSelAll(isSelAll);
			int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();
			checkMyDict(course_id);
			int wordCount = GetCourseWordCount(course_id);
			// Rounds up, so 65 words give 2 full pages plus 1 partial page, which is 3.
			mPageCount = wordCount/ IndexFragment.COUNT_PER_PAGE;
			mPageCount  += ( (wordCount%IndexFragment.COUNT_PER_PAGE > 0)? 1: 0 );
			
			nMaxPages = mPageCount;
			nCurPage  = mCurrentPage;
			int curPage = 0;
			// With no words the current-page label shows 0 rather than 1.
			if (wordCount > 0) {
				curPage = mCurrentPage + 1;
			}
			textViewWordCount.setText("/" + IndexFragment.COUNT_PER_PAGE);
			textViewCurPage.setText(Integer.toString(curPage));
			textViewPageCount.setText("/" + nMaxPages);
			this.listWordsPageAdpter.setCount(nMaxPages);
			this.listWordsPageAdpter.setCurIndex(nCurPage);
			this.listWordsPageAdpter.notifyDataSetChanged();
			this.listWordsPages.scrollToIndex(mCurrentPage);
			// selected words info
			textViewSelectedWordCount.setText(Integer.toString(mMapSelectedItem.size()));
		} catch(Exception e) {
			if (null != e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the saved page and loads its rows, then parses the saved "5-12" form back into the
	 * selection map and loads the matching word rows.
	 */
	public void RestoreAppInWorkingThread() {
		int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();
		mCurrentPage = UtilAppBase.DataGetInt(UtilAppBase.KEY_WORD_CUR_PAGE, 0);		
		FillWordListWithCoursePageNum(course_id, mCurrentPage);

		String [] indexs = UtilAppBase.DataGetString(UtilAppBase.KEY_WORD_INDEXS, "").split("-");
		for(int i=0; i<indexs.length; i++) {
			// Splitting the empty default gives one empty piece, and skipping it leaves the
			// selection empty; a non-numeric piece throws from parseInt.
			if(indexs[i].length() == 0) {
				continue;
			}
			int wordNum = Integer.parseInt(indexs[i]);
			mMapSelectedItem.put(wordNum, wordNum);
		}
		FillSelWordsDataFromSelectedItems();
	}
	
	private void checkMyDict(int course_id) {
		// The my-dict course id switches the link text between delete and add, matching the branch
		// in onMyDict.
		if(course_id == -100) { // my_dict
			textViewMyDict.setText("从生词本删除");
		} else { //other
			textViewMyDict.setText("添加到生词本");
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {			
			Log.v(LOG_TAG, "hidden");
		} else {
			// The flag is cleared before the reload, so the page reloads only once per request.
			if (mNeedToUpdateCurPageOnShow) { // reload the current page
				mNeedToUpdateCurPageOnShow = false;
				int curCourseID = ContainerFragment.GetSettingFragment().getCurCourseID();
				FillWordListWithCoursePageNum(curCourseID ,mCurrentPage);
			}			
			textViewWordCount.setText("/" + IndexFragment.COUNT_PER_PAGE);
			Log.v(LOG_TAG, "show");
		}
	}
	
	public void Reset() {
		cleanSelStatus();
	}
	
	/**
	 * Clears the in-memory selection, the select-all flag and the stored index string, and redraws
	 * the list with unselected images.
	 */
	private void cleanSelStatus() {
		mUserSelWordsData.clear();
		mMapSelectedItem.clear();
		mIsSelAll = false;
		setSelAll(mIsSelAll);
		
		textViewSelectedWordCount.setText("0");
		notifyListWords();
		SaveSelectedWordItemIndexs();
	}	
	
	/**
	 * Returns {database name, where clause}. The clause starts with a space so it can be formatted
	 * straight after the table name, and it is just a space when there is no filter.
	 */
	private String [] getDBInfo(int course_id) {
		String [] dbInfo = {"", ""};
		String Dow1 = "Dow1.sql";
		String db_name = Dow1;
		String sqlWhere = " ";			
		
		switch (course_id) {
		// user setting table
		case -2001:
		case -2000: {
			db_name = SQLiteSowordsHelper.LearningRecord;
		}
			break;
		
		case -100: {
			db_name = SQLiteSowordsHelper.MyDictDBName;
		}
			break;
			
		case -2003: {
			// Each of these four cases picks one decimal digit of reserved: thousands, hundreds,
			// tens, units. For example reserved 1010 matches -2003 and -2005 but not -2004 or
			// -2006.
			sqlWhere += "where reserved/1000=1";
			db_name = SQLiteSowordsHelper.LearningRecord;
		}
			break;
			
		case -2004: {
			sqlWhere += "where reserved%1000/100=1";
			db_name = SQLiteSowordsHelper.LearningRecord;
		}
			break;
			
		case -2005: {
			sqlWhere += "where reserved%100/10=1";
			db_name = SQLiteSowordsHelper.LearningRecord;
		}
			break;
			
		case -2006: {
			sqlWhere += "where reserved%10=1";
			db_name = SQLiteSowordsHelper.LearningRecord;
		}
			break;
		
		// Any other id reads the default course database and filters rows by its CourseID.
		default: {
			sqlWhere += "where CourseID=" + course_id; 
		}
		}
		dbInfo[0] = db_name;
		dbInfo[1] = sqlWhere;
		return dbInfo;
	}
	
	/**
	 * Rebuilds mUserSelWordsData from the selection map. It runs the same unpaged query as the
	 * page loads and moves the cursor to each selected word number, so word 64 is row 64 of that
	 * result.
	 */
	public void FillSelWordsDataFromSelectedItems() {
		if (0 == mMapSelectedItem.size()) {
			mUserSelWordsData.clear();
			return;
		}
		try {
			mUserSelWordsData.clear();
			int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();
			 
			String [] dbInfo = getDBInfo(course_id);
			String db_name = dbInfo[0];
			String sqlWhere = dbInfo[1];
			
			String tableName = "db_table";
			AssetsDatabaseManager dbManager = AssetsDatabaseManager.getManager();
			SQLiteDatabase db = dbManager.getDatabase(db_name);
			
			
			Iterator<Map.Entry<Integer, Integer>> ite =  mMapSelectedItem.entrySet().iterator();
			
			String sql = "";
			sql = String.format("select * from %s %s", tableName, sqlWhere);
			Cursor c = db.rawQuery(sql, null);

			while (ite.hasNext()) {
				
				Map.Entry<Integer, Integer> entry = ite.next();
				Integer index = entry.getValue();
				// A number past the end of the result fails moveToPosition and is skipped; rows
				// with a null Spelling are also left out.
				if (c.moveToPosition(index)) {				
					int     ID =  c.getInt(c.getColumnIndex("ID"));
					
					int     WordID =  c.getInt(c.getColumnIndex("WordID"));
					int     CourseID= c.getInt(c.getColumnIndex("CourseID"));
					String Spelling =  c.getString(c.getColumnIndex("Spelling"));
					String Phonics_usa = c.getString(c.getColumnIndex("Phonics_usa"));
					String Phonice_eng = c.getString(c.getColumnIndex("Phonice_eng"));
					String ExPlanation_CH= c.getString(c.getColumnIndex("ExPlanation_CH"));
					int		reserved = c.getInt(c.getColumnIndex("reserved"));
					
					if (Spelling != null) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("ID", Integer.toString(ID));
						map.put("WordID", Integer.toString(WordID));
						map.put("CourseID", Integer.toString(CourseID));
						map.put("Spelling", Spelling);
						map.put("Phonics_usa", Phonics_usa);
						map.put("Phonice_eng", Phonice_eng);
						map.put("ExPlanation_CH", ExPlanation_CH);
						map.put("reserved", "" + reserved);
						mUserSelWordsData.add(map);
					}
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * Switches to a course: it resets the page to 0, clears and saves an empty selection and
	 * select-all flag, loads the first page, recounts pages, and scrolls the page strip back to
	 * the start.
	 */
	public void InitWordListWithCourseID(int course_id) {
		mCurrentPage = 0;
		mCurPageWordsData.clear();
		
		mUserSelWordChanged = true;
		mIsSelAll = false;
		mUserSelWordsData.clear();
		mMapSelectedItem.clear();
		setSelAll(mIsSelAll);
		SaveSelectedWordItemIndexs();  //for sel_all reset
		
		UtilAppBase.DataSetInt(UtilAppBase.KEY_WORD_CUR_PAGE, mCurrentPage);
		FillWordListWithCoursePageNum(course_id,0);
		
		String courseNickName = UtilAppBase.DataGetString(UtilAppBase.KEY_WORD_COURSE_NICK_NAME, "试用课程");
		ContainerFragment.GetWordsDictFragment().setCurDict(courseNickName);
		
		int wordCount = GetCourseWordCount(course_id);		
		mPageCount = wordCount/ IndexFragment.COUNT_PER_PAGE;
		mPageCount  += ( (wordCount % IndexFragment.COUNT_PER_PAGE > 0)? 1:  0);
		int curPage = 0;
		if (wordCount > 0) {
			curPage = mCurrentPage + 1;
		}
		textViewWordCount.setText("/" + IndexFragment.COUNT_PER_PAGE);
		textViewCurPage.setText(Integer.toString(curPage));
		textViewSelectedWordCount.setText("0");
		textViewPageCount.setText("/" + mPageCount);
		this.listWordsPageAdpter.setCount(mPageCount);
		this.listWordsPageAdpter.setCurIndex(mCurrentPage);
		this.listWordsPageAdpter.notifyDataSetChanged();
		this.listWordsPages.scrollTo(0);
		
		checkMyDict(course_id);
	}
	
	/**
	 * Loads up to COUNT_PER_PAGE rows of the course into mCurPageWordsData and rebuilds the list.
	 * The pageNum argument is not read.
	 */
	public void FillWordListWithCoursePageNum(int course_id, int pageNum) {
		try {			
			mCurPageWordsData.clear();
			
			String [] dbInfo = getDBInfo(course_id);
			String db_name = dbInfo[0];
			String sqlWhere = dbInfo[1];
			
			String tableName = "db_table";
			AssetsDatabaseManager dbManager = AssetsDatabaseManager.getManager();
			SQLiteDatabase db = dbManager.getDatabase(db_name);
			
			int begin = mCurrentPage* IndexFragment.COUNT_PER_PAGE;
			String sql = "";
			// SQLite "limit offset,count"; page 2 gives limit 60,30.
			sql = String.format("select * from %s %s limit %d,%d", tableName, sqlWhere, begin,  IndexFragment.COUNT_PER_PAGE);
			Cursor c = db.rawQuery(sql, null);
			while ( c.moveToNext() ) {
				Map<String, String> map = new HashMap<String, String>();
				int     WordID =  c.getInt(c.getColumnIndex("WordID"));
				String Spelling =  c.getString(c.getColumnIndex("Spelling"));
				String Phonics_usa = c.getString(c.getColumnIndex("Phonics_usa"));
				String Phonice_eng = c.getString(c.getColumnIndex("Phonice_eng"));
				String Pronunciation = "";
				String ExPlanation_CH= c.getString(c.getColumnIndex("ExPlanation_CH"));
				int		reserved = c.getInt(c.getColumnIndex("reserved"));
				// A row with an empty spelling is dropped, so a page can hold fewer than 30 rows.
				// A null spelling throws, and the catch below prints it and ends the load.
				if (Spelling.length() != 0) {
					map.put("WordID", Integer.toString(WordID));
					map.put("Spelling", Spelling);
					map.put("Phonics_usa", Phonics_usa);
					map.put("Phonice_eng", Phonice_eng);
					map.put("Pronunciation", Pronunciation);
					map.put("ExPlanation_CH", ExPlanation_CH);
					map.put("reserved", "" + reserved);
					mCurPageWordsData.add(map);
				}
			}
			c.close();
			notifyListWords();
		} catch(Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * Returns the row count for the course's filter. It returns 0 if the query fails or gives no
	 * row.
	 */
	public int GetCourseWordCount(int course_id) {
		String [] dbInfo = getDBInfo(course_id);
		String db_name = dbInfo[0];
		String sqlWhere = dbInfo[1];
		
		int wordCount = 0;
		AssetsDatabaseManager dbManager = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = dbManager.getDatabase(db_name);
		String tableName = "db_table";
		try {
			String sqlInit = String.format("select count(*) WordCount from %s %s;", tableName,sqlWhere);
			Cursor c = db.rawQuery(sqlInit, null);
			if (c.moveToNext()) {
				wordCount = c.getInt(c.getColumnIndex("WordCount"));
			}
			c.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return wordCount;
	}
	
	/**
	 * Makes a new adapter from getData on every call instead of updating the old one, so row
	 * images and numbers always match the current page and selection.
	 */
	private void notifyListWords() {
		mListViewAdapter = new ListViewAdapter(
				getActivity(), getData(), R.layout.fragment_words_list_items, 
				new String[] {"img", "title", "info", "textNum"}, 
				new int[] {R.id.imgListViewItemLeft, R.id.title, R.id.info, R.id.textNum });				
		mListWords.setAdapter(mListViewAdapter);
		((BaseAdapter)mListWords.getAdapter()).notifyDataSetChanged();
	}
	
	public int GetCurPageWordCount() {
		return mCurPageWordsData.size();
	}
	
	public int GetSelWordCount() {
		return mMapSelectedItem.size();
	}
	
	/**
	 * Returns the internal list itself. It is refreshed from the database only when the selection
	 * changed since the last call.
	 */
	public List<Map<String, String>> GetSelWords() {		
		if (mUserSelWordChanged) {
			mUserSelWordChanged = false;
			FillSelWordsDataFromSelectedItems();
		}
		return mUserSelWordsData;
	}
	/**
	 * Returns null when the index is past the end of the selected words, and logs the sizes.
	 */
	public Map<String, String> GetSelWordAt(int i) {
		Map<String, String> word = null;
		List<Map<String, String>> listSelWords = this.GetSelWords(); // refresh sel words
		if (i < listSelWords.size()) {
			word = listSelWords.get(i);
		} else {
			Log.e(LOG_TAG, "GetSelWordAt(" + i + "), but listSelWords.size is " + listSelWords.size());			
		}
		return word;
	}
	
	/**
	 * Builds one display map per loaded row, keyed to match the view ids given to the adapter;
	 * textNum is 1-based, so word 64 shows as 65.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		int maxCount = IndexFragment.COUNT_PER_PAGE;
		if (maxCount > mCurPageWordsData.size())
			maxCount = mCurPageWordsData.size();
		
		for(int i = 0; i < maxCount; i++) {
			Map<String, String> mapWordsData = mCurPageWordsData.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			
			int id = R.drawable.words_unselect; // for unsel
			int wordNum = i + mCurrentPage* IndexFragment.COUNT_PER_PAGE;
			if (mMapSelectedItem.containsKey(wordNum)) {
				id = R.drawable.words_selected;
			}
			
			map.put("img", id);
			map.put("title", mapWordsData.get("Spelling"));
			map.put("info", mapWordsData.get("ExPlanation_CH"));
			map.put("textNum", Integer.toString(wordNum +1));
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Draws each row with the column mapping of SimpleAdapter, then overrides the check image and
	 * number background from live state.
	 */
	private class ListViewAdapter extends SimpleAdapter {
		private List<Map<String, Object>> mItemList = null;		
		public ListViewAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);	
			mItemList = data;
		}
		
		public void setItemList(List<Map<String, Object>> itemList) {
			mItemList = itemList;
		}		
		
		@Override
		public int getCount() {
			int count = 0;
			if (null != mItemList) {
				count = mItemList.size();
			}
			return count;
		}
		
		@Override
		public Object getItem(int pos) {
			// Returns the position, not the row map.
			return pos;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The image is set again from mMapSelectedItem rather than the stored "img" value, so
			// notifyDataSetChanged after a toggle shows the new state without rebuilding the data.
			View viewItem = super.getView(position, convertView, parent);
			try {
			Map<String, Object> map = mItemList.get(position);
			int imgID = R.drawable.words_unselect; 
			int wordNum = position + mCurrentPage* IndexFragment.COUNT_PER_PAGE;
			if (mMapSelectedItem.containsKey(wordNum)) {
				imgID = R.drawable.words_selected;
			}
			ImageView imgView = ((ImageView) viewItem.findViewById(R.id.imgListViewItemLeft));
			if ( null != imgView) {
				imgView.setImageDrawable(getResources().getDrawable(imgID));
			}

			// number background depends on the remember status
			if(mCurPageWordsData.size() > position) {
				String reserved = mCurPageWordsData.get(position).get("reserved");
				int numBgID = R.drawable.bg_ring_num;
				// A reserved value of "0" keeps the plain ring; any other value uses the pushed
				// ring image.
				if (! reserved.equals("0")) {
					numBgID = R.drawable.bg_ring_num_push;
				}
				TextView textViewNum = ((TextView) viewItem.findViewById(R.id.textNum));
				if ( null != textViewNum) {
					textViewNum.setBackgroundDrawable(getResources().getDrawable(numBgID));
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return viewItem;
		}
	}
	
	/**
	 * Sends clicks by view id. All the page and count labels, as well as the select-all button and
	 * text, do the same thing and toggle select-all for the current page. Exceptions are printed,
	 * not thrown.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {

				case R.id.btnWordsDict: {
					// Logs an analytics event before bringing the dictionary fragment to the top.
					TCAgent.onEvent(getActivity(), "单词选择", "点击 词库");
					Fragment frag = ContainerFragment.GetWordsDictFragment();
					ContainerFragment.GetStatusMgr().ShowOnTop(frag);
				}
					break;

				case R.id.textViewMyDict:
					onMyDict();
					break;

				case R.id.imgBtnWordsSelAll:
				case R.id.textViewWordsSelAll:
				case R.id.textViewPages:
				case R.id.textViewCurPage:
				case R.id.textViewPageCount:
				case R.id.textViewSelected:
				case R.id.textViewSelectedWordCount:
				case R.id.textViewWordCount:
					onClickSelAll();
					break;
					
				case R.id.btnRight: {
					TCAgent.onEvent(getActivity(), "神奇", "首页");
					Fragment frag = ContainerFragment.GetSettingFragment();
					ContainerFragment.GetStatusMgr().ShowOnTop(frag);
				}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
		
		private void onClickSelAll() {
			TCAgent.onEvent(getActivity(), "单词选择", "点击 全选");		
			doSelectCurrentPageAll();
		}
		
		/**
		 * In the my-dict course the link deletes the selected words; in any other course it adds
		 * them.
		 */
		private void onMyDict() {
			int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();
			if(course_id == -100) { // del from my dict
				delFramMyDict();
			} else {
				addToMyDict();
			}
		}
		/**
		 * Deletes each selected word and stops at the first failure. The list is then
		 * reinitialised, which also clears the selection, and a hint with the last result is
		 * shown. If none of the selected numbers matched a row, the result stays false and the
		 * failure hint appears.
		 */
		private void delFramMyDict() {
			TCAgent.onEvent(getActivity(), "单词选择", "点击 从我的生词本删除");
			// the sel items
			if (0 != mMapSelectedItem.size()) {
				boolean result = false;
				List<Map<String, String>> listSelWords = GetSelWords();
				for (int i=0; i<listSelWords.size(); i++) {
					Map<String, String> mapWord = listSelWords.get(i);						
					result = SQLiteSowordsHelper.DelFromMyDict(mapWord);
					if (!result ) {
						break;
					}
				}
				
				int course_id = ContainerFragment.GetSettingFragment().getCurCourseID();
				// Reloading the course refreshes the page and page count after rows were removed
				// from the database.
				InitWordListWithCourseID(course_id); //re-init
				ShowDelWordHint(result);				
			} else { // if (0 != mMapSelectedItem.size())
				UtilSowordsBase.HintMsg("请您选择要生词本删除的单词");
			}
		}
		
		/**
		 * Marks the dictionary tree for a rebuild whether or not the delete worked, then shows the
		 * matching hint.
		 */
		private void ShowDelWordHint(boolean result) {
			String resultMsg = "删除成功";
			if(!result) {
				resultMsg = "抱歉，发生异常，从我的生词本删除失败！";
			} 
			// set dict update
			ContainerFragment.GetWordsDictFragment().setNeedUpdateTreeUICtrl(true);			
			UtilSowordsBase.HintMsg(resultMsg);	
		}
		
		/**
		 * Adds each selected word to my dict and stops at the first failure. Unlike delete, the
		 * selection and the list stay as they are.
		 */
		private void addToMyDict() {
			TCAgent.onEvent(getActivity(), "单词选择", "点击 添加到生词本");
			ContainerFragment.GetSettingFragment().getCurCourseID();
			if (0 != mMapSelectedItem.size()) {
				boolean result = false;
				List<Map<String, String>> listSelWords = GetSelWords();
				for (int i=0; i<listSelWords.size(); i++) {
					Map<String, String> mapWord = listSelWords.get(i);	
					result = SQLiteSowordsHelper.AddToMyDict(mapWord);
					if(!result) {
						break;
					}
				}
				
				// set dict update
				ContainerFragment.GetWordsDictFragment().setNeedUpdateTreeUICtrl(true);
				ShowAddWordHint(result);			
				
			} else { // if (0 != mMapSelectedItem.size())
				UtilSowordsBase.HintMsg("请您选择要添加到生词本的单词");
			}
		}

	} // end of MyOnClickListener

}
