/*
 * Uses ZXing to encode text into a 200×200 black-and-white QR bitmap saved as a PNG, and to decode
 * codes from image files. encodeQr builds a pixel array from the BitMatrix, and saveQrImage
 * compresses that bitmap to disk. decodeQrFile loads a Bitmap and passes it through
 * BitmapLuminanceSource and a HybridBinarizer to a MultiFormatReader. Failures are printed and
 * turned into null or empty results rather than thrown.
 */
package com.letv.run4fun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class QrCodeUtil {
	private static int width = 200; // 二维码图片宽度  
	private static int height = 200; // 二维码图片高度  
	
	private static String decodeQr(Bitmap b) {
        BitmapLuminanceSource source = new BitmapLuminanceSource(b); 
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source)); 
        // MultiFormatReader tries several barcode formats, so codes other than QR in the image can
        // be decoded too.
        Reader reader = new MultiFormatReader(); 
        String result = null;
        try { 
        	Result r = reader.decode(bitmap);            
            result = r.getText(); 
        } 
        catch (Exception ex){
        	ex.printStackTrace();
		} 
        return result;		
	}
	public static String decodeQrFile(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        // Returns "" when the file cannot be loaded as an image, but null when it loads and no
        // code is found in it.
        return b == null ? "" : decodeQr(b);
	}
    /**
     * Writes a PNG at path. Nothing is written for null or empty text or a failed encode.
     */
    public static void saveQrImage(String path, String text) {  
        Bitmap b = encodeQr(text);
        if (b == null) return;
        
        File file=new File(path);
        try {   
            BufferedOutputStream bios=new BufferedOutputStream(new FileOutputStream(file));    
            b.compress(Bitmap.CompressFormat.PNG, 100, bios);    
            bios.flush();    
            bios.close();
            Log.e("wokao zxingqr save ", path);    
        }   
        catch (IOException e1) {   
            e1.printStackTrace();   
        } 
    }      
	private static Bitmap encodeQr(String content) {
		Bitmap result;
    try { 
      // Null or empty text gives null here, so saveQrImage writes no file.
      if (content == null || "".equals(content) || content.length() < 1) { 
        result = null;  
      }
      else {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>(); 
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
        // Level H is ZXing's highest error correction, which takes more modules and so fits less
        // text into the fixed 200-pixel image.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        QRCodeWriter writer = new QRCodeWriter();
        
        // 生成二维码矩阵信息  
        BitMatrix bitMatrix = writer.encode(content,  
                                                   BarcodeFormat.QR_CODE, width, height, hints);
        // Row-major layout: pixel (x, y) sits at y * width + x, so x=3, y=2 lands at index 403.
        // Set modules become opaque black and the rest opaque white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
          for (int x = 0; x < width; x++) {
            if (bitMatrix.get(x, y))  
              pixels[y * width + x] = 0xff000000;
            else  
              pixels[y * width + x] = 0xffffffff;
          }
        }
        
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);        
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // Any encode failure, such as text too long for a QR code, yields null.
      result = null;
    } 
    return result;
  }
}
