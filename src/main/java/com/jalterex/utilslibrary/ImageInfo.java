package com.jalterex.utilslibrary;

import java.io.Serializable;

/**
 * One entry of the image list sent to a remote client: album, folder and image name.
 */
public class ImageInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	String albumName;
	String folderName;
	String imageName;

	public ImageInfo(String albumName, String folderName, String imageName)
	{
		this.albumName = albumName;
		this.folderName = folderName;
		this.imageName = imageName;
	}
}
