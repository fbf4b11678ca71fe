/*
 * Loads a track into the tracker state in one of two ways. loadPoints reads samples from a
 * recorder file and passes each to addPoint. loadFile parses an XML file with TrackHandler, which
 * fills point and fields and records each point. Either path can then hand built GPS data to the
 * host's bridge and call the page's gps_cb.
 */
package com.letv.run4fun;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class GpsFileLoader extends TrackerBase
{
  GpsPoint point=new GpsPoint();
  StringBuilder textBuffer;
  // lat, lon, ele, time, type, steps
  String[] fields = { "", "", "", "", "", "0" };
  TrackRecorder reader = new TrackRecorder();

  GpsFileLoader(){
	super();
  }
  
  GpsFileLoader(byte noop){
	  mode=3;
  }
  
  /**
   * Returns true only when more than ten samples were read. More than six samples is enough to
   * notify the host.
   */
  final boolean loadPoints(String path){
	  boolean ret=false;
	  this.reader.open(path);
	  long value;
	  int count=0;
	  while((value=this.reader.readSample(this.point))>=0){
		// The first sample is made its own previous point, so previousPoint is already set when
		// addPoint runs for it.
		if (this.previousPoint == null) {
	        this.previousPoint = new GpsPoint(this.point);
	    }
		addPoint(this.point,value);
		this.previousPoint = new GpsPoint(this.point);
		count++;
	  } 
	  if(count>6 && host!=null){
		  host.jsBridge.set_gps(this.buildGpsData(this.point,0L,0L));
		  host.loadUrl("javascript:gps_cb(0)");
	  }
	  ret=(count>10);
	  return ret;
  }
  
  final void loadFile(String path){
	try {
	  SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
	  Log.i("wokao-loadFile",path);
      parser.parse(new File(path), new TrackHandler(this));
    } catch (Exception e) {
      Log.e("wokao-loadFile",e.toString());
      e.printStackTrace();
    }
  }
}
