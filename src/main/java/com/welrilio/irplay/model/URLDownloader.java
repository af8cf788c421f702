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
	
	public URLDownloader(String s) {
		mDir = s;
	}
	
	public void setArgs(String s, Handler h, DBOpenHelper d) {
		mNumber = s;
		mHandler = h;
		mURL = IRPLAY.URL_DOWNLOAD_HEADER + mNumber;
		mDBHelper = d;
	}
	
	@Override
	public void run() {
		URL url;
		String pdbTitle = null;
		try {
			url  = new URL( mURL + FILENAME_NUM);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String reader = br.readLine();
			StringTokenizer number = new StringTokenizer(reader, ",");
			br.close();	//don't disconnect yet.
			
			int count = number.countTokens();
			if(count != 3) {
				mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_ERROR_TOKENCOUNT);
			} else {
				int[] token = new int[count];
				int total = 1;
				for(int i = 0; i < count; i++) {
					token[i] = Integer.parseInt(number.nextToken());
					total += token[i];
					if(i == 2) {
						total += token[i];
					}
				}
				Message msg = Message.obtain(mHandler);
				msg.what = IRPLAY.HANDLER_DOWNLOAD_START;
				msg.arg1 = total;
				mHandler.sendMessage(msg);
				
				for(int d = 0; d < count; d++) {
					switch(d) {
					case COUNT_SCRIPT:
						URL PDBUrl = new URL(mURL + FILENAME_SCRIPT);
						HttpURLConnection PDBConn = (HttpURLConnection)PDBUrl.openConnection();
						PDBConn.connect();
						
						InputStream PDBInStream = PDBConn.getInputStream();
						mDirFile = new File(mDir, mNumber);
						if(mDirFile.exists()) {
							 FileController.deleteFiles(mDirFile); 
						} 
						mDirFile.mkdirs();
						
						mFile = new File(mDirFile, FILENAME_SCRIPT);
						FileOutputStream PDBOutput = new FileOutputStream(mFile);
						
						BufferedReader PDBReader = new BufferedReader(new InputStreamReader(PDBInStream));						
						String PDBTemp = null;
						while( (PDBTemp = PDBReader.readLine()) != null) {
							pdbTitle = PDBTemp.substring(1, PDBTemp.indexOf('#'));
							PDBOutput.write(PDBTemp.getBytes());
							PDBOutput.write('\n');
							PDBOutput.flush();
						}
						PDBOutput.close();
						
						JNILibrary.getInstance().RunFromDisk(FILENAME_SCRIPT, mDirFile.getAbsolutePath());
						
						/*
						 * Make Database.
						 */
						if(!mDBHelper.createRemoteTable(mNumber, pdbTitle)) {
							FileController.deleteFiles(mDirFile);
							mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_ERROR_DATABASE);
							return;
						}
						mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_PROGRESS);
						break;
						
					case COUNT_CONTENTS:
						URL Url = new URL(mURL + FILENAME_BACKGROUND);
						HttpURLConnection Conn = (HttpURLConnection) Url.openConnection();
						Conn.connect();
						
						InputStream InStream = Conn.getInputStream();
						
						mFile = new File(mDirFile, FILENAME_BACKGROUND);
						FileOutputStream Output = new FileOutputStream(mFile);
						int bytesRead = -1;
						while((bytesRead = InStream.read()) != -1) {
							Output.write(bytesRead);
						}
						Output.flush();
						Output.close();
						mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_PROGRESS);
						
						for(int i = 0; i < token[d]; i++) {
							URL ButtonUrl = new URL(mURL + "/" + i + FILEEXT_PNG);
							HttpURLConnection ButtonConnection = (HttpURLConnection) ButtonUrl.openConnection();
							ButtonConnection.connect();
							InStream = ButtonConnection.getInputStream();
							
							mFile = new File(mDirFile, i + FILEEXT_PNG);
							Output = new FileOutputStream(mFile);
							
							while((bytesRead = InStream.read()) != -1) {
								Output.write(bytesRead);
							}
							Output.flush();
							Output.close();
							mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_PROGRESS);
						}
						
						for(int i = 0; i < token[d]; i++) {
							URL ButtonUrl = new URL(mURL + "/" + i + FILEEXT_M2M);
							HttpURLConnection ButtonConnection = (HttpURLConnection) ButtonUrl.openConnection();
							ButtonConnection.connect();
							InStream = ButtonConnection.getInputStream();
							
							// Skip the 24-byte header, then collect the remaining bytes
							boolean dataStart = false;
							int j = 24;
							StringBuilder sb = new StringBuilder();
							while((bytesRead = InStream.read()) != -1) {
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
				mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_FINISH);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(IRPLAY.HANDLER_DOWNLOAD_ERROR_DATABASE);
		}
	}
}
