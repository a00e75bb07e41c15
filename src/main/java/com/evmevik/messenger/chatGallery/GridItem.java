/*
 * Holds the fields of one gallery entry and parcels them as a single eight-element string array,
 * so lists of entries can travel in Intent extras between the gallery activities.
 */
package com.evmevik.messenger.chatGallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class to hold the gallery grid item data
 */

public class GridItem implements Parcelable
{
	public String path, id, type, contactName, contactId, label;

	public long date;

	public int count;

	public GridItem(String path, String id, String type, long date,
			String contactName, String contactId, String label, int count)
	{
		this.path = path;
		this.id = id;
		this.type = type;
		this.date = date;
		this.contactName = contactName;
		this.contactId = contactId;
		this.label = label;
		this.count = count;
	}

	public GridItem(Parcel in)
	{
		// The length of 8 must match the array written in writeToParcel, or reading it fails.
		String[] data = new String[8];

		in.readStringArray(data);
		// the order needs to be the same as in writeToParcel() method
		this.path = data[0];
		this.id = data[1];
		this.type = data[2];
		// date and count travel as decimal strings and are parsed back here, so "42" becomes 42.
		this.date = Long.valueOf(data[3]);
		this.contactName = data[4];
		this.contactId = data[5];
		this.label = data[6];
		this.count = Integer.valueOf(data[7]);
	}

	/**
	 * Android uses this creator to rebuild entries, for example from getParcelableArrayList.
	 */
	public static final Parcelable.Creator<GridItem> CREATOR = new Parcelable.Creator<GridItem>()
	{
		public GridItem createFromParcel(Parcel in)
		{
			return new GridItem(in);
		}

		public GridItem[] newArray(int size)
		{
			return new GridItem[size];
		}
	};

	public int describeContents()
	{
		// The entry holds no file descriptors, so there are no special contents to flag.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// The order path, id, type, date, contactName, contactId, label, count defines the layout
		// that the Parcel constructor reads back.
		dest.writeStringArray(new String[] { path, id, type,
				String.valueOf(date), contactName, contactId, label,
				String.valueOf(count) });
	}

	public String getContactName()
	{
		return contactName;
	}

}
