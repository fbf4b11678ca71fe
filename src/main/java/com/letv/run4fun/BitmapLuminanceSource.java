/*
 * Builds a ZXing luminance source from an Android bitmap. The constructor converts every pixel
 * once into one greyscale byte, row by row, and the getters then serve that array.
 */
package com.letv.run4fun;

import android.graphics.Bitmap;

public final class BitmapLuminanceSource extends com.google.zxing.LuminanceSource {

	private final byte[] luminances;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());

		// Approximate each pixel's luminance as (r + 2g + b) / 4.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		luminances = new byte[width * height];
		for (int y = 0; y < height; y++) {
			final int offset = y * width;
			for (int x = 0; x < width; x++) {
				final int pixel = pixels[offset + x];

				final int r = ((pixel >> 16) & 0xff);
				final int g = ((pixel >> 8) & 0xff);
				final int b = (pixel & 0xff);
				// Grey pixels keep their channel value exactly. Others are weighted, so r=100,
				// g=200, b=40 gives (100+400+40)>>2 = 135. Alpha is ignored, and values above 127
				// wrap to negative when cast to byte.
				if (r == g && g == b) {
					luminances[offset + x] = (byte) r;

				} else {
					luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
				}
			}
		}
	}

	@Override
	public final byte[] getMatrix() {
		return luminances;
	}

	@Override
	public final byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException(
					"Requested row is outside the image: " + y);
		}
		int width = getWidth();
		// A caller's buffer is reused when it is long enough and a new row is allocated otherwise,
		// so callers must use the returned array.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}
}
