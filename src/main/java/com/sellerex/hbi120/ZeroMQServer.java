package com.sellerex.hbi120;

import android.os.Handler;
import android.util.Log;

import com.jalterex.utilslibrary.MessageUtils;

/**
 * Implements a ZeroMQ server on port 17734.
 * The server runs on its own thread and passes each received message to a Handler.
 */
public class ZeroMQServer implements Runnable {

    static final Integer CHUNK_SIZE = 20000;

    org.a.e context = new org.a.e();

    org.a.h socket;

    boolean ready;

    private final Handler handler;

    public ZeroMQServer(Handler handler) {
        super();
        this.handler = handler;
    }

    /**
     * Sends a large response in chunks. A pre-negotiation (see ZeroMQAckTask) has to happen
     * before this method is called, so that both sides are ready for a chunked response.
     *
     * @param data the response bytes
     */

    final void sendChunks(byte[] data) {

        int totalBytes = data.length;
        int bytesLeft;
        int bytesSent;

        // Send the total bytes before sending the data chunks
        socket.b(String.valueOf(totalBytes));
        byte[] recv4 = socket.b();
        if (recv4 == null) {
            Log.d("ZeroMQServer.sendChunks", "null recv4 " + totalBytes);
            return;
        }

        // let the client know how many bytes to read in each chunk
        String chunkSize = String.valueOf(CHUNK_SIZE);

        socket.b(chunkSize);
        byte[] recv5 = socket.b();

        if (recv5 == null) {
            Log.d("ZeroMQServer.sendChunks", "null recv5 " + CHUNK_SIZE);
            return;
        }

        int offset = 0;

        while (offset < totalBytes) {

            // send at most CHUNK_SIZE bytes in each go around this loop
            bytesLeft = totalBytes - offset;
            bytesSent = bytesLeft > CHUNK_SIZE ? CHUNK_SIZE : bytesLeft;

            byte[] srcArray = new byte[bytesSent];

            System.arraycopy(data, offset, srcArray, 0, bytesSent);

            socket.a(srcArray);
            byte[] recv6 = socket.b();

            offset += bytesSent;

            Log.d("ZeroMQServer.sendChunks", "totalBytes " + totalBytes + " bytesSent " + offset + " (" + new String(recv6) + ")");

        }

        // tell the client that all the data was sent
        socket.b("done");

    }

    public void closeSocket() {
        context.a(socket);
    }

    public void sendResponse(String response, boolean chunk) {
        // the response is sent on another thread so this listener thread can
        // continue to receive commands
        Thread runner;
        runner = new Thread(new ZeroMQAckTask(this, response, chunk));
        runner.start();

    }

    /**
     * Starts the socket listener and loops until the thread is interrupted
     */
    @Override
    public void run() {
        ready = true;
        socket = context.a(4);
        try {
            socket.a("tcp://*:17734");
        } catch (org.a.i e) {
            Log.w("ZeroMQServer", "bind error " + e.a());
        }


        byte[] msg;
        int pollInput = socket.a();
        while (!Thread.currentThread().isInterrupted()) {
            {
                while (!ready) {
                    // Wait until the server is ready for the next request
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Wait for next request from client
            ready = false;
            socket.a(pollInput);
            // 0 = no flags
            msg = socket.b(0);
            Log.d("ZeroMQServer.run", "msg recv->" + new String(msg));
            android.os.Message handlerMsg = MessageUtils.createMessage(handler, new String(msg));
            handler.sendMessage(handlerMsg);


        }
        closeSocket();
    }
}
