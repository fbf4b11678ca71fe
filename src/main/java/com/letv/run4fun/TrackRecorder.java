/*
 * Records GPS samples into native track files and reads them back. All file work goes through the
 * library loaded below, and one native handle is shared by both uses. Recording begins lazily at
 * the first recorded sample, which opens a new file; points are scaled to integers, buffered and
 * written four at a time. close writes the partial batch, releases the handle and returns the
 * path. Reading is open(path) followed by readSample calls until one returns a negative value.
 */
package com.letv.run4fun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TrackRecorder extends TrackRecord {
    static {
        System.loadLibrary("com_letv_run4fun_TrackRecord");
    }

    byte[] cachedBytes = null;
    /**
     * Fallback for timeSlot when nothing is recording; it is set on first need and then kept.
     */
    Date baseDate = null;
    String filePath = null;
    byte[] savedData = null;
    boolean dataRequested = false;
	/**
	 * Start of the current recording; null makes the next recorded sample open a new file.
	 */
	Date sampleDate = null;
	long nativeHandle = 0;
	/**
	 * Each row is one sample. The columns are altitude ×10, latitude ×1e6, longitude ×1e6, the ms
	 * offset from sampleDate, and steps.
	 */
	long[][] sampleBuffer = new long[4][5];
	int bufferIndex = 0;
	Date startDate = null;
	int startOffset = 0;
	int intervalSeconds = 60;
	
	TrackRecorder() {
		super();
	}	
	
	static File[] listTrackFiles() {
		File[] result;
		File dir = new File(runapp.getDirPath(2));
		TrackFileFilter filter = new TrackFileFilter();
		result = dir.listFiles(filter);
		return result;
	}
  
  public static String newTrackPath(Date date) {
    String result;
    if (date == null) date = new Date();
    result = runapp.getDirPath(2) + '/' +
        (new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss")).format(date);
    result = result + ".bs.track";

    // delete if there is an old file
    File f = new File(result);
    if (f.exists()) f.delete();
    
    result = f.getAbsolutePath();
    
    return result;
  }	
 
  private static byte[] readFileBytes(String path) {
    byte[] result = null;
    
    try {
      File f = new File(path);
      FileInputStream ips = new FileInputStream(f);
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      byte[] block = new byte[1024];
      int num = 0;
      
      for (;;) {
        num = ips.read(block);
        if (num == -1) break;
        os.write(block, 0, num);
      }
      
      ips.close();
      os.close();
      
      // Stays null if reading fails, including for a null path.
      result = os.toByteArray();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

	final int timeSlot() {
		Date date = sampleDate != null? sampleDate : baseDate != null? baseDate :
				(baseDate = new Date());
		int hour = date.getHours();
		// Each pair of hours counts as 60 minutes: at 13:37, 13 / 2 * 60 + 37 = 397 and 397 / 5 =
		// 79. Slots therefore run from 0 to 143, using the default time zone.
		int minute = hour / 2 * 60 + date.getMinutes();
		return minute / 5;
	}
	
	/**
	 * Reads the next sample of the opened track into the given point.
	 * @param point receives the sample values
	 * @return Returns -1 when no data, or the negative native result on failure.
	 */
	public final long readSample(GpsPoint point) {
		long ret = 0;
		long[] reading = new long[6];
		// The start time is fetched only on the first call after open(). Sample times from _12 are
		// offsets that get added to it.
		if (startDate == null) {
			_11(nativeHandle, reading);
			startDate = new Date();
			startDate.setTime(reading[1]);
		}
		int result = _12(nativeHandle, reading);
    if (result < 0) {
    	ret = result;
    }
    else if (reading[4] == 0 && reading[3] == 0 && reading[2] == 0 && reading[1] == 0) {
    	ret = -1;
    }
    else {
    	// Reverses the scaling in recordSampleAt: altitude 524 reads as 52.4, and latitude
    	// 39912345 as 39.912345.
    	reading[4] += startDate.getTime();
    	point.altitude = reading[1] / 10.0;
    	point.latitude = (double)reading[2] / 1000000;
    	point.longitude = (double)reading[3] / 1000000;  
    	point.time = reading[4];
    	// A negative reading[5] is reported as 0, so every successful read returns zero or more.
    	ret = reading[5] >= 0? reading[5] : 0;
    }		
    return ret;
	}
	
	public final void recordSample(GpsPoint point, long steps) {
		recordSampleAt(point, steps, null);
	}
	
	public final void recordSampleAt(GpsPoint point, long steps, Date date) {
		// start of a new track file
		if (sampleDate == null) {
			if (date != null) sampleDate = date;
			else {
				sampleDate = new Date();
				sampleDate.setTime(point.time);
			}
			filePath = newTrackPath(sampleDate);
			// A handle that is still open, such as one from open(), is released first.
			if (nativeHandle != 0) {
				_05(nativeHandle);
				nativeHandle = 0;
			}
			bufferIndex = 0;
			nativeHandle = _00(filePath, startOffset, intervalSeconds);
			_01(nativeHandle, sampleDate.getTime());
		}
		// values are stored as scaled integers; every 4 samples are written in one batch
		sampleBuffer[bufferIndex][0] = Math.round(point.altitude * 10);
		sampleBuffer[bufferIndex][1] = Math.round(point.latitude * 1000 * 1000);
		sampleBuffer[bufferIndex][2] = Math.round(point.longitude * 1000 * 1000);
    // A date argument later than point.time makes this offset negative.
    sampleBuffer[bufferIndex][3] = point.time - (sampleDate).getTime();
    sampleBuffer[bufferIndex][4] = steps;
    // Wraps after the fourth sample, so a batch is written on calls 4, 8, 12 and so on.
    if (++bufferIndex == 4) bufferIndex = 0;
    if (bufferIndex == 0) _02(nativeHandle,
    				sampleBuffer[0][0], sampleBuffer[0][1], sampleBuffer[0][2],	sampleBuffer[0][3], sampleBuffer[0][4], 
    				sampleBuffer[1][0], sampleBuffer[1][1], sampleBuffer[1][2], sampleBuffer[1][3], sampleBuffer[1][4], 
    				sampleBuffer[2][0], sampleBuffer[2][1],	sampleBuffer[2][2],	sampleBuffer[2][3], sampleBuffer[2][4], 
    				sampleBuffer[3][0], sampleBuffer[3][1], sampleBuffer[3][2], sampleBuffer[3][3], sampleBuffer[3][4]);	
	}
	
	final byte[] loadData(String path) {
    byte[] result;
    // Once cached, path is ignored. A failed read leaves the cache null, so null is returned and
    // the next call retries.
    if (cachedBytes != null) result = cachedBytes;
    else {
      try {
        File f = new File(path);
        FileInputStream ips = new FileInputStream(f);
        ByteArrayOutputStream os = new ByteArrayOutputStream(1000);
        byte[] block = new byte[1000];
        int num = 0;
        for (;;) {
          num = ips.read(block);
          if (num == -1) break;
          os.write(block, 0, num);
        }
        ips.close();
        os.close();
        cachedBytes = os.toByteArray(); 
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      result = cachedBytes;
    }
    return result;
  }

  public final void appendData(String base64) {
		_14(nativeHandle, base64);
	}

  /**
   * Prefers the open handle, then the bytes saved by the last close, else null. Calling it also
   * makes later close calls capture the file bytes.
   */
  public final byte[] getData() {
    byte[] result = null;
    
    dataRequested = true;

    if (nativeHandle != 0)  
      result = _03(nativeHandle);
    else if (savedData != null)
      result = savedData;
          
    return result;
  }
 	
  public final void open(String path) {
    // When recording, call close first: this releases the handle without writing buffered samples,
    // and leaves filePath and sampleDate set.
    if (nativeHandle != 0) {
      _05(nativeHandle);
      nativeHandle = 0;
    }
    // the next readSample fetches this track's start time
    startDate = null;
    nativeHandle = _10(path);
  }

	public final String close() {
		// Null when the handle came from open() or nothing was recording.
		String ret = filePath;
  	if (nativeHandle != 0) {
    	// Zeroes the current slot as an end marker and writes the partial batch. Without this, up
    	// to 3 buffered samples would be lost. A handle from open() is just closed.
    	if (filePath != null) {
    	sampleBuffer[bufferIndex][0] = sampleBuffer[bufferIndex][1] = sampleBuffer[bufferIndex][2] =
    	sampleBuffer[bufferIndex][3] = sampleBuffer[bufferIndex][4] = 0;			
    	_02(nativeHandle,
				sampleBuffer[0][0], sampleBuffer[0][1], sampleBuffer[0][2],	sampleBuffer[0][3], sampleBuffer[0][4], 
				sampleBuffer[1][0], sampleBuffer[1][1], sampleBuffer[1][2], sampleBuffer[1][3], sampleBuffer[1][4], 
				sampleBuffer[2][0], sampleBuffer[2][1],	sampleBuffer[2][2],	sampleBuffer[2][3], sampleBuffer[2][4], 
				sampleBuffer[3][0], sampleBuffer[3][1], sampleBuffer[3][2], sampleBuffer[3][3], sampleBuffer[3][4]);	    	
	    bufferIndex = 0;
    	}
			_05(nativeHandle);
			nativeHandle = 0;
    }
  	if (filePath != null) filePath = null;
  	// With a null path, as after reading, savedData becomes null.
  	if (this.dataRequested) this.savedData = readFileBytes(ret);
		sampleDate = null;
		return ret;
	}

	public final void flush() {
    if (nativeHandle != 0) _16(nativeHandle);
	}
  
  @Override
  protected final void finalize() throws Throwable {
  	if (nativeHandle != 0) {
    	if (filePath != null) {
        	sampleBuffer[bufferIndex][0] = sampleBuffer[bufferIndex][1] = sampleBuffer[bufferIndex][2] =
        	sampleBuffer[bufferIndex][3] = sampleBuffer[bufferIndex][4] = 0;			
        	_02(nativeHandle,
    				sampleBuffer[0][0], sampleBuffer[0][1], sampleBuffer[0][2],	sampleBuffer[0][3], sampleBuffer[0][4], 
    				sampleBuffer[1][0], sampleBuffer[1][1], sampleBuffer[1][2], sampleBuffer[1][3], sampleBuffer[1][4], 
    				sampleBuffer[2][0], sampleBuffer[2][1],	sampleBuffer[2][2],	sampleBuffer[2][3], sampleBuffer[2][4], 
    				sampleBuffer[3][0], sampleBuffer[3][1], sampleBuffer[3][2], sampleBuffer[3][3], sampleBuffer[3][4]);	    	
    	    bufferIndex = 0;    
        }
			_05(this.nativeHandle);
    	filePath = null;  		
    	nativeHandle = 0;
  	}
    super.finalize();
  }
}
