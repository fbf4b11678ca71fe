/*
 * Recolors an image as a tint of one color. Each pixel's luminance is mapped through a precomputed
 * lightness table, combined with the hue and scaled saturation of the chosen color, and converted
 * from HSL back to RGB. The constructor builds the table and the tint once, and apply reuses them
 * for every pixel.
 */
package com.letv.run4fun;

import android.graphics.Color;

final class HslFilter
{
  final HomeActivity activity;
  double[] lookup;
  double hue;
  double saturation;
  
  public HslFilter(HomeActivity activity, int color, int brightness)
  {
    this.activity = activity;
    this.lookup = new double[256];
    double[] hsl=toHsl(color);
    this.hue = hsl[0];
    this.saturation = hsl[2];
    // Saturation shrinks with the square of brightness/255. For example, saturation 0.8 with
    // brightness 128 gives 0.8 * 0.252, about 0.2.
    this.saturation = this.saturation * (brightness / 255.0) * (brightness / 255.0);
    this.saturation = (this.saturation < 1.0) ? this.saturation : 1.0;
    for (int i = 0; i < 256; i++) {
      hsl = toHsl(Color.rgb(i, i, i));
      // The lightness boost peaks at mid brightness: 128 gives 1/9 extra, while 0 or 256 give
      // none. The value does not depend on i.
      double extra = (128 - Math.abs(brightness - 128)) / 128.0 / 9.0;
      double l = hsl[1] * (1.0f + extra);
      this.lookup[i] = ((l < 1.0) ? l : 1.0);
    }
  }
  
  private static int packArgb(double r,double g,double b){
	  return 0xFF000000 |((int)(r * 255.0) << 16) |((int)(g * 255.0) << 8) | (int)(b * 255.0);
  }
  
  private static double[] toHsl(int rgb)
  {
    int r = (rgb & 0xFF0000) >> 16;
    int g = (rgb & 0xFF00) >> 8;
    int b = rgb & 0xFF;
    int max = Math.max(r, Math.max(g, b));
    int min = Math.min(r, Math.min(g, b));
    double l = (max + min) / 2.0 / 255.0;
    // For gray input, hue and saturation are zero, which also avoids dividing by d == 0 below.
    if(max==min)
    	return new double[] { 0.0, l, 0.0 };
    else{
	    double rf = r / 255.0;
	    double gf = g / 255.0;
	    double bf = b / 255.0;
	    double maxf = max / 255.0;
	    double minf = min / 255.0;
	    double d = maxf - minf;
	    double h;
	    if(r==max)
	      h = (gf - bf) / d;
	    else if(g==max)
	      h = 2.0 + (bf - rf) / d;
	    else
	      h = 4.0 + (rf - gf) / d;
	    h /= 6.0;
	    if(h<0.0)
	      h += 1.0;
	    // Returns {hue in 0..1, lightness, saturation}. Callers read lightness from index 1 and
	    // saturation from index 2.
	    return new double[] { h, l, (l < 0.5) ? d / (minf + maxf) : d / (2.0 - maxf - minf) };
    }
  }
  
  private static double hueToRgb(double m1, double m2, double h)
  {
    // Wraps h back by at most one period of 6. Sector 0..1 rises from m1 to m2, 1..3 holds m2,
    // 3..4 falls back, and the rest stays at m1.
    if (h > 6.0) {
      h -= 6.0;
    } else if (h < 0.0) {
      h += 6.0;
    }
    if (h < 1.0) {
      return m1 + (m2 - m1) * h;
    }
    if (h < 3.0) {
      return m2;
    }
    if (h < 4.0) {
      return m1 + (m2 - m1) * (4.0 - h);
    }
    return m1;
  }
  
  final void apply(int[] source, int[] dest, int w, int h)
  {
    for (int i = 0,offset=0; i < h; i++,offset+=w) {
      for (int j = 0; j < w; j++) {
        int index = source[offset + j] & 0xFFFFFF;
        // Integer luma with weights of 30, 59 and 11 percent yields an index from 0 to 255 into
        // lookup.
        double l = lookup[((index >> 16 & 0xFF) * 30 + (index >> 8 & 0xFF) * 59 + (index & 0xFF) * 11) / 100];
        int color;
        if (!(saturation > 0.0) && !(saturation < 0.0)) {
          // no saturation: plain gray
          color = packArgb(l, l, l);
        } else {
          double m2 = l > 0.5 ? l + saturation - saturation * l : (saturation + 1.0) * l;
          double m1 = l * 2.0 - m2;
          // Red, green and blue sample the hue shifted by +2, 0 and -2 sectors respectively.
          color = packArgb(hueToRgb(m1, m2, 6.0 * hue + 2.0), hueToRgb(m1, m2, 6.0 * hue), hueToRgb(m1, m2, 6.0 * hue - 2.0));
        }
        dest[offset + j] = color;
      }
    }
  }
}
