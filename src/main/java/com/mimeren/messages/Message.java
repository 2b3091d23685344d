package com.mimeren.messages;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Natural ordering puts unread messages before read ones, and within each group the newest mTime
 * comes first.
 */
public class Message implements Comparable<Message>, Parcelable{
    private static final String KEY_ACTION = "action";
    private static final String KEY_VALUE = "value";
    private static final String KEY_MESSAGE_ID = "messageId";
    private static final String KEY_LAST_MODIFIED = "lastModified";
    private static final String KEY_LOCAL = "local";
    private static final String KEY_READ = "read";

	public String mAction;
	public JSONObject mValue;
	public int mId;
	public long mTime;
	public boolean mRead;

	/**
	 * Returns null for null, empty or malformed input.
	 */
	public static Message parse(String messageString) {
	    if (TextUtils.isEmpty(messageString))   return null;

		Message result = null;
		try {
			result = new Message();
			JSONObject message = new JSONObject(messageString);
	        result.mAction = message.optString(KEY_ACTION);
	        // optJSONObject returns null when "value" is absent or not an object, so mValue can be
	        // null after parsing.
	        result.mValue = message.optJSONObject(KEY_VALUE);
	        // A missing messageId becomes 0, so two messages without ids share id 0.
	        result.mId = message.optInt(KEY_MESSAGE_ID);
	        result.mTime = message.optLong(KEY_LAST_MODIFIED);
	        // local
	        parseLocalObject(result, message.optJSONObject(KEY_LOCAL));
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Read state sits under a nested "local" object; without it, mRead keeps its default of false.
	 */
	private static void parseLocalObject(Message message, JSONObject localObject) {
	    if (localObject != null) {
	        message.mRead = localObject.optBoolean(KEY_READ, false);
	    }
	}

	private JSONObject generateLocalObject() {
	    JSONObject result = new JSONObject();
	    try {
            result.put(KEY_READ, mRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	    return result;
	}

	public void update(Message newMessage) {
	    // Only a message with the same id is copied in; any other id leaves this one unchanged.
	    if (mId != newMessage.mId)  return;

	    mAction = newMessage.mAction;
        mValue = newMessage.mValue;
        mTime = newMessage.mTime;
        mRead = newMessage.mRead;
	}

	@Override
	public String toString() {
	    JSONObject jsonObject = new JSONObject();
	    try {
            jsonObject.put(KEY_ACTION, mAction);
            // When mValue is null, put removes the key, so "value" is left out of the output and
            // parse reads it back as null.
            jsonObject.put(KEY_VALUE, mValue);
            jsonObject.put(KEY_MESSAGE_ID, mId);
            jsonObject.put(KEY_LAST_MODIFIED, mTime);
            // local
            jsonObject.put(KEY_LOCAL, generateLocalObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
	    // This JSON is the storage format MessagesStore saves and parse reads back, so the keys
	    // must stay in step with parse.
	    return jsonObject.toString();
	}

    @Override
    public int compareTo(Message another) {
        // A null argument sorts after any message.
        if (another == null)    return -1;

        int result = compareByRead(another);
        if (result == 0) {
            result = compareByTime(another);
        }
        return result;
    }

    /**
     * Unread sorts before read: false against true gives -1.
     */
    private int compareByRead(Message another) {
        int result;
        if (mRead == another.mRead) {
            result = 0;
        } else if (mRead) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Reversed on purpose: a larger mTime returns -1, so newer messages sort first.
     */
    private int compareByTime(Message another) {
        int result;
        if (mTime == another.mTime) {
            result = 0;
        } else if (mTime > another.mTime) {
            result = -1;
        } else {
            result = 1;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mAction);
        // The field order here must match readFromParcel exactly.
        dest.writeString(mValue != null ? mValue.toString() : null);
        dest.writeLong(mTime);
        dest.writeInt(mRead ? 1 : 0);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public static Message readFromParcel(Parcel source) {
        Message message = new Message();
        message.mId = source.readInt();
        message.mAction = source.readString();
        try {
            // If the string is null or not valid JSON, mValue stays null and reading goes on with
            // the next fields.
            String value = source.readString();
            message.mValue = value != null ? new JSONObject(value) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.mTime = source.readLong();
        // Any int other than 1 reads back as unread.
        message.mRead = source.readInt() == 1 ? true : false;
        return message;
    }
}
