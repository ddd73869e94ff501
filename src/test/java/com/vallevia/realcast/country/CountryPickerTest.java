/*
 * Drives the country picker through its search box and one tap. Each setText filters the list at
 * once, so counts are read straight after it, and the tap finishes the screen with a result for
 * the caller named in class_name.
 */
package com.vallevia.realcast.country;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.vallevia.realcast.R;

/**
 * The rule the sign-in screens rest on: the country picker's search (by code, by pinyin) and its
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

	@Test
	public void searchFindsByCodeOrPinyinAndTheTapAnswersNameAndCode() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CountryActivity.class)
				.putExtra("class_name", "com.vallevia.realcast.other.LoginActivity");
		ActivityController<CountryActivity> controller = Robolectric.buildActivity(CountryActivity.class, start).setup();
		CountryActivity activity = controller.get();
		EditText search = (EditText) activity.findViewById(R.id.country_et_search);
		ListView list = (ListView) activity.findViewById(R.id.country_lv_list);

		// A bare code matches only that one country. With a leading plus, "+8" matches every code
		// that starts with 8, seven in all.
		search.setText("86");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("+8");
		assertEquals(7, list.getAdapter().getCount()); // 81 82 84 86 852 853 886
		// Pinyin names match too, and one pinyin name can match several entries.
		search.setText("riben");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("zhongguo");
		assertEquals(4, list.getAdapter().getCount());

		// The first row left by the last search answers RESULT_OK with its name and its code with
		// a plus in front.
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("中国", result.getStringExtra("countryName"));
		assertEquals("+86", result.getStringExtra("countryNumber"));
	}
}
