/*
 * Runnable that turns a comma-separated list of byte values into an IR signal and plays it. run
 * feeds each parsed value to the IR engine, converts the data, builds hex at IR.H38K, converts
 * that to decimal and plays it only when the result is not null. Any exception, including calling
 * run before setData, is printed, and nothing plays.
 */
package com.welrilio.irplay.model;

import co.kr.welrilio.irbuiltin.IR;
import co.kr.welrilio.irbuiltin.IRApplication;

import java.util.StringTokenizer;

public class DataPlayer implements Runnable
{
	private IRApplication mIRApp;
	
	private int[] mData;
	
	public DataPlayer(IRApplication irApp){
		mIRApp = irApp;
	}
	
	public void setData(String s) {
		// StringTokenizer skips empty tokens, so a trailing comma such as "12,34," yields two
		// values.
		StringTokenizer tokenizer = new StringTokenizer(s, ",");
		int count = tokenizer.countTokens();
		mData = new int[count];
		
		for(int i = 0; i < count; i++) {
			mData[i] = Integer.parseInt(tokenizer.nextToken());
		}
	}
	
	@Override
	public void run() {
		try{
			mIRApp.initData();
			for(int i = 0; i < mData.length; i++) {
				mIRApp.inputData(mData[i]);
			}
			mIRApp.convertData();
			String s = mIRApp.makeHex(IR.H38K);
			s = mIRApp.hex2dec(s);
		
			if( s != null ){
				mIRApp.playSound(s);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
