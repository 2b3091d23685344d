/*
 * Builds a message panel from a list of Message objects: row 0 is always a header showing the
 * unread count, followed either by message rows or, when there are no messages, by a single
 * empty-state row. setMessages replaces the list and count and triggers a redraw; getCount,
 * getItem and getItemViewType all shift positions by one to skip the header. Each Message is
 * parsed into a Command to decide what text its row shows.
 */
package com.task.killer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeren.battery.saver.R;
import com.mimeren.messages.Command;
import com.mimeren.messages.Message;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_HEAD = 0;
    private static final int VIEW_TYPE_MESSAGE = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    private static final int VIEW_TYPE_COUNT = 3;

    /**
     * Upper bound on rows including the header, so at most three messages are shown.
     */
    private static final int MAX_COUNT = 4;

    private Context mContext;
    private List<Message> mMessageList;
    /**
     * Value shown in the header badge; zero hides the badge entirely.
     */
    private int mUnreadCount;

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void setMessages(List<Message> messages, int unreadCount) {
        mMessageList = messages;
        mUnreadCount = unreadCount;
        notifyDataSetChanged();
    }

    public boolean hasMessage() {
        return (mMessageList != null && mMessageList.size() > 0);
    }

    @Override
    public int getCount() {
        int count;
        // Example: five messages give 5 + 1 = 6 rows, capped to 4; one message gives 2 rows (the
        // header plus that message).
        if (hasMessage()) {
            count = mMessageList.size() + 1;
            if (count > MAX_COUNT) count = MAX_COUNT; // Top 4 messages
        } else { // The Last empty view
            count = 2;
        }
        return count;
    }

    @Override
    public Message getItem(int position) {
        // Position 0 is the header and maps to null; any other position p maps to message p - 1.
        // With no messages every position gives null.
        return (hasMessage() && position > 0) ? mMessageList.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return (hasMessage() && position > 0) ? getItem(position).mId : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        // Only a fresh row is inflated by its type; the list recycles rows by getItemViewType, so
        // a reused view always matches the type. The empty row has nothing to bind.
        if (convertView == null) {
            convertView = onCreateView(mContext, type);
        }
        if (type == VIEW_TYPE_HEAD) {
            bindHeadView(convertView);

        } else if (type == VIEW_TYPE_MESSAGE) {
            bindMessageView(convertView, position);

        }
        return convertView;
    }

    private View onCreateView(Context context, int type) {
        return (type == VIEW_TYPE_HEAD) ? View.inflate(context, R.layout.message_list_title_bar, null)
                    : (type == VIEW_TYPE_MESSAGE) ? View.inflate(mContext, R.layout.message_item, null)
                    : View.inflate(mContext, R.layout.message_list_empty_view, null);
    }

    private void bindHeadView(View view) {
        TextView unreadCountView = (TextView)view.findViewById(R.id.unread_message_count);
        ImageView imageView = (ImageView)view.findViewById(R.id.unread_message_count_bg);
        // With no unread messages both the count text and its background image are hidden;
        // otherwise both are made visible again, because a recycled header may have been hidden.
        if (mUnreadCount == 0) {
            unreadCountView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }
        unreadCountView.setText(String.valueOf(mUnreadCount));
        unreadCountView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    private void bindMessageView(View view, int index) {
        Message message = getItem(index);
        ImageView imageView = (ImageView)view.findViewById(R.id.message_icon);
        TextView textView = (TextView)view.findViewById(R.id.message_text_view);
        // Only Notification commands have a text; other commands show an empty row with their read
        // state, so a recycled row shows nothing of the message it last held.
        Command command = Command.parse(message.mAction, message.mValue);
        if (command instanceof Command.Notification) {
            final Command.Notification notification = (Command.Notification)command;
            textView.setText(notification.getDescription());
            imageView.setSelected(message.mRead);
            if (message.mRead) {
                textView.setTextColor(0xFFABABAB);
            } else {
                textView.setTextColor(0xFF282828);
            }

        } else {
            textView.setText("");
            imageView.setSelected(message.mRead);
        }
        if (index == getCount() - 1) { // The last one, show round bg
            view.setBackgroundResource(R.drawable.list_bg_foot);
        } else {
            view.setBackgroundResource(R.drawable.list_bg_middle);
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on whether the position is 0 and whether any message exists, matching the
        // three layouts created in onCreateView.
        return position == 0 ? VIEW_TYPE_HEAD : (hasMessage() ? VIEW_TYPE_MESSAGE : VIEW_TYPE_EMPTY);
    }
}
