/*
 * A SAX handler that turns an XML track of trkpt elements into points on a GpsFileLoader.
 * startElement captures the lat, lon and steps attributes of trkpt, and starts buffering text for
 * ele, time, type and steps. endElement stores that text in the loader's fields array. On a
 * closing trkpt it parses the fields into the loader's point, passes it to addPoint and records it
 * with its step count and date. endDocument sends the built GPS data to the host page and closes
 * the recorder.
 */
package com.letv.run4fun;

import android.util.Log;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class TrackHandler extends DefaultHandler{
	
	final GpsFileLoader loader;
	/**
	 * Non-negative while inside an element whose text is being collected, and -1 otherwise.
	 */
	int textState=-1;
	
	public TrackHandler(GpsFileLoader loader) {
		super();
	    this.loader = loader;
	}
	
	@Override
	public InputSource resolveEntity(String publicId, String systemId){
		// external entities are never loaded
		return new InputSource(new StringReader(""));
	}
	
	public final void characters(char[] buff, int offset, int length){
	    if (this.textState >= 0) {
	      // SAX may split one text node across several calls, so the text is appended to the
	      // buffer, not replaced.
	      this.loader.textBuffer.append(new String(buff, offset, length));
	    }
	}
	
	public final void endDocument() throws SAXException{
	    if (this.loader.host != null) {
	      this.loader.host.jsBridge.set_gps(this.loader.buildGpsData(this.loader.point,0L,0L));
	      this.loader.host.loadUrl("javascript:gps_cb(0)");
	    }
	    this.loader.reader.close();
	    super.endDocument();
	}
	
	public final void endElement(String uri, String localName, String qName){
		// The fields are never cleared between points, so a trkpt without ele, time or steps
		// reuses the previous point's values.
		if(qName.equals("type")){
			this.loader.fields[4]=this.loader.textBuffer.toString();		    
		}
		else if(qName.equals("ele")){
			this.loader.fields[2] = this.loader.textBuffer.toString();
		}
		if(qName.equals("time")){
		      this.loader.fields[3]=this.loader.textBuffer.toString();
		}
		if(qName.equals("steps")){
		      this.loader.fields[5]=this.loader.textBuffer.toString();
		}
	    try {
	      if(qName.equals("trkpt"))
	    	try {
	        // An empty elevation leaves the point's altitude as it was.
	        if(!this.loader.fields[2].equals("")) {
	          this.loader.point.altitude = Double.parseDouble(this.loader.fields[2]);
	        }
	        this.loader.point.longitude = Double.parseDouble(this.loader.fields[1]);
	        this.loader.point.latitude = Double.parseDouble(this.loader.fields[0]);         
	        SimpleDateFormat dateFormat;
	        // A dot in the timestamp means fractional seconds, which selects the .SSS pattern.
	        // Both patterns expect a literal Z and are read in UTC.
	        if(this.loader.fields[3].indexOf(".")>0)
	        	dateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	        else
	        	dateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	        Date date=dateFormat.parse(this.loader.fields[3]);
	        this.loader.point.time = date.getTime();	
	        if(this.loader.previousPoint == null) {
		        this.loader.previousPoint = new GpsPoint(this.loader.point);
		    }
	        this.loader.addPoint(this.loader.point,0L);
	        // A non-numeric steps value throws here, after addPoint has already run. The outer
	        // catch logs it.
	        this.loader.reader.recordSampleAt(this.loader.point,Integer.valueOf(this.loader.fields[5]),date);
	        this.loader.previousPoint = new GpsPoint(this.loader.point);
	      }catch(ParseException e) {
		      Log.e("wokao TYPE=",this.loader.fields[4]+"="+this.loader.fields[3]+"/\\"+this.loader.fields[2]+"/\\"+this.loader.fields[0]+"/\\"+this.loader.fields[1]);
		      e.printStackTrace();
		  }
	    } catch (Exception e) {
	    	Log.e("wokao-loadFile",e.toString());
		    e.printStackTrace();
	    }
	    this.textState = -1;
	}
	
	public final void startDocument(){
	}	
	
	public final void startElement(String uri, String localName, String qName, Attributes attributes){
	    // Text outside ele, time, type and steps is ignored, since trkpt carries its values as
	    // attributes.
	    this.textState = -1;
	    if(qName.equals("trkpt"))
	    	for (int i = 0; i < attributes.getLength(); i++) {
	    		if(attributes.getLocalName(i).equals("lat"))
	    			this.loader.fields[0] = attributes.getValue(i);
	    		else if(attributes.getLocalName(i).equals("lon"))
	    			this.loader.fields[1] = attributes.getValue(i);
	      	    else if(attributes.getLocalName(i).equals("steps"))
	      	    	this.loader.fields[5] = attributes.getValue(i);
	 		}
	    else if(qName.equals("ele") || qName.equals("time") || qName.equals("type") || qName.equals("steps")) {
	      this.loader.textBuffer = new StringBuilder();
	      this.textState = 1;
	    }
	}
}
