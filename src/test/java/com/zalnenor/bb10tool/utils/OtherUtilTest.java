/*
 * Robolectric tests for the OtherUtil algorithms: four in-place sorts, a recursive binary search,
 * a substring search, and two KMP-style next arrays.
 */
package com.zalnenor.bb10tool.utils;

import static com.zalnenor.bb10tool.utils.OtherUtil.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherUtilTest {
	@Test
	public void sortsInPlace() {
		int[][] inputs = {{5, -3, 9, 0, 5, 12, -7, 1, 9, 2}, {9, 7, 5, 3, 1}, {}};
		for (int[] src : inputs) {
			// bubbleSort is expected to sort descending while the other three sort ascending, so
			// desc is built by reversing the Arrays.sort result; the empty input only has to pass
			// without error.
			int[] asc = src.clone(), desc = new int[src.length], a, b, c, d;
			Arrays.sort(asc);
			for (int i = 0; i < asc.length; i++) desc[i] = asc[asc.length - 1 - i];
			bubbleSort(a = src.clone());
			insertSort(b = src.clone());
			insertSort1(c = src.clone());
			choiceSort(d = src.clone());
			assertArrayEquals("bubbleSort", desc, a);
			assertArrayEquals("insertSort", asc, b);
			assertArrayEquals("insertSort1", asc, c);
			assertArrayEquals("choiceSort", asc, d);
		}
	}

	@Test
	public void recursiveBinarySearch() {
		int[] a = {1, 3, 5, 7, 9, 11, 13};
		// Bounds are inclusive indices, 0 to 6 covering the whole array, and a miss returns -1.
		for (int i = 0; i < a.length; i++) assertEquals(i, binarySearch(a, a[i], 0, 6));
		for (int x : new int[]{0, 4, 8, 12, 14}) assertEquals(-1, binarySearch(a, x, 0, 6));
		// The index found is absolute: 11 within 3..6 is index 5.
		assertEquals(5, binarySearch(a, 11, 3, 6));
		assertEquals(-1, binarySearch(a, 9, 0, 2)); // outside the range
		assertEquals(-1, binarySearch(a, 5, 3, 2)); // empty range
	}

	@Test
	public void stringMatchReturnsFirstMatch() {
		assertEquals(0, stringMatch("abcdef", "abc"));
		assertEquals(1, stringMatch("zabcabc", "abc"));
		assertEquals(4, stringMatch("abxxabc", "abc")); // after a partial match at 0
		assertEquals(-1, stringMatch("xxab", "abc")); // text ends mid-match
		assertEquals(-1, stringMatch("ab", "abc"));
	}

	@Test
	public void stringMatchFindsOverlappingMatchAndOneChar() {
		assertEquals(3, stringMatch("abxabc", "abc"));
		// The mismatch at text index 2 ('a' against 'b') must not skip past index 1, where the
		// match starts.
		assertEquals(1, stringMatch("aaab", "aab")); // starts inside the partial match at 0
		assertEquals(2, stringMatch("ababac", "abac"));
		assertEquals(1, stringMatch("abc", "b"));
	}

	@Test
	public void kmpNextArrays() {
		// Each entry is the textbook 1-based nextval minus one, so -1 takes the place of 0.
		assertArrayEquals(new int[]{-1, -1, -1, 2}, next("aaab".toCharArray())); // Javadoc
		// textbook nextval 0 1 0 2 1 3 0 2 (1-based)
		assertArrayEquals(new int[]{-1, 0, -1, 1, 0, 2, -1, 1}, next("abaabcac".toCharArray()));
		// For abab the entry at 3 is 1, because the border "ab" ends at index 1; a prefix with no
		// border gets -1.
		assertArrayEquals(new int[]{-1, -1, 0, 1}, next1("abab".toCharArray())); // Javadoc
		// end index of the longest proper border
		assertArrayEquals(new int[]{-1, -1, 0, 0, 1, -1, 0, -1}, next1("abaabcac".toCharArray()));
	}
}
