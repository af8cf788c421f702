/*
 * Shared constants: the database name, the download base URL, the log tag and the message codes
 * URLDownloader posts to its handler.
 */
package com.welrilio.irplay.data;

public final class IRPLAY {
	public static final int REQ_REMOTE = 0;
	
	public static final int SECOND = 1000;
	/**
	 * START carries the expected step count in arg1, PROGRESS marks one finished step, FINISH
	 * marks success, and the negative codes report failures.
	 */
	public static final int HANDLER_DOWNLOAD_START = 0;
	public static final int HANDLER_DOWNLOAD_PROGRESS = 1;
	public static final int HANDLER_DOWNLOAD_FINISH = 2;
	public static final int HANDLER_DOWNLOAD_ERROR_TOKENCOUNT = -1;
	public static final int HANDLER_DOWNLOAD_ERROR_DATABASE = -2;
	
	public static final int NUMBER_OF_VIEWS = 3;
	
	public static final String TAG = "welrilio";
	public static final String DB = "IRPlayDatabase";
	public static final String URL_DOWNLOAD_HEADER = "http://download.example:5000/remotes/";
}
