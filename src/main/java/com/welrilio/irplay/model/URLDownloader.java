/*
 * Downloads one remote's files for a number and records them in the database. It fetches a header
 * of three counts and posts START with the step total. It then fetches the script, runs the native
 * parser over it and creates the remote's table. Next it fetches the background, each button image
 * and each button's signal data, posting PROGRESS after each and FINISH at the end. Files land in
 * a folder named after the number under the given directory, and setArgs must be called before
 * run.
 */
package com.welrilio.irplay.model;

import android.os.Handler;
import android.os.Message;

import com.welrilio.irplay.data.IRPLAY;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

public class URLDownloader implements Runnable {
	private static final String FILENAME_NUM = "/filenum.txt";
	private static final String FILENAME_BACKGROUND = "/bg.png";
	private static final String FILENAME_SCRIPT = "/wapsh0.cfg";

	private static final String FILEEXT_PNG = ".png";
	private static final String FILEEXT_M2M = ".m2m";
	
	private static final int COUNT_SCRIPT = 0;
	private static final int COUNT_CONTENTS = 2;
	
	private String mNumber;
	private String mDir;
	private Handler mHandler;
	private DBOpenHelper mDBHelper;
	
	private File mDirFile;
	private File mFile;
	private String mURL;
	
	public URLDownloader(String dir) {
		mDir = dir;
	}
	
	/**
	 * The base URL is the fixed download header plus the number, and each file name is appended to
	 * it.
	 */
	public void setArgs(String number, Handler handler, DBOpenHelper dbHelper) {
		mNumber = number;
		mHandler = handler;
		mURL = IRPLAY.URL_DOWNLOAD_HEADER + mNumber;
		mDBHelper = dbHelper;
	}
	
	@Override
	public void run() {
		URL url;
		String title = null;
		try {
			url  = new URL( mURL + FILENAME_NUM);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			// The first line must hold exactly three comma-separated counts; counts[2] becomes the
			// button count. An empty body makes readLine return null, the tokenizer throws, and
			// the database-error code is posted.
			StringTokenizer numbers = new StringTokenizer(line, ",");
			br.close();	//don't disconnect yet.
			
			int count = numbers.countTokens();
			if(count != 3) {
				mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_ERROR_TOKENCOUNT);
			} else {
				int[] counts = new int[count];
				// total is 1 plus every count plus counts[2] a second time, since each button has
				// both a .png and a .m2m; "1,0,5" gives 1 + 1 + 0 + 5 + 5 = 12.
				int total = 1;
				for(int i = 0; i < count; i++) {
					counts[i] = Integer.parseInt(numbers.nextToken());
					total += counts[i];
					if(i == COUNT_CONTENTS) {
						total += counts[i];
					}
				}
				Message msg = Message.obtain(mHandler);
				msg.what = IRPLAY.HANDLER_DOWNLOAD_START;
				msg.arg1 = total;
				mHandler.sendMessage(msg);
				
				// Cases run in index order, so the folder made for the script at 0 exists before
				// the contents at 2 are written into it; index 1 has no case and does nothing.
				for(int d = 0; d < count; d++) {
					switch(d) {
					case COUNT_SCRIPT:
						URL scriptUrl = new URL(mURL + FILENAME_SCRIPT);
						HttpURLConnection scriptConnection = (HttpURLConnection)scriptUrl.openConnection();
						scriptConnection.connect();
						
						InputStream scriptInput = scriptConnection.getInputStream();
						mDirFile = new File(mDir, mNumber);
						// Any earlier download of the same number is wiped first, so the folder
						// holds only this download's files.
						if(mDirFile.exists()) {
							 FileController.deleteFiles(mDirFile); 
						} 
						mDirFile.mkdirs();
						
						mFile = new File(mDirFile, FILENAME_SCRIPT);
						FileOutputStream scriptOutput = new FileOutputStream(mFile);
						
						BufferedReader scriptReader = new BufferedReader(new InputStreamReader(scriptInput));						
						String scriptLine = null;
						while( (scriptLine = scriptReader.readLine()) != null) {
							// The title is the text from the second character up to the first '#'.
							// The last line read wins, and a line with no '#' throws, which ends
							// the download with the database-error code.
							title = scriptLine.substring(1, scriptLine.indexOf('#'));
							scriptOutput.write(scriptLine.getBytes());
							scriptOutput.write('\n');
							scriptOutput.flush();
						}
						scriptOutput.close();
						
						// Runs after the script file is fully written and before createRemoteTable
						// reads the native word list; its return value is ignored.
						JNILibrary.getInstance().RunFromDisk(FILENAME_SCRIPT, mDirFile.getAbsolutePath());
						
						/*
						 * Make Database.
						 */
						if(!mDBHelper.createRemoteTable(mNumber, title)) {
							// If the list row cannot be added, the new folder is removed and the
							// download stops without FINISH.
							FileController.deleteFiles(mDirFile);
							mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_ERROR_DATABASE);
							return;
						}
						mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_PROGRESS);
						break;
						
					case COUNT_CONTENTS:
						URL backgroundUrl = new URL(mURL + FILENAME_BACKGROUND);
						HttpURLConnection backgroundConnection = (HttpURLConnection) backgroundUrl.openConnection();
						backgroundConnection.connect();
						
						InputStream input = backgroundConnection.getInputStream();
						
						mFile = new File(mDirFile, FILENAME_BACKGROUND);
						FileOutputStream output = new FileOutputStream(mFile);
						int bytesRead = -1;
						// Copies one byte at a time until the end of the stream.
						while((bytesRead = input.read()) != -1) {
							output.write(bytesRead);
						}
						output.flush();
						output.close();
						mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_PROGRESS);
						
						for(int i = 0; i < counts[d]; i++) {
							// Button files are numbered 0 to counts[2]-1, the same orders later
							// stored as ids in the database.
							URL buttonUrl = new URL(mURL + "/" + i + FILEEXT_PNG);
							HttpURLConnection buttonConnection = (HttpURLConnection) buttonUrl.openConnection();
							buttonConnection.connect();
							input = buttonConnection.getInputStream();
							
							mFile = new File(mDirFile, i + FILEEXT_PNG);
							output = new FileOutputStream(mFile);
							
							while((bytesRead = input.read()) != -1) {
								output.write(bytesRead);
							}
							output.flush();
							output.close();
							mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_PROGRESS);
						}
						
						for(int i = 0; i < counts[d]; i++) {
							URL buttonUrl = new URL(mURL + "/" + i + FILEEXT_M2M);
							HttpURLConnection buttonConnection = (HttpURLConnection) buttonUrl.openConnection();
							buttonConnection.connect();
							input = buttonConnection.getInputStream();
							
							// Skip the 24-byte header, then collect the remaining bytes
							boolean dataStart = false;
							// j counts down from 24: the 24th byte sets dataStart, so byte 25 is
							// the first appended. Each byte becomes its decimal value plus a
							// comma, so bytes 0x0A 0xFF give "10,255,", the form
							// DataPlayer.setData parses.
							int j = 24;
							StringBuilder sb = new StringBuilder();
							while((bytesRead = input.read()) != -1) {
								if(dataStart) {
									sb.append(bytesRead+",");
								} else {
									if(--j <= 0) {
										dataStart = true;
									} else {
										dataStart = false;
									}
								}
							}
							/*
							 * Insert button data into the database
							 */
							mDBHelper.insertRemoteData(mNumber, i, sb.toString());
							mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_PROGRESS);
						}
						break;
					}
				}
				// FINISH is sent only after every case completes; the failure paths return early
				// or fall into the catch.
				mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_FINISH);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Network, parse and file errors all post the same database-error code, and any partly
			// written folder is left in place.
			mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_ERROR_DATABASE);
		}
	}
}
