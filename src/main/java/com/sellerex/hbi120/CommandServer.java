/*
 * Runs a blocking TCP server on port 15526 that answers one serialized NetworkMessage request per
 * connection from an image catalog. start opens the socket and then loops on handleRequest on the
 * calling thread. Each pass accepts a client, reads one message, maps its command string to a
 * reply and closes the connection. The reply is a greeting, the full image list, a thumbnail, a
 * full image, or an ERROR or UNKNOWN message. The constructor records itself as the instance that
 * getInstance returns.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.util.Log;

import com.jalterex.utilslibrary.NetworkMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CommandServer
{
	private static CommandServer instance = null;
	private Context context;
	private ServerSocket serverSocket = null;
	private ImageCatalog imageStore;
	boolean running = false;
	// the address the server binds (null: all addresses); tests bind the loopback address only
	static InetAddress bindAddress = null;

	CommandServer(Context context)
	{
		this.context = context;
		instance = this;
	}

	public static CommandServer getInstance()
	{
		return instance;
	}

	private static ObjectInputStream openRequestStream(InputStream in) throws IOException
	{
		// resolveClass admits String and NetworkMessage or any of its supertypes; any other class
		// in the stream throws InvalidClassException, which handleRequest's catch logs.
		return new ObjectInputStream(in)
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				Class<?> type = super.resolveClass(desc);
				if (type != String.class && !type.isAssignableFrom(NetworkMessage.class))
					throw new InvalidClassException(desc.getName(), "Unexpected class in request");
				return type;
			}
		};
	}

	private boolean handleRequest()
	{
		if (serverSocket == null)
			Log.e("CommandServer", "serverSocket is not initialized");

		Socket socket = null;
		try
		{
			// Returning false here is the only way the start loop ends.
			if (serverSocket.isClosed())
				return false;

			socket = serverSocket.accept();
			// The ObjectInputStream constructor reads the client's stream header, so this blocks
			// until the client has opened its output stream.
			ObjectInputStream in = openRequestStream(socket.getInputStream());
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			NetworkMessage incoming = (NetworkMessage) in.readObject();
			String command = incoming.getCommand();
			int requestType = 0;
			// The four commands map to request codes 0 to 3; any other string gets -1 and an
			// UNKNOWN reply.
			switch (command)
			{
				case "com.jalterex.utilslibrary.networkcomms.HELLO":
					requestType = 0;
					break;
				case "com.jalterex.utilslibrary.networkcomms.LIST":
					requestType = 1;
					break;
				case "com.jalterex.utilslibrary.networkcomms.IMAGETHUMB":
					requestType = 2;
					break;
				case "com.jalterex.utilslibrary.networkcomms.IMAGE":
					requestType = 3;
					break;
				default:
					requestType = -1;
					break;
			}
			switch (requestType)
			{
				case 0:
					NetworkMessage hello = new NetworkMessage("", "OLLEH", "", "");
					out.writeObject(hello);
					break;
				case 1:
					// The catalog is initialized on every LIST request before the list is taken.
					imageStore.initialize(context);
					Object imageList = imageStore.listAllImages();
					out.writeObject(imageList);
					break;
				case 2:
					int nAlbumIndex = imageStore.indexOfAlbum(incoming.getAlbumName());
					// The lookups chain. If the album is found at 0 but the folder is missing, the
					// indexes are 0, -1, -1, indexOfImage is never called, and the reply is ERROR.
					int nFolderIndex = nAlbumIndex == -1 ? -1 : imageStore.indexOfFolder(incoming.getFolderName(), nAlbumIndex);
					int nImageIndex = nFolderIndex == -1 ? -1 : imageStore.indexOfImage(incoming.getImageName(), nAlbumIndex, nFolderIndex);

					if (nAlbumIndex == -1 || nFolderIndex == -1 || nImageIndex == -1)
					{
						out.writeObject(new NetworkMessage("", "ERROR", "", ""));
						break;
					}
					Object thumbnail = imageStore.getThumbnail(nAlbumIndex, nFolderIndex, nImageIndex);
					out.writeObject(thumbnail);
					break;
				case 3:
					nAlbumIndex = imageStore.indexOfAlbum(incoming.getAlbumName());
					nFolderIndex = nAlbumIndex == -1 ? -1 : imageStore.indexOfFolder(incoming.getFolderName(), nAlbumIndex);
					nImageIndex = nFolderIndex == -1 ? -1 : imageStore.indexOfImage(incoming.getImageName(), nAlbumIndex, nFolderIndex);

					if (nAlbumIndex == -1 || nFolderIndex == -1 || nImageIndex == -1)
					{
						out.writeObject(new NetworkMessage("", "ERROR", "", ""));
						break;
					}
					Object image = imageStore.getImage(nAlbumIndex, nFolderIndex, nImageIndex);
					out.writeObject(image);
					break;
				default:
					NetworkMessage unknown = new NetworkMessage("", "UNKNOWN", "", "");
					out.writeObject(unknown);
					break;
			}
		}
		catch (IOException ioe)
		{
			Log.e("CommandServer", "IOException " + ioe.getMessage());
			ioe.printStackTrace();
		}
		catch (Exception e)
		{
			Log.e("CommandServer", "Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closing in finally ends each connection after its single reply, even when
				// reading or a lookup threw.
				if (socket != null)
					socket.close();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		return true;
	}

	public boolean isRunning()
	{
		return running;
	}

	public void start()
	{
		running = true;
		try
		{
			imageStore = new ImageCatalog();
			serverSocket = new ServerSocket();
			// This is set before bind so the port can be bound again while a just-closed socket on
			// it still lingers.
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(bindAddress, 15526));
			Log.d("CommandServer", "Server: Socket opened");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			running = false;
		}

		// This blocks the calling thread until handleRequest returns false; if setup failed,
		// running is false and start returns at once.
		while (running)
		{
			running = handleRequest();
		}
	}

}
