/*
 * Holds a site's reputation scores and confidences in four categories, fills them from a JSON
 * response keyed by origin, and turns them into safety verdicts and rating icons. Every score
 * starts at -1, meaning no data, and each verdict and icon method treats a negative score as
 * unknown rather than unsafe. The JSON parse copies the target string and the array for each
 * category key "0", "1", "2" and "4". From each array it takes element 0 as the reputation and
 * element 1 as the confidence. Instances pass between Android components as a Parcelable, written
 * and read in one fixed field order.
 */
package com.mimeren.security;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.mimeren.battery.saver.R;
import com.task.killer.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *	Reputation keys, each mapped to [reputation, confidence]:
 *	0 - Trustworthiness
 *	1 - Vendor reliability
 *	2 - Privacy
 *	4 - Child safety
 */
public class WOTReputationInfo  implements Parcelable{
	
	private static final String TAG = WOTReputationInfo.class.getSimpleName();
	private static final String KEY_TARGET = "target";
	/**
	 * These are the category keys looked up in the per-origin JSON object; only these four are
	 * read, so key "3" is ignored.
	 */
	private static final String KEY_TRUST_WORTHINESS = "0";
	private static final String KEY_VENDOR_RELIABILITY = "1";
	private static final String KEY_PRIVACY = "2";
	private static final String KEY_CHILD_SAFETY = "4";

	/**
	 * Sentinel for a missing score or confidence; parse also writes it when an array entry is
	 * absent or cannot be read as an int.
	 */
	private static final int INVALID_VALUE = -1;
	private int mTrustReputation = INVALID_VALUE;
	private int mTrustConfidence = INVALID_VALUE;
	private int mVendorReputation = INVALID_VALUE;
	private int mVendorConfidence = INVALID_VALUE;
	private int mPrivacyReputation = INVALID_VALUE;
	private int mPrivacyConfidence = INVALID_VALUE;
	private int mChildReputation = INVALID_VALUE;
	private int mChildConfidence = INVALID_VALUE;
	private String mTarget;
	
	public WOTReputationInfo(){
		
	}
	/**
	 * Used by CREATOR; fields come back in the order writeToParcel wrote them.
	 */
	public WOTReputationInfo(Parcel source){
		readFromParcel(source);
	}
	
	public void setTrustReputation(int trustReputation){
		mTrustReputation = trustReputation;
	}
	
	public void setTrustConfidence(int trustConfidence){
		mTrustConfidence = trustConfidence;
	}
	
	public void setVendorReputation(int vendorReputation){
		mVendorReputation = vendorReputation;
	}
	
	public void setVendorConfidence(int vendorConfidence){
		mVendorConfidence = vendorConfidence;
	}
	
	public void setPrivacyReputation(int privacyReputation){
		mPrivacyReputation = privacyReputation;
	}
	
	public void setPrivacyConfidence(int privacyConfidence){
		mPrivacyConfidence = privacyConfidence;
	}
	
	public void setChildReputation(int childReputation){
		mChildReputation = childReputation;
	}
	
	public int getTrustReputation(){
		return mTrustReputation;
	}
	
	public void setChildConfidence(int childConfidence){
		mChildConfidence = childConfidence;
	}
	
	public int getTrustConfidence(){
		return mTrustConfidence;
	}
	
	public int getVendorReputation(){
		return mVendorReputation;
	}
	
	public int getVendorConfidence(){
		return mVendorConfidence;
	}
	
	public int getPrivacyReputation(){
		return mPrivacyReputation;
	}	
	
	
	
	public int getChildReputation() {
		return mChildReputation;
		
	}	
	
	public int getPrivacyConfidence(){
		return mPrivacyConfidence;
	}
	
	public int getChildConfidence() {
		return mChildConfidence;
	}
	
	/**
	 * True only when all four reputations are known (>= 0); confidences are not checked, so a
	 * score whose confidence is -1 still counts.
	 */
	public boolean isGetReputationInfo(){
		return mTrustReputation >=0 && mVendorReputation >= 0 && mPrivacyReputation>= 0 && mChildReputation >=0;
		
	}

	public String getTarget() {
		return mTarget;
	}
	
	//check if the trust reputation is not safe
	public boolean isTrustNotSafe(){
		// Below 60 counts as not safe; the >= 0 test keeps the -1 sentinel from reading as unsafe,
		// so 59 gives true and -1 gives false.
		return mTrustReputation < 60 && mTrustReputation >=0;
	}
	
	// to check if the vendor reputation is not safe
	public boolean isVendorNotSafe() {
		return mVendorReputation < 60 && mVendorReputation >= 0;
	}
	
	//check if the privacy reputation is not safe 
	public boolean isPrivacyNotSafe() {
		return mPrivacyReputation < 60 && mPrivacyReputation >=0;		
	}
	
	//check if the child reputation is not safe
	public boolean isChildNotSafe() {
		return mChildReputation < 60 && mChildReputation >=0;
		
	}
	
	// to check if the vendor reputation is not safe
	public boolean isVendorWorse() {
		// Stricter band than isVendorNotSafe: only 0 to 39 qualifies, so 45 is not safe yet not
		// worse.
		return mVendorReputation < 40 && mVendorReputation >= 0;
	}
	
	//check if the privacy reputation is not safe 
	public boolean isPrivacyWorse() {
		return mPrivacyReputation < 40 && mPrivacyReputation >=0;		
	}
	
	//check if the child reputation is not safe
	public boolean isChildWorse() {
		return mChildReputation < 40 && mChildReputation >=0;
		
	}
	
	//check if the site is not safe
	public boolean isNotSafe(){
		// Needs two categories below 40 at once, privacy with vendor or privacy with child safety;
		// trust is never consulted. Example: vendor 30, privacy 35, child 70 gives true, while
		// vendor 30, privacy 50, child 10 gives false.
		return (isVendorWorse() && isPrivacyWorse()) || (isPrivacyWorse() && isChildWorse());
	}
	
	public Drawable getTrustSecureIcon(Context context){
		// Bands of 20 from the top: 80+ excellent, 60-79 good, 40-59 unsatisfactory, 20-39 poor,
		// 0-19 very poor, and any negative value keeps ic_unknown. The three icon methods below
		// use the same bands.
		int  resId = R.drawable.ic_unknown;
		if(mTrustReputation >= 80){
			resId = R.drawable.ic_excellent;
		}else if (mTrustReputation >= 60){
			resId = R.drawable.ic_good;
		}else if(mTrustReputation >= 40){
			resId = R.drawable.ic_unsatisfactory;
		}else if(mTrustReputation >= 20){
			resId = R.drawable.ic_poor;
		}else if(mTrustReputation >= 0){
			resId = R.drawable.ic_very_poor;
		}
		return context.getResources().getDrawable(resId);
	}
	
	public Drawable getVendorSecureIcon(Context context){
		// Same banding as the trust icon, applied to vendor reliability; 65 gives ic_good.
		int  resId = R.drawable.ic_unknown;
		if(mVendorReputation >= 80){
			resId = R.drawable.ic_excellent;
		}else if (mVendorReputation >= 60){
			resId = R.drawable.ic_good;
		}else if(mVendorReputation >= 40){
			resId = R.drawable.ic_unsatisfactory;
		}else if(mVendorReputation >= 20){
			resId = R.drawable.ic_poor;
		}else if(mVendorReputation >= 0){
			resId = R.drawable.ic_very_poor;
		}
		return context.getResources().getDrawable(resId);
	}

	
	public Drawable getPrivacySecureIcon(Context context){
		int  resId = R.drawable.ic_unknown;
		if(mPrivacyReputation >= 80){
			resId = R.drawable.ic_excellent;
		}else if (mPrivacyReputation >= 60){
			resId = R.drawable.ic_good;
		}else if(mPrivacyReputation >= 40){
			resId = R.drawable.ic_unsatisfactory;
		}else if(mPrivacyReputation >= 20){
			resId = R.drawable.ic_poor;
		}else if(mPrivacyReputation >= 0){
			resId = R.drawable.ic_very_poor;
		}
		return context.getResources().getDrawable(resId);
	}
	
	public Drawable getChildSecureIcon(Context context){
		int  resId = R.drawable.ic_unknown;
		if(mChildReputation >= 80){
			resId = R.drawable.ic_excellent;
		}else if (mChildReputation >= 60){
			resId = R.drawable.ic_good;
		}else if(mChildReputation >= 40){
			resId = R.drawable.ic_unsatisfactory;
		}else if(mChildReputation >= 20){
			resId = R.drawable.ic_poor;
		}else if(mChildReputation >= 0){
			resId = R.drawable.ic_very_poor;
		}
		return context.getResources().getDrawable(resId);
	}
	
	public static WOTReputationInfo parse(JSONObject jsonObject,String origin){
		WOTReputationInfo info = null;
		// Returns null when the response has no entry under origin, so callers must check for null
		// before use.
		JSONObject child = jsonObject.optJSONObject(origin);		
		if(child != null){
			info = new WOTReputationInfo();
			// optString gives an empty string when target is absent.
			info.mTarget = child.optString(KEY_TARGET);
			JSONArray reputationArray = child.optJSONArray(KEY_TRUST_WORTHINESS);
			// A missing category array leaves both of its fields at -1, so a partial response
			// still parses. Example: {"t":"x","0":[92,41],"2":[35]} under target key "target"
			// yields trust 92/41 and privacy 35 with confidence -1, while vendor and child stay -1
			// and isGetReputationInfo returns false.
			if(reputationArray != null){
				info.mTrustReputation = reputationArray.optInt(0, INVALID_VALUE);
				info.mTrustConfidence = reputationArray.optInt(1,INVALID_VALUE);
			}
			
			reputationArray = child.optJSONArray(KEY_VENDOR_RELIABILITY);
			if(reputationArray != null){
				info.mVendorReputation = reputationArray.optInt(0, INVALID_VALUE);
				info.mVendorConfidence = reputationArray.optInt(1,INVALID_VALUE);
			}
			
			reputationArray = child.optJSONArray(KEY_PRIVACY);
			if(reputationArray != null){
				info.mPrivacyReputation = reputationArray.optInt(0, INVALID_VALUE);
				info.mPrivacyConfidence = reputationArray.optInt(1,INVALID_VALUE);
			}
			
			reputationArray = child.optJSONArray(KEY_CHILD_SAFETY);
			if(reputationArray != null){
				info.mChildReputation = reputationArray.optInt(0, INVALID_VALUE);
				info.mChildConfidence = reputationArray.optInt(1,INVALID_VALUE);
			}
		}
		return info;
	}
	
	public static WOTReputationInfo parse(String content){
		//parse the XML content here.
		WOTReputationInfo info = null;
		Log.d(TAG,content);
		try {
			// Content is turned into UTF-8 bytes so the DOM parser can read it from a stream.
			InputStream input = new ByteArrayInputStream(content.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references are not expanded, and wherever the parser supports the feature, a
			// DOCTYPE declaration makes the parse throw. A parser without the feature throws
			// ParserConfigurationException, which is caught so that parsing still goes ahead.
			dbf.setExpandEntityReferences(false);
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
			Document doc =  documentBuilder.parse(input);
			Element root = doc.getDocumentElement();
			Log.d(TAG, "root:" + root.getAttribute(KEY_TARGET));
			NodeList nodeList = root.getChildNodes();
			Log.d(TAG, "nodes length:"+nodeList.getLength());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return info;
	}
	
	@Override
	public String toString(){
		// Multi-line summary; unknown values print as -1 and a null target prints as "null".
		StringBuilder builder = new StringBuilder("Target: " + mTarget + "\n\n");
		builder.append("Trustworthiness: " + mTrustReputation + ", Confidence: " + mTrustConfidence);
		builder.append("\nVendor reliability: " + mVendorReputation + ", Confidence: " + mVendorConfidence);
		builder.append("\nPrivacy: " + mPrivacyReputation + ", Confidence: " + mPrivacyConfidence);
		builder.append("\nChild safety: " + mChildReputation + ", Confidence: " + mChildConfidence);
		builder.append("\n");
		return builder.toString();
	}

	@Override
	public int describeContents() {
		
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel exactly; a new field has to go at the same
		// position in both methods.
		dest.writeString(mTarget);
		dest.writeInt(mTrustReputation);
		dest.writeInt(mTrustConfidence);
		dest.writeInt(mVendorReputation);
		dest.writeInt(mVendorConfidence);
		dest.writeInt(mPrivacyReputation);
		dest.writeInt(mPrivacyConfidence);
		dest.writeInt(mChildReputation);
		dest.writeInt(mChildConfidence);
	}
	
	private void readFromParcel(Parcel source) {
		mTarget = source.readString();
		mTrustReputation = source.readInt();
		mTrustConfidence = source.readInt();
		mVendorReputation = source.readInt();
		mVendorConfidence = source.readInt();
		mPrivacyReputation = source.readInt();
		mPrivacyConfidence = source.readInt();
		mChildReputation = source.readInt();
		mChildConfidence = source.readInt();
	}

	/**
	 * Lets Parcel rebuild single instances and arrays of them when unpacking.
	 */
	public static final Creator<WOTReputationInfo> CREATOR = new Creator<WOTReputationInfo>(){
		@Override
		public WOTReputationInfo createFromParcel(Parcel source) {
			return new WOTReputationInfo(source);
		}

		@Override
		public WOTReputationInfo[] newArray(int size) {
			return new WOTReputationInfo[size];
		}
		
	};
}
