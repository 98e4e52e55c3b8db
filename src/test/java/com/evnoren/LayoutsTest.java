/*
 * Inflates every layout id found by reflection on R.layout into a throwaway parent. Each failure
 * is collected as the layout's name plus the exception, so one run reports every broken layout
 * instead of stopping at the first.
 */
package com.evnoren;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates, with the custom views it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws IllegalAccessException {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		List<String> broken = new ArrayList<>();
		for (Field layout : R.layout.class.getFields()) {
			try {
				inflater.inflate(layout.getInt(null), new FrameLayout(RuntimeEnvironment.getApplication()), false);
			} catch (RuntimeException e) {
				broken.add(layout.getName() + ": " + e);
			}
		}
		// Comparing with an empty list puts every collected failure into the assertion message.
		assertEquals(List.of(), broken);
	}
}
