package com.a.a.g.c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaskTest {
	@Test
	public void penalties() {
		byte[] s = { 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0 };
		b row = new b(18, 1), col = new b(1, 18);
		for (int i = 0; i < 18; i++)
			row.c()[0][i] = col.c()[i][0] = s[i];
		for (b m : new b[] { row, col }) {
			assertEquals(8, e.a(m)); // two runs of 6: 3 + 1 each, the second at the line's end
			assertEquals(40, e.b(m)); // 1:1:3:1:1 at the edge: the modules beyond it count as clear
		}
	}
}
