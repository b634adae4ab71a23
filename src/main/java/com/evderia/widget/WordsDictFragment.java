/*
 * Turns the static catalogue into a tree held in two lists. buildTree parses every course into
 * mCourses and mElementsData, and fills mElements with the nodes shown at first. updateTreeUICtrl
 * then gives those lists to a TreeViewAdapter. A click either opens or closes a branch in place,
 * or chooses a leaf course, which updates SettingFragment and IndexFragment and goes back. The
 * tree is rebuilt when shown after setNeedUpdateTreeUICtrl(true), or in two steps through
 * RestoreAppInWorkingThread and then RestoreApp.
 */
package com.evderia.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.main.ContainerFragment;
import com.evderia.util.UtilAppBase;

import org.com.tree_view.Element;
import org.com.tree_view.TreeViewAdapter;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 词库: the course catalogue (WidgetCourseList.COURSE_LIST_JSON) as a tree whose branches open
 * and close. Choosing a course shows its words in the word list and goes back.
 * The catalogue's word book (-3000) is the course IndexFragment knows as -100 (My.sql); the
 * learning-record nodes (-2000..-2006) keep their ids, by which IndexFragment reads
 * LearningRecord.sql. Their node counts come from those databases, the others' from the catalogue.
 */
public class WordsDictFragment extends Fragment {

	private static final int CATALOGUE_MY_DICT_ID = -3000;		//目录中的生词本
	private static final int MY_DICT_COURSE_ID = -100;			//IndexFragment中的生词本

	private TextView tvCurDict = null;
	private ListView treeview = null;
	private Map<Integer, JSONObject> mCourses = new HashMap<Integer, JSONObject>();	//课程ID -> 课程
	private ArrayList<Element> mElementsData = new ArrayList<Element>();		//所有节点
	private ArrayList<Element> mElements = new ArrayList<Element>();			//显示的节点
	private boolean mNeedUpdateTreeUICtrl = true;								//显示时要重建树

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_words_dict, container, false);
		tvCurDict = (TextView) view.findViewById(R.id.tvCurDict);
		treeview = (ListView) view.findViewById(R.id.treeview);
		treeview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position is an index into mElements, so that list must always match what the
				// adapter shows.
				Element element = mElements.get(position);
				if (element.isHasChildren()) {
					openOrClose(element, position);
				} else {
					chooseCourse(element);
				}
			}
		});
		Button btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only a fragment being shown with the flag set rebuilds, and buildTree clears the flag.
		if (!hidden && mNeedUpdateTreeUICtrl) {
			buildTree();
			updateTreeUICtrl();
		}
	}

	public void setCurDict(String name) {
		tvCurDict.setText(name);
	}

	/** With true the tree is built again, with fresh counts, when it is next shown. */
	public void setNeedUpdateTreeUICtrl(boolean bNeeded) {
		mNeedUpdateTreeUICtrl = bNeeded;
	}

	/** The sound package of a course, "" for an unknown id. */
	public String getPackName(int courseId) {
		JSONObject course = mCourses.get(courseId);
		return (course == null) ? "" : course.optString("PacketName");
	}

	public void RestoreApp() {
		// Must follow RestoreAppInWorkingThread: buildTree replaces the lists, and the adapter has
		// to be built on the new ones on the main thread.
		updateTreeUICtrl();
	}

	/** Builds the tree from the catalogue and the databases; touches no views. */
	public void RestoreAppInWorkingThread() {
		buildTree();
	}

	/** The id IndexFragment reads a catalogue course by: the word book is -100, other ids stay. */
	private static int getIndexCourseId(int courseId) {
		return (courseId == CATALOGUE_MY_DICT_ID) ? MY_DICT_COURSE_ID : courseId;
	}

	private int getCourseWordCount(JSONObject course) {
		int courseId = course.optInt("CourseId");
		// Negative ids are the word book and learning-record nodes, counted through IndexFragment:
		// -3000 asks for -100 and -2003 asks for -2003. Positive ids take the catalogue's count.
		if (courseId < 0) {
			return ContainerFragment.GetIndexFragment().GetCourseWordCount(getIndexCourseId(courseId));
		}
		return course.optInt("count");
	}

	// every course becomes a node, a level deeper than its parent; the root starts open
	private void buildTree() {
		// Cleared before parsing, so a failed parse is not retried on every show.
		mNeedUpdateTreeUICtrl = false;
		// Built in locals and assigned together at the end, so the three fields always come from
		// the same catalogue read.
		Map<Integer, JSONObject> courses = new HashMap<Integer, JSONObject>();
		ArrayList<Element> elementsData = new ArrayList<Element>();
		ArrayList<Element> elements = new ArrayList<Element>();
		try {
			JSONArray array = new JSONArray(WidgetCourseList.COURSE_LIST_JSON);
			// Ids that appear as some course's ParentID are the nodes with children.
			Set<Integer> parentIds = new HashSet<Integer>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject course = array.getJSONObject(i);
				courses.put(course.getInt("CourseId"), course);
				parentIds.add(course.getInt("ParentID"));
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject course = array.getJSONObject(i);
				int id = course.getInt("CourseId");
				int parentId = course.getInt("ParentID");
				int level = 0;
				// The level counts ancestors found in the catalogue. A ParentID that is not listed
				// makes a root at level 0, and a course whose parent is a root gets level 1.
				for (JSONObject p = courses.get(parentId); p != null; p = courses.get(p.getInt("ParentID"))) {
					level++;
				}
				String text = course.getString("CourseName") + "（" + getCourseWordCount(course) + "）";
				// Only roots start expanded, which matches the rule below that shows levels 0 and
				// 1.
				Element element = new Element(text, level, id, parentId, parentIds.contains(id), level == 0);
				elementsData.add(element);
				// Roots and their direct children are shown first, since every root starts open.
				if (level <= 1) {
					elements.add(element);
				}
			}
		} catch (Exception e) {
			// On a parse error, the nodes read so far are kept.
			e.printStackTrace();
		}
		mCourses = courses;
		mElementsData = elementsData;
		mElements = elements;
	}

	private void updateTreeUICtrl() {
		treeview.setAdapter(new TreeViewAdapter(mElements, mElementsData, getActivity().getLayoutInflater()));
	}

	// closing drops the shown nodes below the element; opening shows its children under it
	private void openOrClose(Element element, int position) {
		if (element.isExpanded()) {
			element.setExpanded(false);
			// Removes every following deeper node and collapses it too, so reopening shows only
			// direct children again.
			while (position + 1 < mElements.size() && mElements.get(position + 1).getLevel() > element.getLevel()) {
				mElements.remove(position + 1).setExpanded(false);
			}
		} else {
			element.setExpanded(true);
			// Direct children are inserted right after the element in catalogue order, still
			// collapsed; a node at position 2 with three children puts them at 3, 4 and 5.
			int insertAt = position + 1;
			for (Element child : mElementsData) {
				if (child.getParentId() == element.getId()) {
					mElements.add(insertAt++, child);
				}
			}
		}
		((BaseAdapter) treeview.getAdapter()).notifyDataSetChanged();
	}

	private void chooseCourse(Element element) {
		// Element ids come from mCourses keys, so this lookup finds the course.
		JSONObject course = mCourses.get(element.getId());
		// The word book's -3000 becomes -100 before it reaches SettingFragment and IndexFragment.
		int courseId = getIndexCourseId(element.getId());
		SettingFragment setting = ContainerFragment.GetSettingFragment();
		setting.setCurCourseID(courseId);
		setting.setCurCourseWordCount(getCourseWordCount(course));
		UtilAppBase.DataSetString(UtilAppBase.KEY_WORD_COURSE_NICK_NAME, course.optString("CourseName"));
		UtilAppBase.DataSetBoolean(UtilAppBase.KEY_VIEW_WELCOM_FIRST_USE_WORD_DICT, false);
		ContainerFragment.GetIndexFragment().InitWordListWithCourseID(courseId);
		goBack();
	}

	// the tree was either put on the screen stack or, on first use, shown over the hidden word list
	private void goBack() {
		// Pops the screen stack, then hides this fragment and shows the container, which covers
		// both ways the tree was opened.
		ContainerFragment.GetStatusMgr().GoBack();
		ContainerFragment.ShowFragment(this, false);
		ContainerFragment.ShowFragment(ContainerFragment.self(), true);
	}
}
