/*
 * Turns image URLs into base64 data URI strings and caches them both in memory and as files in a
 * cache directory. getImage checks the shared map first, then a file named after the URL, and
 * downloads over HTTP only when neither has it, writing the result to disk and then to memory. One
 * eagerly created instance holds the map and the directory.
 */
package com.letv.run4fun;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ImageCache {
	
	/**
	 * Maps each URL to its data URI; an entry is added only after a successful read, or a download
	 * followed by a write.
	 */
	private Map<String, String> imageMap = null;
	private String  cacheDir = null;
	
	private static ImageCache instance = new ImageCache();
	
	private  ImageCache() {
		super();		
		
		this.imageMap = new HashMap<String, String>();
		this.cacheDir = runapp.getDirPath(1);
	}
	
	public static ImageCache getInstance() {
		return instance;
	}
	

	private static String readFile(File file) throws IOException  
	{
	    BufferedReader reader = new BufferedReader( new FileReader(file));
	    String line  = "";
	    StringBuilder stringBuilder = new StringBuilder();
	    // Lines are joined without separators, so any line breaks in the file are dropped.
	    while( (null != line) && ((line = reader.readLine()) != null) ) 
	        stringBuilder.append(line);

	    reader.close();
	    return stringBuilder.toString();
	}
	
	private static void writeFile(File file,String data) throws IOException{
		
		//already exists, delete it;
		if( file.exists() ) {
			file.delete();
		}
		
		//stream all the data
		int count = 0;
        byte data_byte[] = new byte[1024 * 8];				        		    			
		InputStream is = new ByteArrayInputStream(data.getBytes());
        OutputStream os = new FileOutputStream(file);		        
        		        
        while( (count = is.read(data_byte,0,1024 * 8)) != -1 ){
    		os.write(data_byte,0,count);
        }		        
        
        //flush it
        os.close();
        is.close();
  
	}
	
	private static String downloadDataUri(String url) throws IOException {
		
		//make it as data uri
		StringBuilder sb = new StringBuilder();				
		//loading...
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet gets = new HttpGet(url);
			gets.setHeader("USER_AGENT","x");
			HttpResponse response = client.execute(gets);
			// an error page is not the image: nothing is cached, so the next call tries again
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new IOException(response.getStatusLine().toString());
			
			//make it as data uri
			HttpEntity  httpentity = response.getEntity();
			// The Content-Type header may be absent, which selects the image/png prefix below.
			Header mimeType = httpentity.getContentType();									
			InputStream is = response.getEntity().getContent();
			ByteArrayOutputStream   bos = new ByteArrayOutputStream();
			byte buff[] = new byte[1024 * 4];
			int count; 
			while( (-1 != (count = is.read(buff))) ) {
				bos.write(buff,0,count);
			}
			is.close();
			
			// Base64.DEFAULT wraps long output with line breaks, so the encoded text spans several
			// lines.
			String temp = new String(Base64.encode(bos.toByteArray(),Base64.DEFAULT));
			String mime = (null != mimeType)? mimeType.getValue() : null;
		
			
			// Example: Content-Type image/jpeg with the bytes "AB" gives
			// data:image/jpeg;base64,QUI= followed by a newline.
			if( null != mime) {
				sb.append("data:");
				sb.append(mime);
				sb.append(";base64,");
				sb.append(temp);
				
			} else {
				sb.append("data:image/png;base64,");				
				sb.append(temp);
			}			
		}
		finally {
			// Releases the client's connections whether the request succeeded or threw.
			client.getConnectionManager().shutdown();
		}
		return sb.toString();
		
	}
	/**
	 * Returns the data URI for url, or an empty string when reading, downloading or writing fails;
	 * failures are not stored, so a later call tries again.
	 */
	public final String getImage(String url) {
		String result = this.imageMap.get(url);		
		if( null == result ) {
			
			try {  
				
				//first locate it in the cache dir
				File   cache = new File(this.cacheDir + '/' + url.replace("http://","").replaceAll("/", ".") );
				if( cache.exists() )
					result = ImageCache.readFile(cache);
					
				// If writeFile throws, the downloaded text is discarded and nothing is put in the
				// map.
				if( null == result ) {
					result = ImageCache.downloadDataUri(url);
					Log.e("wokao dl img:",url + "/" +cache.getAbsolutePath());
					ImageCache.writeFile(cache, result);
				}
		      
				//cache it in memory
				this.imageMap.put(url,result);
		   
	      } 
		  catch(Exception e) {  
	         e.printStackTrace();  
	         result = "";  
	      } 		      
		}
		return result;
	}	
	
}
