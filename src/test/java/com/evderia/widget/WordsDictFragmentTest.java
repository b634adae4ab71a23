/*
 * Checks the dictionary screen's course tree against the asset databases. My.sql and
 * LearningRecord.sql are filled before the app starts, and nodes are then opened and chosen by
 * their course id through position and click. Each choice is followed through SettingFragment's
 * current course id, the current-dictionary label and the word list that IndexFragment shows. All
 * steps share the same tree, so the row counts depend on the branches left open by earlier
 * choices.
 */
package com.evderia.widget;

import static com.evderia.PracticePanels.footer;
import static com.evderia.PracticePanels.indexView;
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
	 * the word book (-3000) as IndexFragment's -100, with its count from My.sql; the learning-record
	 * nodes read LearningRecord.sql by practice; each choice fills the word list, Back changes nothing.
	 */
	@Test
	public void opensBranchesAndChoosesCoursesWithTheWordBookAsMinus100() throws Exception {
		// Set up here so that the SQLiteSowordsHelper calls below, made before StartedApp.start,
		// have the asset databases to write to.
		AssetsDatabaseManager.initManager(RuntimeEnvironment.getApplication());
		assertTrue(SQLiteSowordsHelper.AddToMyDict(word(900001, "lantern")));		// My.sql holds one word at the start
		// practised as the panels record it: dog spelt (1), cat also in the meaning quiz (11), book also
		// read aloud (111), apple also followed (1111)
		String[] practised = {"apple", "book", "cat", "dog"};
		for (int i = 0; i < practised.length; i++) {
			// place runs through 1, 10, 100 and 1000 while it stays below 10000 divided by 10 to
			// the power i. So apple (i 0) gets four records, book three, cat two and dog one, and
			// the lists by practice hold 4, 3, 2 and 1 words.
			for (int place = 1; place < 10000 / Math.pow(10, i); place *= 10) {
				SQLiteSowordsHelper.AddToLearningRecord(word(i + 1, practised[i]), place);
			}
		}
		StartedApp.start();
		WordsDictFragment dict = ContainerFragment.GetWordsDictFragment();
		ListView tree = (ListView) dict.getView().findViewById(R.id.treeview);

		openDict();
		// Row 0 is the root, and the frequency branch, id 4, sits one level below it with parent
		// id 1.
		Element root = element(tree, 0);
		Element frequency = element(tree, position(tree, 4));
		assertEquals(1, frequency.getParentId());
		assertEquals(root.getLevel() + 1, frequency.getLevel());
		int shown = tree.getCount();
		click(tree, 4);
		Element first = element(tree, position(tree, 4) + 1);
		assertEquals(4, first.getParentId());
		assertEquals(frequency.getLevel() + 1, first.getLevel());
		// Opening branch 4 inserts its 17 children right after it, and closing it removes exactly
		// those rows.
		assertEquals(shown + 17, tree.getCount());
		click(tree, 4);
		assertEquals(shown, tree.getCount());

		// The branch is opened again so that course 510 is in the list and position can find it.
		click(tree, 4);
		click(tree, 510);
		assertEquals(510, ContainerFragment.GetSettingFragment().getCurCourseID());
		assertEquals("频度1000", ((TextView) dict.getView().findViewById(R.id.tvCurDict)).getText().toString());
		assertTrue(dict.isHidden());
		assertEquals(14, ContainerFragment.GetIndexFragment().GetCurPageWordCount());	// Dow1.sql's CourseID 510
		assertEquals("the", shownWord(0));
		assertEquals("1/1 0/30", footer());

		openDict();
		// The word book's label counts the one word added to My.sql.
		assertEquals("我的生词本（1）", element(tree, position(tree, -3000)).getContentText());
		click(tree, -3000);
		// Choosing tree node -3000 stores -100 as the current course, the id under which
		// IndexFragment shows the word book.
		assertEquals(-100, ContainerFragment.GetSettingFragment().getCurCourseID());
		assertEquals(1, ContainerFragment.GetIndexFragment().GetCurPageWordCount());
		assertEquals("lantern", shownWord(0));
		assertFalse(ContainerFragment.self().isHidden());

		openDict();
		// Opens the learning-record branch -2000. Each child's label ends in its count in
		// full-width brackets, so only the tail from '（' on is compared.
		click(tree, -2000);
		String counts = "";
		for (int id : new int[] {-2001, -2003, -2004, -2005, -2006}) {
			String text = element(tree, position(tree, id)).getContentText();
			counts += text.substring(text.indexOf('（'));
		}
		// Each count matches how many words the loop above recorded under the corresponding place.
		assertEquals("（4）（1）（2）（3）（4）", counts);
		click(tree, -2005);
		assertEquals(-2005, ContainerFragment.GetSettingFragment().getCurCourseID());
		assertEquals("做过词义练习的单词", ((TextView) dict.getView().findViewById(R.id.tvCurDict)).getText().toString());
		assertEquals(3, ContainerFragment.GetIndexFragment().GetCurPageWordCount());
		// Three words were practised in the meaning quiz, and cat is the third row of the list.
		assertEquals("cat", shownWord(2));

		openDict();
		dict.getView().findViewById(R.id.btnBack).performClick();
		StartedApp.idle();
		assertTrue(dict.isHidden());
		assertFalse(ContainerFragment.self().isHidden());
		// Back only hides the tree; the course and the word list chosen before it stay.
		assertEquals(-2005, ContainerFragment.GetSettingFragment().getCurCourseID());
		assertEquals("cat", shownWord(2));
	}

	/**
	 * Builds the row that the helpers insert: every word gets CourseID 510, and ID and WordID both
	 * take the given id.
	 */
	private static Map<String, String> word(int id, String spelling) {
		Map<String, String> word = new HashMap<String, String>();
		word.put("ID", "" + id);
		word.put("WordID", "" + id);
		word.put("CourseID", "510");
		word.put("Spelling", spelling);
		return word;
	}

	private static String shownWord(int position) {
		ListView list = (ListView) indexView(R.id.listWords);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	private static void openDict() {
		indexView(R.id.btnWordsDict).performClick();
		StartedApp.idle();
	}

	private static Element element(ListView tree, int position) {
		return (Element) tree.getAdapter().getItem(position);
	}

	/**
	 * Finds the visible row that holds the node with this id; a closed branch hides its children,
	 * so the search then fails with an AssertionError naming the id.
	 */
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
		// performItemClick with a null view still reaches the tree's item-click listener with the
		// row's position and id.
		tree.performItemClick(null, position, position);
		StartedApp.idle();
	}
}
