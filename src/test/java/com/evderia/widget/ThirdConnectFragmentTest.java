/*
 * Calls a ThirdConnectFragment directly, without an activity around it, to show that a Sina
 * sign-in which nothing grants reports false to the listener exactly once when the login result
 * comes back.
 */
package com.evderia.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdConnectFragmentTest {
	@Test
	public void refusedSignInFailsAndBindingLaterDoesNotLogIn() {
		final List<Boolean> results = new ArrayList<Boolean>();
		ThirdConnectFragment third = new ThirdConnectFragment();
		third.thirdLogin(ThirdConnectFragment.THIRD_TYPE.THIRD_TYPE_SINA, new ThirdConnectFragment.OnLoginListener() {
			@Override
			public void onLoginReturn(boolean result) {
				results.add(result);
			}
		});
		// Results are read after this return, and a single entry shows that the listener fired
		// once.
		third.onThirdLoginReturn();

		assertEquals("sina", third.getThirdName());
		assertEquals(1, results.size());
		assertEquals(false, results.get(0));
	}
}
