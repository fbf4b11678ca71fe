/*
 * A single process-wide instance holds track uploads keyed by id. Each CacheEntry keeps display
 * metadata, a running byte offset and a recorder with its points. appendBase64 checks the caller's
 * offset, advances it, feeds the text to the entry's recorder and drains the samples through
 * addPoint. toJson lists the metadata, and getPayload builds one entry's GPS data. resolveUid
 * picks the user id and registers a plain entry and a "G-" prefixed entry for it, which getQrPath
 * writes into two QR images. Every method except getInstance synchronizes on the instance.
 */
package com.letv.run4fun;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class TrackCache {

	private static TrackCache instance=new TrackCache();
	public static TrackCache getInstance() {
		return instance;
	}

	Map<String, CacheEntry> entries=new HashMap<>();
	String qrPath=null;
	String gQrPath=null;
	String uid=null;
	
	private TrackCache() {
	}
	
	/**
	 * Emits {key:{k,f,n,o},...}. Each entry's brace is closed before the next key, and the final
	 * "}}" closes the last entry and the object, a lone "}" the empty one. Values are not escaped.
	 */
	public synchronized String toJson(){	
	  StringBuilder builder=new StringBuilder(2048);
	  builder.append("{");
	  boolean first=true;
	  for (Map.Entry<String, CacheEntry> entry :entries.entrySet()) {
		  builder.append((first?"\"":"},\"")+entry.getKey()+"\":{");
		  first=false;
		  CacheEntry e=entry.getValue();
		  builder.append("\"k\":\"");builder.append(e.key);builder.append("\"");
		  builder.append(",\"f\":\"");builder.append(e.icon);builder.append("\"");
		  builder.append(",\"n\":\"");builder.append(e.name);builder.append("\"");
		  builder.append(",\"o\":");builder.append(e.offset);
	  }
	  builder.append(first?"}":"}}");
	  return builder.toString();
	}

	/**
	 * The path is computed once: later calls return the stored path even if uid changes later.
	 * When uid is unset, it is resolved first.
	 */
	synchronized String getQrPath(runapp app){
		if(qrPath!=null){
			return qrPath;
		}
		if(uid==null){
			resolveUid(app);
		}
		qrPath=new StringBuilder(runapp.getDirPath(2)).append("/qrx.png").toString();
		gQrPath=new StringBuilder(runapp.getDirPath(2)).append("/qrx.png.g.png").toString();
		QrCodeUtil.saveQrImage(qrPath,uid);
		QrCodeUtil.saveQrImage(gQrPath,"G-"+uid);
		return qrPath;
	}
	

	public synchronized String appendBase64(String key,String data,int offset){
	  CacheEntry entry= entries.get(key);
	  if(entry==null){
		  entry=new CacheEntry(this);
		  entries.put(key,entry);
	  }
	  entry.key=key;
	  // When the offsets differ, the expected offset is returned unchanged and nothing is
	  // appended.
	  if(entry.offset!=offset)
		  return String.valueOf(entry.offset);
	  data=data.replaceAll("\r|\n", "");
	  int length=data.length();
	  // decoded byte count of the base64 data
	  int total=length*3/4;
	  // Padding reduces the count. For example, 8 characters ending in "==" give 8*3/4 - 2 = 4
	  // bytes. Empty data leaves the offset as it is and appends nothing.
	  if (data.endsWith("=="))
		  total-=2;
	  else if(data.endsWith("="))
		  total--;
	  entry.offset+=total;
	  int position=0;
	  while (length>0) {
		  // Feeds at most 1024 characters per append and drains the recorder's samples after each
		  // one. Data that fits in a single chunk is passed whole.
		  int chunk=1024>length?length:1024;
		  if(position==0 && chunk==length)
			  entry.append(data);
		  else
			  entry.append(data.substring(position,position+chunk));
		  long sample;
		  // The first append has created recorder and pointBuffer, so neither is null here.
		  while ((sample=entry.recorder.readSample(entry.pointBuffer))>=0) {
		    if (entry.previousPoint == null) {
		        entry.previousPoint = new GpsPoint(entry.pointBuffer);
		    }
		    entry.addPoint(entry.pointBuffer,sample);
		    entry.previousPoint = new GpsPoint(entry.pointBuffer);
		  }
		  position+=chunk;
		  length-=chunk;
	  }
	  return String.valueOf(entry.offset);	  	  	  
	}

	/**
	 * Keeps key, icon and name but drops the offset and decoded track. An unknown key is a no-op.
	 */
	public synchronized void reset(String key){
	  Log.e("wokao","reset");
	  CacheEntry entry=entries.get(key);
	  if(entry!=null){
		  CacheEntry fresh=new CacheEntry(this);
		  fresh.key=entry.key;
		  fresh.icon=entry.icon;
		  fresh.name=entry.name;
		  entries.put(key,fresh);
	  }
	}
	
	public synchronized void put(String key,String icon,String name,int offset){
	  CacheEntry entry= entries.get(key);
	  if(entry==null){
		  entry=new CacheEntry(this);
		  entries.put(key,entry);
	  }
	  entry.icon=icon;
	  entry.name=name;
	  if(offset>=0)
		  entry.offset=offset;
	  entry.key=key;
	}
	
	synchronized String resolveUid(runapp app){
		String settingUid=app.getSetting("irun_uid");
		// Keeps the current uid when the setting is empty or matches it. Otherwise a non-empty
		// setting wins, and an empty one falls back to deviceId.
		if(uid!=null && (settingUid.equals("") ||  settingUid.equals(uid))){
			return uid;
		}
		if(settingUid.equals("")){
			uid=app.deviceId;
		}
		else{
			uid=settingUid;
		}
		String name=app.getSetting("troln");
		String icon=app.getSetting("trolf");
		// When the default launcher icon is set and a weibo session exists, the weibo name and
		// icon are used instead.
		if(icon.equals("./ic_launcher.png")){
			 if(app.getWeiboSession()!=null){
				 name=app.getSetting("weibo_name");
				 icon=app.getSetting("weibo_icon");
			 }
		}
		// Moving away from the device id drops both entries that were registered under it.
		if(!uid.equals(app.deviceId)){
			entries.remove(app.deviceId);
			entries.remove("G-"+app.deviceId);
		}
		// An offset of -1 keeps any existing offset.
		put(uid,icon,name,-1);
		put("G-"+uid,icon,name,-1);
		return uid;
	}

	public synchronized String getPayload(String key){
		CacheEntry entry=entries.get(key);
		// The key must already be present in entries.
		return entry.buildGpsData(entry.pointBuffer,0L,0L);
	}
}
