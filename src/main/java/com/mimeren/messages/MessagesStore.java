package com.mimeren.messages;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * A singleton list of at most MAX_MESSAGE_COUNT messages, persisted in SharedPreferences and kept
 * sorted by Message's natural ordering. Observers are notified after every change.
 */
public class MessagesStore extends Observable {
    private static final int MAX_MESSAGE_COUNT = 8;
    private static final String STORAGE_FILE = "messages";
    private static final String KEY_MESSAGE_COUNT = "message_count";
    private static final String KEY_MESSAGE = "message";

    private List<Message> mMessageList;
    private Context mContext;
    private static MessagesStore sInstance;

    /**
     * Synchronized, like the methods below, as the main thread and the check thread both call the
     * store. The first context passed is kept for good.
     */
    public static synchronized MessagesStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessagesStore(context);
        }
        return sInstance;
    }

    private MessagesStore(Context context) {
        mContext = context;
    }

    public synchronized List<Message> getAllMessages() {
        // Callers get a copy, so changes to the returned list do not affect the store.
        return new ArrayList<Message>(getAllMessagesInternal());
    }

    /**
     * Loading is lazy: the list is read from storage on first access.
     */
    private List<Message> getAllMessagesInternal() {
        if (mMessageList == null) {
            mMessageList = new ArrayList<Message>();
            restore();
        }
        return mMessageList;
    }

    public synchronized void putMessage(Message message) {
        if (!hasMessage(message.mId)) {
            insertMessage(message);
        }
    }

    private void insertMessage(Message message) {
        List<Message> messages = getAllMessagesInternal();
        messages.add(message);
        // Sorting must come before trimming so that the entries cut are the read and oldest ones,
        // which may include the message just added.
        Collections.sort(messages);
        purseMessages();
        save();
        setChanged();
        notifyObservers();
    }

    public synchronized void updateMessage(Message message) {
        Message existingMessage = getMessage(message.mId);
        if (existingMessage != null) {
            existingMessage.update(message);
            Collections.sort(getAllMessagesInternal());
            save();
            setChanged();
            notifyObservers();
        }
    }

    public synchronized void deleteMessage(int id) {
        Message existingMessage = getMessage(id);
        if (existingMessage != null) {
            getAllMessagesInternal().remove(existingMessage);
            Collections.sort(getAllMessagesInternal());
            save();
            setChanged();
            notifyObservers();
        }
    }

    public synchronized boolean hasMessage(int messageId) {
        return getMessage(messageId) != null;
    }

    public synchronized int getUnreadMessageCount() {
        int result = 0;
        for (Message message : getAllMessagesInternal()) {
            if (!message.mRead) {
                result++;
            }
        }
        return result;
    }

    private Message getMessage(int messageId) {
        for (Message message : getAllMessagesInternal()) {
            if (message.mId == messageId) {
                return message;
            }
        }
        return null;
    }

    /**
     * Drops everything past the first MAX_MESSAGE_COUNT; with 10 messages, indices 9 and 8 are
     * removed.
     */
    private void purseMessages() {
        List<Message> messages = getAllMessagesInternal();
        int messageSize = messages.size();
        if (messageSize <= MAX_MESSAGE_COUNT) {
            return;
        }
        for (int i = messageSize - 1; i >= MAX_MESSAGE_COUNT; i--) {
             messages.remove(i);
        }
    }

    /**
     * Clears the whole file and writes it again in one commit, so stale entries at higher indices
     * don't remain and a failed write loses nothing.
     */
    private void save() {
        if (mMessageList == null) {
            return;
        }
        SharedPreferences.Editor editor = getStorage().edit().clear();
        int messageSize = mMessageList.size();
        editor.putInt(KEY_MESSAGE_COUNT, messageSize);
        for (int i=0; i<MAX_MESSAGE_COUNT && i<messageSize; i++) {
            editor.putString(KEY_MESSAGE + i, mMessageList.get(i).toString());
        }
        editor.commit();
    }

    private void restore() {
        if (mMessageList == null) {
            return;
        }
        SharedPreferences preferences = getStorage();
        int messageSize = preferences.getInt(KEY_MESSAGE_COUNT, 0);
        for (int i=0; i<messageSize && i<MAX_MESSAGE_COUNT; i++) {
            String messageString = preferences.getString(KEY_MESSAGE + i, null);
            // An entry that is missing, empty or malformed parses to null and is skipped.
            Message message = Message.parse(messageString);
            if (message != null) {
                mMessageList.add(message);
            }
        }
    }

    private SharedPreferences getStorage() {
        return mContext.getSharedPreferences(STORAGE_FILE, Context.MODE_PRIVATE);
    }
}
