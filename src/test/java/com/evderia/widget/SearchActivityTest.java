/*
 * Follows a word lookup on the search screen, from the settings button to the online page's
 * timeout and reload. The settings click only starts an intent, so the test builds SearchActivity
 * from that intent itself. Each search click is checked by the latest toast or dialog, and then by
 * the loading view and the web view's last loaded URL. The page's WebViewClient is driven by hand,
 * and the timeout is awaited by polling the reload button's visibility.
 */
package com.evderia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evderia.R;
import com.evderia.StartedApp;
import com.evderia.helper.HelperMd5Util;
import com.evderia.main.ContainerFragment;
import com.evderia.main.MainActivity;
import com.view.DataLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Settings' search opens the screen; an empty, too long or unknown word gets its hint; a word,
	 * in any case, shows its phonetics and meaning from Dow1.sql and its signed online page starts
	 * loading, which, redirected and with nothing arriving, ends in the failure with reload after the
	 * timeout, and the reload waits for its own; Back closes the screen.
	 */
	@Test
	public void looksUpAWordAndItsPageWhichTimesOutAndReloads() throws Exception {
		MainActivity main = StartedApp.start();
		SettingFragment setting = ContainerFragment.GetSettingFragment();
		ContainerFragment.GetIndexFragment().getView().findViewById(R.id.btnRight).performClick();
		StartedApp.idle();
		setting.getView().findViewById(R.id.btnSearch).performClick();
		StartedApp.idle();
		assertTrue(setting.isHidden());
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Robolectric records the started intent without launching it, so the activity is built
		// and set up here from that intent.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

		View go = search.findViewById(R.id.btnSearch);
		go.performClick();
		assertEquals("请您输入", ShadowToast.getTextOfLatestToast());
		TextView word = (TextView) search.findViewById(R.id.etSearch);
		word.setText("x".repeat(501));
		go.performClick();
		assertEquals("您输入的内容过长（最长500字符）， 请精简一些", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		word.setText("applex");
		go.performClick();
		assertEquals("很抱歉，在本地词库未找到结果，希望您在意见反馈里面将此问题反馈给我们", ShadowToast.getTextOfLatestToast());
		// The capitalised word still finds its entry, and it is passed on as typed, as the kw
		// parameter below shows.
		word.setText("Apple");
		go.performClick();
		assertEquals("ˈæpəl", text(search, R.id.btnPhonic));
		assertEquals("n. 苹果", text(search, R.id.btnMeaning));

		DataLoadingView loading = (DataLoadingView) search.findViewById(R.id.dataLoadingView);
		// Right after the lookup, the loading view shows the waiting text and hides its reload
		// button.
		assertLoading(loading, "正在加载数据，请稍后...", View.INVISIBLE);
		WebView web = (WebView) search.findViewById(R.id.webView);
		ShadowWebView shadowWeb = shadowOf(web);
		Uri page = Uri.parse(shadowWeb.getLastLoadedUrl());
		// Scheme, host and path are joined so that the query parameters can be checked on their
		// own.
		assertEquals("http://app.example/appsearch/", page.getScheme() + "://" + page.getHost() + page.getPath());
		assertEquals("Apple", page.getQueryParameter("kw"));
		String time = page.getQueryParameter("time");
		// The s parameter is the MD5 of the fixed salt string, the word and the time parameter
		// joined in that order, so it changes with every request time.
		assertEquals(HelperMd5Util.MD5("SIGN_SALT_PLACEHOLDER" + "Apple" + time), page.getQueryParameter("s"));

		// the page starts as on a device, is redirected, and nothing more comes
		shadowWeb.getWebViewClient().onPageStarted(web, page.toString(), null);
		// The second start for the same URL stands for the redirect; no onPageFinished call
		// follows, so only the timeout can end the loading.
		shadowWeb.getWebViewClient().onPageStarted(web, page.toString(), null);
		// Polls up to 400 times at 20 ms, about 8 s, until the reload button shows, idling the
		// looper so the timeout can post its change.
		for (int i = 0; i < 400 && loading.findViewById(R.id.btnReload).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			StartedApp.idle();
		}
		assertLoading(loading, "加载数据失败，请您检查网络设置", View.VISIBLE);
		loading.findViewById(R.id.btnReload).performClick();
		// The short sleep and the idle let the reload run. Afterwards the waiting text returns
		// with the button hidden, and the last loaded URL differs from the first one.
		Thread.sleep(50);
		StartedApp.idle();
		assertLoading(loading, "正在加载数据，请稍后...", View.INVISIBLE);
		assertTrue(!shadowWeb.getLastLoadedUrl().equals(page.toString()));

		search.findViewById(R.id.btnBack).performClick();
		assertTrue(search.isFinishing());
	}

	private static void assertLoading(DataLoadingView loading, String text, int reload) {
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(text, ((TextView) loading.findViewById(R.id.textViewLoading)).getText().toString());
		assertEquals(reload, loading.findViewById(R.id.btnReload).getVisibility());
	}

	private static String text(SearchActivity search, int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}
}
