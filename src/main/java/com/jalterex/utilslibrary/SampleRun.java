/*
 * Keeps a named, timestamped run's Sample objects in insertion order; getItems returns the live
 * raw LinkedList itself, not a copy.
 */
package com.jalterex.utilslibrary;

import java.util.LinkedList;

public class SampleRun 
{
	String name;
	Long timestamp;
	LinkedList items;

	public SampleRun(String name, Long timestamp) 
	{
		this.name = name;
		this.timestamp = timestamp;
		
		this.items = new LinkedList();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void addSample(Sample sample)
	{
		items.add(sample);
	}
	
	public LinkedList getItems() 
	{
		return items;
	}
}
