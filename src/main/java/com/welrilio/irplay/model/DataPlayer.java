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
		int count;
		StringTokenizer tokenizer = new StringTokenizer(s, ",");
		count= tokenizer.countTokens();
		mData = new int[count];
		
		for(int i = 0; i < count; i++) {
			mData[i] = Integer.parseInt(tokenizer.nextToken());
		}
	}
	
	@Override
	public void run() {
		try{
			int t_count;
			mIRApp.initData();
			t_count = mData.length;
			for(int i = 0; i < t_count; i++) {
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
