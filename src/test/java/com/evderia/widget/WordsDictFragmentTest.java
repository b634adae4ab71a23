package com.evderia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;
import com.evderia.sqlite.AssetsDatabaseManager;
import com.evderia.sqlite.SQLiteSowordsHelper;

import org.com.tree_view.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WordsDictFragmentTest {

	/**
	 * Branches open under their parent and close again; a catalogue course is chosen by its id,
	 * the word book (-3000) as IndexFragment's -100, with its count from My.sql.
	 */
	@Test
	public void opensBranchesAndChoosesCoursesWithTheWordBookAsMinus100() throws Exception {
		AssetsDatabaseManager.initManager(RuntimeEnvironment.getApplication());
		Map<String, String> word = new HashMap<String, String>();
		word.put("ID", "900001");
		word.put("WordID", "900001");
		word.put("CourseID", "510");
		word.put("Spelling", "lantern");
		assertTrue(SQLiteSowordsHelper.AddToMyDict(word));		// My.sql holds one word at the start
		StartedApp.start();
		WordsDictFragment dict = ContainerFragment.GetWordsDictFragment();
		ListView tree = (ListView) dict.getView().findViewById(R.id.treeview);

		openDict();
		Element root = element(tree, 0);
		Element frequency = element(tree, position(tree, 4));
		assertEquals(1, frequency.getParentId());
		assertEquals(root.getLevel() + 1, frequency.getLevel());
		int shown = tree.getCount();
		click(tree, 4);
		Element first = element(tree, position(tree, 4) + 1);
		assertEquals(4, first.getParentId());
		assertEquals(frequency.getLevel() + 1, first.getLevel());
		assertEquals(shown + 17, tree.getCount());
		click(tree, 4);
		assertEquals(shown, tree.getCount());

		click(tree, 4);
		click(tree, 510);
		assertEquals(510, ContainerFragment.GetSettingFragment().getCurCourseID());
		assertEquals("频度1000", ((TextView) dict.getView().findViewById(R.id.tvCurDict)).getText().toString());
		assertTrue(dict.isHidden());

		openDict();
		assertEquals("我的生词本（1）", element(tree, position(tree, -3000)).getContentText());
		click(tree, -3000);
		assertEquals(-100, ContainerFragment.GetSettingFragment().getCurCourseID());
		assertEquals(1, ContainerFragment.GetIndexFragment().GetCurPageWordCount());
		assertFalse(ContainerFragment.self().isHidden());
	}

	private static void openDict() {
		ContainerFragment.GetIndexFragment().getView().findViewById(R.id.btnWordsDict).performClick();
		StartedApp.idle();
	}

	private static Element element(ListView tree, int position) {
		return (Element) tree.getAdapter().getItem(position);
	}

	private static int position(ListView tree, int courseId) {
		for (int i = 0; i < tree.getCount(); i++) {
			if (element(tree, i).getId() == courseId) {
				return i;
			}
		}
		throw new AssertionError("course " + courseId + " is not shown");
	}

	private static void click(ListView tree, int courseId) {
		int position = position(tree, courseId);
		tree.performItemClick(null, position, position);
		StartedApp.idle();
	}
}
