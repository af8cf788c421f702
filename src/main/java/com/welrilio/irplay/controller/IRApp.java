/*
 * Application-wide controller created once per process: onCreate gets the IR engine, opens the
 * database helper, starts a single worker thread and measures the screen, in that order, so later
 * calls can rely on all four. Playback and download requests each build a fresh runnable and queue
 * it on that one thread, so they run one at a time in the order they were submitted. Remote list
 * and button queries go straight to the database helper. Button layout is scaled by the ratio and
 * offsets worked out from the screen size.
 */
package com.welrilio.irplay.controller;

import android.app.Application;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import co.kr.welrilio.irbuiltin.IRApplication;

import com.welrilio.irplay.data.IRPLAY;
import com.welrilio.irplay.model.DBOpenHelper;
import com.welrilio.irplay.model.DataPlayer;
import com.welrilio.irplay.model.FileController;
import com.welrilio.irplay.model.RemoteInfo;
import com.welrilio.irplay.model.URLDownloader;
import com.welrilio.irplay.model.URLPlayer;
import com.welrilio.irplay.view.RemoteImageButton;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IRApp extends Application 
{	
	private DBOpenHelper mDBHelper;

	private IRApplication mIRApp;
	private URLPlayer mURLPlayer;
	private DataPlayer mDataPlayer;
	private URLDownloader mDownloader;
	private ExecutorService mExecutorService;
	
	private int mWidth;
	private int mHeight;
	private float mAspectRatio;

	private float mRatio;
	private int buttonOffsetX = 0;	
	private int buttonOffsetY = 0;
	private int pageInsetX = 0;	
	private int pageShrinkY = 0;
	private int pageOffsetY = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();

		mIRApp = IRApplication.getIRInstance(getApplicationContext());
		
		mDBHelper = new DBOpenHelper(getApplicationContext(), IRPLAY.DB, null, 1);
		
		// With a single thread, tasks queued here never run at the same time; a download queued
		// behind a playback waits until the playback ends.
		mExecutorService = Executors.newSingleThreadExecutor();
		
		sizeCalculate();
	}

	private void sizeCalculate() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		mWidth = size.x;
		mHeight = size.y;
		mAspectRatio = (float) mWidth/mHeight;
		
		// Each axis factor divides the screen size by a fixed reference size; for example,
		// 720x1280 gives x = 2.25 and y ≈ 3.1068.
		float x = mWidth/320f,
				y = mHeight/412f;

		// US symbols keep '.' as the decimal separator so Float.valueOf can parse the text. The
		// ".##" pattern rounds to two places and drops a leading zero, so 3.1068 becomes "3.11"
		// and 0.753 becomes ".75", which still parses.
		DecimalFormat form = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
		x = Float.valueOf(form.format(x)); 
		y = Float.valueOf(form.format(y));
		// The smaller factor is kept; in the 720x1280 example mRatio is 2.25.
		mRatio = (x > y) ? y : x ;

		// These are exact float comparisons, so only screens whose width/height rounds to one of
		// the literals get an adjustment; any other aspect leaves every offset at 0. For example,
		// 720x1280 gives 0.5625, so pageShrinkY = 25 and buttonOffsetY = 15.
		if(mAspectRatio == 0.6f) {
			pageInsetX = 0;			
			pageShrinkY =  2;
		}else if(mAspectRatio == 0.666666666666666666666666666667f) {
			pageInsetX = 15;
		}else if(mAspectRatio == 0.75f) {
			pageInsetX = 30;
		}else if(mAspectRatio == 0.555555555555555555555555555556f) {
			pageInsetX = 0;			
			pageShrinkY = 35 ;
			pageOffsetY = 20;
			buttonOffsetY = 15;
		}else if(mAspectRatio == 0.562060889929742388758782201405f) {
			pageInsetX = 0;			
			pageShrinkY =  30 ;
			pageOffsetY = 20;
			buttonOffsetY = 30;
		}else if(mAspectRatio == 0.625f) {
			pageInsetX = 0;			
			pageShrinkY = 0;
			pageOffsetY = 5;
		}else if(mAspectRatio == 0.5625f) {
			pageInsetX = 0;
			pageShrinkY =  25 ;
			pageOffsetY = 0;
			buttonOffsetY = 15;
		}
	}

	public void playURL(String path) {
		mURLPlayer = new URLPlayer(mIRApp);
		mURLPlayer.setURL(path);
		mExecutorService.execute(mURLPlayer);
	}

	public void playData(String s) {
		mDataPlayer = new DataPlayer(mIRApp);
		mDataPlayer.setData(s);
		mExecutorService.execute(mDataPlayer);
	}
	
	public ArrayList<RemoteInfo> getRemoteList() {
		return 	mDBHelper.getRemoteList();
	}
	
	public void downloadRemote(String number, Handler handler) {
		// Files go under the app's private files directory, and the caller's handler receives the
		// progress messages.
		mDownloader = new URLDownloader(getFilesDir().getAbsolutePath());
		mDownloader.setArgs(number, handler, mDBHelper);
		mExecutorService.execute(mDownloader);
	}
	
	public boolean hasRemote(String number) {
		return mDBHelper.hasRemote(number);
	}
	
	/**
	 * Despite the name, this rewrites the RemoteList table so it holds exactly the given entries,
	 * in the given order.
	 */
	public void removeAllRemoteList(List<RemoteInfo> remoteList) {
		mDBHelper.removeRemoteListAll(remoteList);
	}
	
	/**
	 * Drops the remote's button table and deletes its folder of images; the remote's RemoteList
	 * row is not touched here.
	 */
	public void removeRemoteData(String number) {
		mDBHelper.removeRemoteData(number);
		FileController.deleteFiles(new File(getFilesDir(), number));	
	}
	
	/**
	 * Buttons are scaled by mRatio and shifted by the button offsets; buttonOffsetX stays 0
	 * because this class never assigns it.
	 */
	public RemoteImageButton[] getRemoteData(String number) {
		return mDBHelper.getRemoteData(number, getApplicationContext(), mRatio, buttonOffsetX, buttonOffsetY);
	}

	public float getRatio() {
		return mRatio;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public int getButtonOffsetX(){
		return buttonOffsetX;
	}
	
	public int getButtonOffsetY(){
		return buttonOffsetY;
	}
	
	public int getPageInsetX(){
		return pageInsetX;
	}
	
	public int getPageShrinkY() {
		return pageShrinkY;
	}
	
	public int getPageOffsetY() {
		return pageOffsetY;
	}
	
	public boolean isIRSupport() {
		return mIRApp.isIRSupport();
	}
}
