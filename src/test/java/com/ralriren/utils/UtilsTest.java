/*
 * getProperties pairs a row of keys with a row of values by index and leaves out a key whose value
 * is null; the two-String form builds a single property.
 */
package com.ralriren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Properties;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void getPropertiesPairsKeysWithValuesAndSkipsNulls() {
		Properties p = Utils.getProperties(new String[][] { { "track", "specialAbility", "laps" }, { "t1", null, "3" } });
		assertEquals(2, p.size());
		assertEquals("t1", p.getProperty("track"));
		assertEquals("3", p.getProperty("laps"));
		assertFalse(p.containsKey("specialAbility"));
		assertEquals("easy", Utils.getProperties("controlMode", "easy").getProperty("controlMode"));
	}
}
