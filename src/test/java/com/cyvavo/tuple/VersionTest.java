/*
 * Checks that a four-number version prints its numbers joined by dots, and that tuples compare and
 * hash by their values, with the order of the values counting.
 */
package com.cyvavo.tuple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class VersionTest {

	@Test
	public void printsItsFourNumbersWithDots() {
		assertEquals("1.2.30.4", new Version(1, 2, 30, 4).toString());
	}

	@Test
	public void tuplesCompareByValue() {
		assertEquals(new Version(1, 2, 3, 4), new Version(1, 2, 3, 4));
		assertEquals(new Version(1, 2, 3, 4).hashCode(), new Version(1, 2, 3, 4).hashCode());
		assertNotEquals(new Version(1, 2, 3, 4), new Version(1, 2, 4, 3));
		// The same two strings in swapped order must not be equal, so Pair equality depends on
		// position as well as value.
		assertNotEquals(new Pair<String, String>("a", "b"), new Pair<String, String>("b", "a"));
	}
}
