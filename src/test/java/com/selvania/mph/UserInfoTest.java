/*
 * Drives the user-information form through the Host helper under Robolectric in two steps. A first
 * OK with no country chosen must show the error and save nothing. A second OK with every answer
 * given must return to Main and leave the answers, the asked-before flag and five printing points
 * in the preferences.
 */
package com.selvania.mph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	private SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE; the form's answers and points are read back from this
		// "MPD" file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MPD", 0);
	}

	@Test
	public void formValidatesThenSavesAnswersAndFivePoints() {
		Host host = Host.launch();
		assertTrue(Model_GlobatVariable.g().MaxListNumOnScreen > 0);
		host.click("User information");
		host.type("editTextZipCode", "10001");
		host.click("checkBoxMale");
		host.click("OK");
		// no country chosen: the code's error, nothing saved
		assertTrue(host.screen().contains("Please answer every question."));
		assertFalse(prefs().contains("user info zipcode"));
		// Closes the error message so the same form can be completed.
		host.click("OK");

		host.click("checkBoxOthers");
		host.click("checkBoxUS");
		host.click("OK");
		assertEquals("Main", host.top().getClass().getSimpleName());
		assertEquals("male", prefs().getString("user info gender", null));
		assertEquals("US", prefs().getString("user info country", null));
		assertEquals("single", prefs().getString("user info marital", null));
		assertEquals("10001", prefs().getString("user info zipcode", null));
		assertTrue(prefs().getBoolean("has asked user info before", false));
		// Starts from 0 in a fresh preferences file, so 5 is exactly what the form granted.
		assertEquals(5, prefs().getInt("pagePrintingPoint", 0));
	}
}
