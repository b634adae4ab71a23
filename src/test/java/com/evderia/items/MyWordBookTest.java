/*
 * Checks adding words to my word book and deleting them from it, all through the index's
 * textViewMyDict button. With nothing selected the button only prompts; with a selection it acts
 * on those words. The tree panel is then used to open the word book, after which the same button
 * deletes. The helpers click views on the index, idle the looper, and read the message of the
 * latest alert dialog.
 */
package com.evderia.items;

import static com.evderia.PracticePanels.indexView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.main.ContainerFragment;

import org.com.tree_view.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My word book (My.sql, the tree's 我的生词本, IndexFragment's course -100): the word list's textViewMyDict adds and deletes. */
@RunWith(RobolectricTestRunner.class)
public class MyWordBookTest {

	@Test
	public void addsTheSelectionThenDeletesItInTheBook() throws Exception {
		StartedApp.start();
		// With nothing selected, the button only asks for a selection.
		myDict();
		assertEquals("请您选择要添加到生词本的单词", hint());
		for (int position = 0; position < 3; position++) {
			clickWord(position);		// apple, book, cat
		}
		// With three words selected, the button adds them.
		myDict();
		assertEquals("已添加到我的生词本", hint());

		// The book's node shows its count of 3, and once the book is open the button switches to
		// deleting.
		assertEquals("我的生词本（3）", chooseWordBook());
		assertEquals("从生词本删除", text(R.id.textViewMyDict));
		// The restart keeps the word book open with its three words.
		StartedApp.restart();
		assertEquals("从生词本删除", text(R.id.textViewMyDict));
		assertEquals("apple book cat ", shownWords());
		myDict();
		assertEquals("请您选择要生词本删除的单词", hint());
		// Rows 0 and 2, apple and cat, are selected for deletion.
		clickWord(0);
		clickWord(2);
		myDict();
		assertEquals("删除成功", hint());
		assertEquals("book ", shownWords());
		// After deleting, the list shows only book and the selection count is back to 0.
		assertEquals("0", text(R.id.textViewSelectedWordCount));
		assertEquals("我的生词本（1）", chooseWordBook());
	}

	private static String text(int id) {
		return ((TextView) indexView(id)).getText().toString();
	}

	private static void myDict() {
		indexView(R.id.textViewMyDict).performClick();
		StartedApp.idle();
	}

	private static String hint() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Passes no row view and uses the position as the id, then idles so the selection is applied.
	 */
	private static void clickWord(int position) {
		((ListView) indexView(R.id.listWords)).performItemClick(null, position, position);
		StartedApp.idle();
	}

	private static String shownWords() {
		ListView list = (ListView) indexView(R.id.listWords);
		String words = "";
		// Reads only the rows that are laid out, and puts a space after each word.
		for (int i = 0; i < list.getChildCount(); i++) {
			words += ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText() + " ";
		}
		return words;
	}

	/** Opens the tree, chooses the word book and returns its node's text as the tree showed it. */
	private static String chooseWordBook() {
		// Opens the tree panel and idles so that its list is filled before it is searched.
		indexView(R.id.btnWordsDict).performClick();
		StartedApp.idle();
		ListView tree = (ListView) ContainerFragment.GetWordsDictFragment().getView().findViewById(R.id.treeview);
		for (int i = 0; i < tree.getCount(); i++) {
			Element element = (Element) tree.getAdapter().getItem(i);
			// Picks the node whose id is -3000, clicks its row, and returns the text that node
			// had.
			if (element.getId() == -3000) {
				tree.performItemClick(null, i, i);
				StartedApp.idle();
				return element.getContentText();
			}
		}
		// Reached only when no row in the tree has that id.
		throw new AssertionError("the word book is not shown");
	}
}
