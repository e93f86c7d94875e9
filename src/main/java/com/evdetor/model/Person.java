/*
 * Holds a contact's display name, photo string and contact ID, all set once by the constructor and
 * read through getters.
 */
package com.evdetor.model;

public class Person
{
	private String displayName, photo;
	private int contactID;
	private String[] phoneNumbers;
	
	public Person(String gdisplayName, String gphoto, int gcontactID)
	{
		displayName = gdisplayName;
		photo = gphoto;
		contactID = gcontactID;
	}
	public String getDisplayName()
	{
		return displayName;
	}
	public String getPhoto()
	{
		return photo;
	}
	public int getContactID()
	{
		return contactID;
	}
}
