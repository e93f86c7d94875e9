/*
 * Records one call's phone number, contact ID, duration in seconds, date and ID, to be saved as a
 * recent call. getDisplayName looks up the device contacts by the phone number each time it is
 * called. As a side effect it copies the matched contact's ID into contactID.
 */
package com.evdetor.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Date;

public class RecentCall
{
	private int ID,contactID, durationSec;	
	private String displayName, phoneNumber;
	private Date date;

	/**
	 * Date defaults to construction time, and contactID to 0, which stays when no contact matches.
	 */
	public RecentCall()
	{
		date = new Date();
		contactID = 0;
	}
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getPhoneNumber()
	{
		return phoneNumber;
	}
	public int getContactID()
	{
		return contactID;
	}
	public int getDurationSec()
	{
		return durationSec;
	}
	public Date getDate()
	{
		return date;
	}

	public void setPhoneNumber(String gphoneNumber)
	{
		phoneNumber = gphoneNumber;
	}
	public void setContactID(int gcontactID)
	{
		contactID = gcontactID;
	}
	public void setDurationSec(int gdurationSec)
	{
		durationSec = gdurationSec;
	}
	public void setDate(Date gdate)
	{
		date = gdate;
	}
	/**
	 * Queries PhoneLookup for phoneNumber and reads only the first row, with "?" marking a value
	 * not found. With no row, the number itself is returned and contactID keeps its value. With a
	 * row, its name is returned and the row's _ID column, parsed as an int, replaces contactID.
	 */
	public String getDisplayName(ContentResolver mResolver) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		String name = "?";
		String contactID = "?";
		Cursor contactLookup = mResolver.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone._ID,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
		try {
		 if (contactLookup != null && contactLookup.getCount() > 0) {
		  contactLookup.moveToNext();
		  name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		      contactID = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
		 }
		} finally {
		  if (contactLookup != null) {
		    contactLookup.close();
		  }
		}
		if(name.equals("?"))
		 name =phoneNumber;
		if(!contactID.equals("?"))
			this.contactID = Integer.parseInt(contactID);
		return name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}


}
