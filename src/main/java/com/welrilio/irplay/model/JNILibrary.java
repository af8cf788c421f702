/*
 * Single shared entry point to native code in the IRPlay library; the library is loaded once, when
 * this class is first used, and getInstance creates the object lazily.
 */
package com.welrilio.irplay.model;

public class JNILibrary {
	private static JNILibrary instance = null;
	
	static {
		System.loadLibrary("IRPlay");
	}
	
	private JNILibrary() {
	}
	
	public static JNILibrary getInstance() {
		if(instance == null) {
			instance = new JNILibrary();
		}
		return instance;
	}
	
	public native int RunFromDisk(String filename, String path);
	public native void SndPn(String band);
	public native byte[] getWordString();	
}
