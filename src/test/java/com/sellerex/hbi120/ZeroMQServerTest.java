/*
 * Drives the scan screen's ZeroMQ reply server from outside the app, over loopback. Setup clears
 * the process statics, logs in an admin, builds the scan screen and waits until it has a connected
 * device and a bound socket. The test then speaks the server's request/ack exchange through ask
 * and receive, which keep the main looper running so the screen can answer. Teardown shuts the
 * screen down and waits for the server thread to end, so it does not outlive the test.
 */
package com.sellerex.hbi120;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;


import static com.sellerex.hbi120.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A remote ZeroMQ REQ client on 127.0.0.1 asking the running scan screen's server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeroMQServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ScanActivity scan;

    @Before
    public void openScanScreen() throws Exception {
        UserTestSupport.resetProcessState();
        // The "*" lets ZeroMQ pick any free port; the tests read the chosen endpoint back from the
        // server socket through getLastEndpoint.
        ZeroMQServer.endpoint = "tcp://127.0.0.1:*";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_armtime", "1").commit();
        new AppPreferences(Robolectric.buildActivity(RadiationWarning.class).setup().get());
        new ActivityLogger(app);
        UserTestSupport.addUser("admin", "secret", 1);
        DatabaseHelper.userTable.loginUser("admin", "secret");
        scan = Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class)).setup().get();
        // Clients below connect to the socket's last endpoint, so both the socket and its bound
        // endpoint must exist before the test body runs.
        waitFor(() -> scan.deviceConnected && scan.replyChannel.socket != null
                && scan.replyChannel.socket.getLastEndpoint() != null);
    }

    @After
    public void closeScanScreen() throws Exception {
        scan.shutdown();
        // Blocks until the server thread has finished after shutdown.
        waitFor(() -> !scan.serverThread.isAlive());
    }

    @Test
    public void answersOkAndTheLastImageHeader() throws Exception {
        try (ZContext context = new ZContext()) {
            ZMQ.Socket client = context.createSocket(SocketType.REQ);
            // The 50 ms receive timeout makes recvStr return null instead of blocking, which lets
            // receive run the main looper between tries.
            client.setReceiveTimeOut(50);
            client.connect(scan.replyChannel.socket.getLastEndpoint());
            // the second client connects now: a jeromq connection opened late in the test now and then
            // never finishes its handshake
            ZMQ.Socket next = context.createSocket(SocketType.REQ);
            next.setReceiveTimeOut(50);
            next.connect(scan.replyChannel.socket.getLastEndpoint());

            assertEquals("OK", ask(client, "status"));
            // Before any scan, the server sends the literal text "null" for the last image.
            assertEquals("null", ask(client, "last-image-message"));

            scan.sessionNameButton.performClick();
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("S1");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            scan.startButton.performClick();
            waitFor(() -> scan.displayedImage != null && scan.recordButton.isEnabled());

            String header = scan.currentImage.toHeaderString();
            // A header longer than one chunk forces the chunked branch of ask instead of NoChunk.
            assertTrue(header.length() > ZeroMQServer.CHUNK_SIZE);
            assertEquals(header, ask(client, "last-image-message"));
            assertEquals("OK", ask(client, "status"));

            // a client that stops acking mid-response: the server gives up on it and serves the next
            client.send("last-image-message");
            // The three rounds take Chunk, the total length and the chunk size, each acked; the
            // receive after the loop takes the first chunk, which is never acked. The server is
            // left waiting and must drop this client before setting ready.
            for (int i = 0; i < 3; i++) {
                receive(client);
                client.send("ack");
            }
            receive(client);
            waitFor(() -> scan.replyChannel.ready);
            // The second client was connected at the start, so this shows the server still serves
            // after dropping the first.
            assertEquals("OK", ask(next, "status"));
        }
    }

    /** The client side of the server's handshake: NoChunk then the body, or Chunk, size, chunk size, chunks, done. */
    private static String ask(ZMQ.Socket client, String request) throws Exception {
        client.send(request);
        String kind = receive(client);
        client.send("ack");
        // A short reply comes whole after the single ack.
        if (kind.equals("NoChunk")) return receive(client);
        assertEquals("Chunk", kind);
        int total = Integer.parseInt(receive(client));
        client.send("ack");
        assertEquals(String.valueOf(ZeroMQServer.CHUNK_SIZE), receive(client));
        StringBuilder body = new StringBuilder();
        // Each chunk is fetched by an ack, counting by characters; with a total of 2500 and a
        // chunk size of 1000 this takes three rounds.
        while (body.length() < total) {
            client.send("ack");
            body.append(receive(client));
        }
        // After the last chunk, one more ack fetches the closing "done".
        client.send("ack");
        assertEquals("done", receive(client));
        return body.toString();
    }

    /** Requests reach the scan screen through its main-thread Handler, so the main looper runs while waiting. */
    private static String receive(ZMQ.Socket client) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        String reply;
        // A null here means the 50 ms timeout passed with no reply; the loop keeps idling the main
        // looper until a reply comes or 10 s pass.
        while ((reply = client.recvStr()) == null) {
            if (System.currentTimeMillis() > deadline) fail("no reply");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }
}
