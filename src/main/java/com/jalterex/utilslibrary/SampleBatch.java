/*
 * Groups SampleRun objects under a name and timestamp in a raw LinkedList, which getRuns returns
 * itself rather than a copy.
 */
package com.jalterex.utilslibrary;

import java.util.LinkedList;

public class SampleBatch 
{
	String name;
	Long timestamp;
	LinkedList runs;
	
	public SampleBatch(String name, Long timestamp) 
	{
		this.name = name;
		this.timestamp = timestamp;
		
		this.runs = new LinkedList();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void addRun(SampleRun run)
	{
		runs.add(run);
	}
	
	public LinkedList getRuns() 
	{
		return runs;
	}	
}
