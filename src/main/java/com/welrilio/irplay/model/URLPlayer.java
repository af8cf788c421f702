/*
 * Runnable that streams an IR data file from a URL into the IR engine and plays the result; setURL
 * must come first. run skips the header, feeds each following byte to the engine, then converts
 * the data, builds hex at IR.H38K and turns it into decimal. It plays the result only when it is
 * not null, and errors are only printed.
 */
package com.welrilio.irplay.model;

import co.kr.welrilio.irbuiltin.IR;
import co.kr.welrilio.irbuiltin.IRApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLPlayer implements Runnable {
	
	private IRApplication mIRApp;
	private String mURL;
	
	public URLPlayer(IRApplication irApp){
		mIRApp = irApp;
	}
	public void setURL(String path) {
		mURL = path;
	}
	
	@Override
	public void run() {

		URL url;
		try {
			url = new URL(mURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			
			InputStream is = conn.getInputStream();
			// Skip the 24-byte header before feeding data
			int d = 24;
			int bytesRead;
			boolean dataStart = false;
			
			mIRApp.initData();
			while( (bytesRead = is.read()) != -1 )
			{
				if(dataStart){
					mIRApp.inputData(bytesRead);
				} 
				else 
				{
					// The 24th byte sets dataStart, so the 25th is the first fed; a file of 24
					// bytes or fewer feeds nothing.
					if(--d <= 0 ) {
						dataStart = true;
					} else {
						dataStart = false;
					}
				}
			}
			mIRApp.convertData();
			String s = mIRApp.makeHex(IR.H38K);
			s = mIRApp.hex2dec(s);
			if( s != null ){
				mIRApp.playSound(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
