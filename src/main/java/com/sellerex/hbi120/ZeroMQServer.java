package com.sellerex.hbi120;

import android.os.Handler;
import android.util.Log;

import com.jalterex.utilslibrary.ArrayUtils;

/**
 * Implements a ZeroMQ server on port 17734.
 * The server runs on its own thread and passes each received message to a Handler.
 */
public class ZeroMQServer implements Runnable {

    static final Integer CHUNK_SIZE = 20000;

    // the endpoint the server binds; tests bind the loopback address only
    static String endpoint = "tcp://*:17734";

    org.zeromq.ZContext context = new org.zeromq.ZContext();

    org.zeromq.ZMQ.Socket socket;

    volatile boolean ready;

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
        int chunkLength;

        // Send the total bytes before sending the data chunks
        socket.send(String.valueOf(totalBytes));
        byte[] sizeReply = socket.recv();
        if (sizeReply == null) {
            Log.d("ZeroMQServer.sendChunks", "null recv4 " + totalBytes);
            return;
        }

        // let the client know how many bytes to read in each chunk
        String chunkSize = String.valueOf(CHUNK_SIZE);

        socket.send(chunkSize);
        byte[] chunkSizeReply = socket.recv();

        if (chunkSizeReply == null) {
            Log.d("ZeroMQServer.sendChunks", "null recv5 " + CHUNK_SIZE);
            return;
        }

        int offset = 0;

        while (offset < totalBytes) {

            // send at most CHUNK_SIZE bytes in each go around this loop
            bytesLeft = totalBytes - offset;
            chunkLength = bytesLeft > CHUNK_SIZE ? CHUNK_SIZE : bytesLeft;

            byte[] chunk = new byte[chunkLength];

            System.arraycopy(data, offset, chunk, 0, chunkLength);

            socket.send(chunk);
            byte[] chunkReply = socket.recv();

            if (chunkReply == null) {
                Log.d("ZeroMQServer.sendChunks", "null recv6 " + offset);
                return;
            }

            offset += chunkLength;

            Log.d("ZeroMQServer.sendChunks", "totalBytes " + totalBytes + " bytesSent " + offset + " (" + new String(chunkReply) + ")");

        }

        // tell the client that all the data was sent
        socket.send("done");

    }

    public void closeSocket() {
        context.destroySocket(socket);
    }

    public void sendResponse(String response, boolean readyAfterReply) {
        // the response is sent on another thread so this listener thread can
        // continue to receive commands
        Thread runner;
        runner = new Thread(new ZeroMQAckTask(this, response, readyAfterReply));
        runner.start();

    }

    /**
     * Starts the socket listener and loops until the thread is interrupted
     */
    @Override
    public void run() {
        ready = true;
        socket = context.createSocket(org.zeromq.ZMQ.REP);
        try {
            socket.bind(endpoint);
        } catch (org.zeromq.ZMQException e) {
            Log.w("ZeroMQServer", "bind error " + e.getErrorCode());
        }


        byte[] msg;
        boolean interrupted = false;
        int receiveTimeout = socket.getReceiveTimeOut();
        while (!Thread.currentThread().isInterrupted()) {
            {
                while (!ready) {
                    // Wait until the server is ready for the next request
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // sleep clears the interrupt: stop once the pending reply is out
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                break;
            }
            // Wait for next request from client
            ready = false;
            socket.setReceiveTimeOut(receiveTimeout);
            // 0 = no flags. An interrupt ends a blocked recv with a ZMQException (EINTR).
            try {
                msg = socket.recv(0);
            } catch (org.zeromq.ZMQException e) {
                break;
            }
            Log.d("ZeroMQServer.run", "msg recv->" + new String(msg));
            android.os.Message handlerMsg = ArrayUtils.createServiceMessage(handler, new String(msg));
            handler.sendMessage(handlerMsg);


        }
        closeSocket();
    }
}
