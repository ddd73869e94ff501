/*
 * Reflects over the nested classes of the recyclerview library's R and compares each int resource
 * id with the field of the same name in the app's R.
 */
package com.vallevia.realcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * aapt's R for the library package holds every packaged resource with the id aapt gave it:
 * each must equal the id that the first commit's R.java names.
 */
public class ResourceIdsTest {

	@Test
	public void packagedResourcesKeepTheIdsOfRJava() throws Exception {
		int checked = 0;
		for (Class<?> packaged : Class.forName("android.support.v7.recyclerview.R").getDeclaredClasses()) {
			Class<?> mine;
			try {
				mine = Class.forName("com.vallevia.realcast.R$" + packaged.getSimpleName());
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : packaged.getDeclaredFields()) {
				// Only plain int ids are compared; int[] styleable arrays are skipped, as are
				// classes and fields that the app's R lacks.
				if (f.getType() != int.class) {
					continue;
				}
				Field own;
				try {
					own = mine.getField(f.getName());
				} catch (NoSuchFieldException e) {
					continue;
				}
				assertEquals(f.toString(), f.getInt(null), own.getInt(null));
				checked++;
			}
		}
		assertTrue(checked > 0);
	}
}
