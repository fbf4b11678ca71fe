/*
 * Turns an ARGB pixel array into a black-and-white image. It converts each pixel to luminance and
 * histogram-equalizes the levels. Each equalized level is then compared with a threshold.
 */
package com.letv.run4fun;

import android.graphics.Color;

final class HistogramThreshold
{
	  final HomeActivity activity;

	  HistogramThreshold(HomeActivity activity){
	    this.activity = activity;
	  }

	  /**
	   * Equalizes the luminance histogram, then binarizes. An equalized level >= value gives white,
	   * otherwise black. Overwrites input with gray levels.
	   */
	  static void threshold(int[] input, int[] output, int w, int h,int value){
	    int[] histogram = new int[256];
	    int[] normalized = new int[256];
	    for (int i = 0;i<256;i++) {
	      histogram[i] = 0;
	      normalized[i] = 0;
	    }
	    int total = h * w;
      for (int i = 0; i < h; i++) {
        for (int j = 0; j < w; j++) {
          int y = j + i * w;
          int r = input[y] >> 16 & 0xFF;
          int g = input[y] >> 8 & 0xFF;
          int b = input[y] & 0xFF;
          // The weights 0.3, 0.59 and 0.11 sum to 1, so gray stays within 0..255 and is a valid
          // histogram index.
          int gray = (int)(b * 0.11 + (0.3 * r + 0.59 * g));
          histogram[gray]++;
          input[y] = gray;
        }
      }
	    for (int i = 0; i < 256; i++) {
	      double sumOfPixels = 0.0;
	      for(int j=0;j<=i;j++) {
	        // Running fraction of pixels at or below level i. For example, if half the pixels are
	        // at or below i, normalized[i] becomes (int)(0.5 * 255) = 127.
	        sumOfPixels += histogram[j] / (double) total;
	      }
	      normalized[i] = (int)(sumOfPixels * 255.0);
      }
	    for(int i = 0,offset=0;i<h;i++,offset+=w)
	      for (int j = 0; j < w; j++) {
	        output[offset+j] = normalized[input[offset+j]] >= value ? Color.WHITE : Color.BLACK;
	      }
	  }
}
