/*
 * Value holder for one RemoteList row (id, number, name). Only the name can change, from a String
 * or any CharSequence, and removeAllRemoteList writes it back.
 */
package com.welrilio.irplay.model;

public class RemoteInfo {
	private int mId;
	private String mNumber;
	private String mName;
	
	public RemoteInfo(int id, String number, String name) {
		this.mId = id;
		this.mNumber = number;
		this.mName = name;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getNumber() {
		return mNumber;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setName(CharSequence cs) {
		mName = cs.toString();
	}
	
}
