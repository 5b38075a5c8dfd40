/*
 * Runs WifiDirectService the way login starts it, then acts as a remote client that sends
 * serialized NetworkMessage objects to the command server over a loopback socket and checks the
 * replies. Setup binds the server to loopback and waits until the service's worker thread has
 * registered its broadcast receivers. Each test then fires a Wi-Fi P2P or connectivity broadcast
 * so the service starts the server, except the port test, which builds a CommandServer itself.
 * request opens a fresh connection per message and retries while nothing listens yet. Teardown
 * interrupts the worker thread, closes the server's socket and clears the static instance so the
 * next test begins without a server.
 */
package com.sellerex.hbi120;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.FileStructure;
import com.jalterex.utilslibrary.ImageInfo;
import com.jalterex.utilslibrary.NetworkMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WifiDirectService as started at login, and a remote client on 127.0.0.1 talking to the CommandServer it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandServerTest {
    /**
     * Package prefix put before each command name sent; replies come back as bare names such as
     * OLLEH, UNKNOWN or ERROR.
     */
    private static final String CMD = "com.jalterex.utilslibrary.networkcomms.";
    private final Application app = RuntimeEnvironment.getApplication();
    private WifiDirectService service;

    @Before
    public void startService() throws Exception {
        UserTestSupport.resetProcessState();
        // Must be set before the service starts the server, so that it listens on the same
        // loopback address that request connects to at 127.0.0.1.
        CommandServer.bindAddress = InetAddress.getLoopbackAddress();
        service = Robolectric.buildService(WifiDirectService.class, new Intent(app, WifiDirectService.class))
                .create().startCommand(0, 1).get();
        // onHandleIntent runs on the service's worker thread: wait until it has registered its receivers
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for at most 10 s; a connectivity broadcast sent before the receiver
        // exists would reach nobody, and the server would never start.
        while (shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty()) {
            assertTrue("receivers not registered", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    @After
    public void stopServers() throws Exception {
        // The worker thread is found by the name the framework gives it and interrupted, so it
        // does not outlive the test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("IntentService[WifiDirectService]")) t.interrupt();
        }
        CommandServer server = CommandServer.getInstance();
        // When a server exists, its listening socket is read by reflection and closed, which makes
        // any accept blocked on it throw; the loop then waits up to 10 s for isRunning to turn
        // false, without failing if it never does.
        if (server != null) {
            ((ServerSocket) ReflectionHelpers.getField(server, "serverSocket")).close();
            long deadline = System.currentTimeMillis() + 10000;
            while (server.isRunning() && System.currentTimeMillis() < deadline) Thread.sleep(20);
            // Resets the static field so the next test starts with no server instance.
            ReflectionHelpers.setStaticField(CommandServer.class, "instance", null);
        }
    }

    /** The framework reports a formed P2P group: the service's receiver starts the command server. */
    @Test
    public void p2pConnectionStartsCommandServer() throws Exception {
        // Runs the main looper's queued work first; the assertion then requires the service to
        // have logged under this tag before any P2P broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowLog.getLogsForTag("WifiDirectService CG").isEmpty());

        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = true;
        WifiP2pManager manager = (WifiP2pManager) app.getSystemService(Context.WIFI_P2P_SERVICE);
        // Registers the same group-owner info with the shadow manager for the service's own
        // channel, read by reflection, so a connection-info request on that channel gets it as
        // well as the broadcast extra.
        shadowOf(manager).setConnectionInfo((WifiP2pManager.Channel) ReflectionHelpers.getField(service, "p2pChannel"), info);
        Intent intent = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intent.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info);
        intent.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(intent);
        // Idling delivers the broadcast to the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // request retries while the port refuses, since the server may start listening only after
        // the broadcast has been handled.
        NetworkMessage reply = (NetworkMessage) request(new NetworkMessage("", CMD + "HELLO", "", ""));
        assertEquals("OLLEH", reply.getCommand());
    }

    /** A saved image is listed as session/item/image; its thumbnail and image come back by those names. */
    @Test
    public void listsAndSendsSavedImages() throws Exception {
        // Called so that the static imageTable read on the next line is set up; its return value
        // is not used.
        DatabaseHelper.getInstance(app);
        SessionDatabase db = DatabaseHelper.imageTable;
        long sessionId = db.insertSession("S1", "01-01-2024", "10:00");
        long itemId = db.insertItem("I1", sessionId, null);
        Bitmap thumb = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The stored name joins session, item and image with underscores, and the TIFF file below
        // uses the same name; LIST is expected to report it as S1/I1/img1, split over three
        // fields.
        db.insertImage("S1_I1_img1", "img1", sessionId, itemId, jpeg.toByteArray(), "01-01-2024", "10:00", "admin");
        Image image = new Image(1, 43, System.currentTimeMillis(), 2, 4, 11);
        image.pixels = Image.generateTestPattern(5, 11);
        // Five rasters are added, and the IMAGE reply must report 5 rasters per image.
        for (int i = 0; i < 5; i++) image.addRaster();
        // The TIFF directory may not exist in a fresh test filesystem, so it is made before
        // exporting.
        new File(FileStructure.getTiffDirectory()).mkdirs();
        image.exportTiff(FileStructure.getTiffDirectory() + "S1_I1_img1.tiff");

        // The server is started only after the session, item, thumbnail and TIFF exist.
        connectWifi();

        List<?> list = (List<?>) request(new NetworkMessage("", CMD + "LIST", "", ""));
        assertEquals(1, list.size());
        ImageInfo entry = (ImageInfo) list.get(0);
        assertEquals("S1/I1/img1", ReflectionHelpers.getField(entry, "albumName") + "/"
                + ReflectionHelpers.getField(entry, "folderName") + "/" + ReflectionHelpers.getField(entry, "imageName"));

        // The message fields go session, command, item, image, matching the S1/I1/img1 listing;
        // the stored thumbnail was 200x100, so a 100x50 result means it is sent at half size on
        // each side.
        byte[] thumbnail = (byte[]) request(new NetworkMessage("S1", CMD + "IMAGETHUMB", "I1", "img1"));
        Bitmap decoded = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        assertEquals(100, decoded.getWidth());
        assertEquals(50, decoded.getHeight());

        // The full image comes back as a deserialized Image; its raster geometry and one sample
        // are compared with what was exported.
        Image received = (Image) request(new NetworkMessage("S1", CMD + "IMAGE", "I1", "img1"));
        assertEquals(11, received.getPixelsPerRaster());
        assertEquals(5, received.getRastersPerImage());
        assertEquals(image.pixels[12], received.pixels[12]);
    }

    /** Unknown commands answer UNKNOWN; a thumbnail or image of a name not in the catalogue answers ERROR. */
    @Test
    public void unknownCommandAndMissingNames() throws Exception {
        connectWifi();
        assertEquals("UNKNOWN", ((NetworkMessage) request(new NetworkMessage("", CMD + "DELETE", "", ""))).getCommand());
        // A LIST is sent before the lookups, so the ERROR replies are checked after a listing has
        // been served, not only on a fresh server.
        request(new NetworkMessage("", CMD + "LIST", "", ""));
        assertEquals("ERROR", ((NetworkMessage) request(new NetworkMessage("nope", CMD + "IMAGETHUMB", "I1", "img1"))).getCommand());
        assertEquals("ERROR", ((NetworkMessage) request(new NetworkMessage("nope", CMD + "IMAGE", "x", "y"))).getCommand());
    }

    /** The port is taken: start gives up instead of spinning on the unbound socket. */
    @Test
    public void startReturnsWhenThePortIsTaken() throws Exception {
        // Holding port 15526 on loopback, where setup also binds the server, makes the server's
        // bind fail; start runs on its own thread and must return within the 2 s join.
        try (ServerSocket taken = new ServerSocket(15526, 1, InetAddress.getLoopbackAddress())) {
            CommandServer server = new CommandServer(app);
            Thread starter = new Thread(server::start);
            starter.start();
            starter.join(2000);
            assertFalse(starter.isAlive());
            assertFalse(server.isRunning());
        }
    }

    /** Wi-Fi comes up: the framework's connectivity broadcast makes the service start the command server. */
    private void connectWifi() {
        // The shadow reports an active, connected Wi-Fi network, so the service's receiver sees
        // Wi-Fi up when the broadcast arrives; idling the main looper delivers it.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One request per connection, as the server handles them; retried until the server listens. */
    private static Object request(NetworkMessage message) throws Exception {
        // Retries for up to 10 s, 50 ms apart, only on ConnectException, the refusal seen while
        // nothing listens; a connect that times out after 2 s, a read that times out after 10 s or
        // a bad reply is thrown at once.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 15526), 2000);
                socket.setSoTimeout(10000);
                // The output stream is made and flushed before the input stream is opened, because
                // each ObjectOutputStream writes a header that its peer's ObjectInputStream
                // constructor waits for; try-with-resources closes the socket after the single
                // reply.
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.writeObject(message);
                out.flush();
                Object reply = new ObjectInputStream(socket.getInputStream()).readObject();
                assertNotNull(reply);
                return reply;
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(50);
            }
        }
    }
}
