package com.jalterex.utilslibrary;

import java.io.Serializable;

/**
 * Request and reply of the command server. The command field carries the request command or
 * the reply text; the other fields name an image by album, folder and image.
 */
public class NetworkMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	String albumName;
	String command;
	String folderName;
	String imageName;

	public NetworkMessage(String albumName, String command, String folderName, String imageName)
	{
		this.albumName = albumName;
		this.command = command;
		this.folderName = folderName;
		this.imageName = imageName;
	}

	public String getCommand()
	{
		return command;
	}

	public String getAlbumName()
	{
		return albumName;
	}

	public String getFolderName()
	{
		return folderName;
	}

	public String getImageName()
	{
		return imageName;
	}
}
