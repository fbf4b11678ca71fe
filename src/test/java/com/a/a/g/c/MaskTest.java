package com.a.a.g.c;

import static org.junit.Assert.assertEquals;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaskTest {
	@Test
	public void penalties() {
		byte[] s = { 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0 };
		ByteMatrix row = new ByteMatrix(18, 1), col = new ByteMatrix(1, 18);
		for (int i = 0; i < 18; i++)
			row.getArray()[0][i] = col.getArray()[i][0] = s[i];
		for (ByteMatrix m : new ByteMatrix[] { row, col }) {
			assertEquals(8, MaskUtil.applyMaskPenaltyRule1(m)); // two runs of 6: 3 + 1 each, the second at the line's end
			assertEquals(40, MaskUtil.applyMaskPenaltyRule3(m)); // 1:1:3:1:1 at the edge: the modules beyond it count as clear
		}
	}
}
