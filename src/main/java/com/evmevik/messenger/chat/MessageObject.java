/*
 * Holds one chat message as public mutable fields with accessors. It can be sent through a Parcel,
 * with fields written and read in one fixed order. The constructor works out the delivery-status
 * icon from messageState using iconForState. The Parcel path then overwrites that icon with the
 * written value, so an icon changed with setStatusIcon survives. Changing a field means changing
 * writeToParcel, the Parcel constructor and the main constructor together.
 */
package com.evmevik.messenger.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.Hala.Messenger.R;

/**
 * One chat message as the list rows, the service and the database pass it around. thumbUrl holds
 * the message id; state holds the file transfer state (a ChatBaseAdapter.FileStatus ordinal).
 */
public class MessageObject implements Parcelable {

    // Ordinals are stored in tbl_chat.message_status: only append new values.
    public enum MessageState {
        NOT_SENT, SERVER_DELIVERED, CONTACT_DELIVERED, CONTACT_READ, RECEIVED, READ,
        CONTACT_BLOCKED, CONTACT_CHAT_OFF, CONTACT_NOT_FOUND, NOT_CHAT
    }

    /**
     * Stored as an ordinal in messageType, so the order of values fixes the meaning of each int.
     */
    public enum MessageType { TEXT, IMAGE, AUDIO, RECORDER, VIDEO, LOCATION, FILE }

    public String userId;
    public String userName;
    public String message;
    public String path;
    public String date;
    public String link;
    public String thumbUrl;
    /**
     * Holds the file transfer state; it is separate from messageState, which holds delivery state.
     */
    public int state;
    public int messageState;
    public int progress;
    public int position;
    public int duration;
    public float rate;
    /**
     * Written by writeToParcel as this.flags, because that method's own parameter is also named
     * flags.
     */
    public int flags;
    public int messageType;
    public String caption;
    /**
     * Derived from messageState at construction. setStatusIcon can change it without changing
     * messageState, and the two can then disagree.
     */
    private int statusIcon;

    public MessageObject(String userId, String userName, String message, String path, String date,
                         String link, String thumbUrl, int fileState, int messageState, int progress,
                         int position, int duration, float rate, int flags, int messageType, String caption) {
        this.userId = userId;
        this.userName = userName;
        this.message = message;
        this.path = path;
        this.date = date;
        this.link = link;
        this.thumbUrl = thumbUrl;
        this.state = fileState;
        this.messageState = messageState;
        this.progress = progress;
        this.position = position;
        this.duration = duration;
        this.rate = rate;
        this.flags = flags;
        this.messageType = messageType;
        this.caption = caption;
        this.statusIcon = iconForState(messageState);
    }

    protected MessageObject(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the order writeToParcel
        // writes in: seven strings, then five ints, a float, two ints and a string.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readFloat(), in.readInt(), in.readInt(), in.readString());
        // The icon is written last and read after the constructor, so the written value replaces
        // the one the constructor worked out.
        statusIcon = in.readInt();
    }

    /** The status tick drawn on an outgoing row for a MessageState ordinal. */
    public static int iconForState(int messageState) {
        MessageState[] states = MessageState.values();
        // An ordinal outside the enum, such as -1 or 10, gets the pending icon instead of
        // throwing.
        if (messageState < 0 || messageState >= states.length) return R.drawable.msg_state_pending;
        // For example ordinal 3 is CONTACT_READ and gets the read icon. NOT_SENT and NOT_CHAT fall
        // to the default, the pending icon.
        switch (states[messageState]) {
            case SERVER_DELIVERED:
                return R.drawable.msg_state_sent;
            case CONTACT_DELIVERED:
            case RECEIVED:
                return R.drawable.msg_state_delivered;
            case CONTACT_READ:
            case READ:
                return R.drawable.msg_state_read;
            case CONTACT_BLOCKED:
            case CONTACT_CHAT_OFF:
            case CONTACT_NOT_FOUND:
                return R.drawable.msg_state_failed;
            default:
                return R.drawable.msg_state_pending;
        }
    }

    public String getUserId() { return userId; }
    public String getMessage() { return message; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getThumbUrl() { return thumbUrl; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setRate(float rate) { this.rate = rate; }
    public String getCaption() { return caption; }
    public int getMessageType() { return messageType; }
    public int getStatusIcon() { return statusIcon; }
    public void setStatusIcon(int statusIcon) { this.statusIcon = statusIcon; }

    /**
     * The write order here must match the read order in the Parcel constructor exactly. A mismatch
     * shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeString(userName);
        out.writeString(message);
        out.writeString(path);
        out.writeString(date);
        out.writeString(link);
        out.writeString(thumbUrl);
        out.writeInt(state);
        out.writeInt(messageState);
        out.writeInt(progress);
        out.writeInt(position);
        out.writeInt(duration);
        out.writeFloat(rate);
        out.writeInt(this.flags);
        out.writeInt(messageType);
        out.writeString(caption);
        out.writeInt(statusIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR field to rebuild a MessageObject from a Parcel.
     */
    public static final Creator<MessageObject> CREATOR = new Creator<MessageObject>() {
        @Override
        public MessageObject createFromParcel(Parcel in) {
            return new MessageObject(in);
        }

        @Override
        public MessageObject[] newArray(int size) {
            return new MessageObject[size];
        }
    };
}
