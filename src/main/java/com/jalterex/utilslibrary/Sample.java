/*
 * Holds one sample's name, id and thumbnail bytes, of which only the name and id have getters.
 */
package com.jalterex.utilslibrary;

public class Sample 
{
	String name;
	long id;
	byte[] thumbnail;

	public Sample(String name, long id, byte[] thumbnail) 
	{
		this.name = name;
		this.id = id;
		this.thumbnail = thumbnail;
	}
	
	public String getName()
	{
		return name;
	}
	
	public long getId()
	{
		return id;
	}
}
