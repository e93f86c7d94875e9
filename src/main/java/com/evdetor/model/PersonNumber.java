/*
 * Mutable pair of a phone number and a flag marking whether it has been called, each with a getter
 * and setter.
 */
package com.evdetor.model;

public class PersonNumber
{
	private String number;
	private boolean isCalled;
	
	public boolean isCalled()
	{
		return isCalled;
	}
	public void setCalled(boolean isCalled)
	{
		this.isCalled = isCalled;
	}

	public String getNumber()
	{
		return number;
	}
	public void setNumber(String number)
	{
		this.number = number;
	}
}
