/*
 * Immutable value for one stored track row; the _ID, TYPE and CONTENT constants name the columns
 * of the tracks table, and _ID builds its delete conditions.
 */
package com.mimeren.track;

public class DolphinTrackInfo {
	
	public static final String _ID = "_id";
	public static final String TYPE = "type";
	public static final String CONTENT = "content";
	
	private final String mId;
	private final String mType;
	private final String mContent;
	
	public DolphinTrackInfo(String id,String type,String content){
		mId = id;
		mType = type;
		mContent = content;
	}
	
	public String getId(){
		return mId;
	}
	
	public String getType(){
		return mType;
	}
	
	public String getContent(){
		return mContent;
	}
	
}
