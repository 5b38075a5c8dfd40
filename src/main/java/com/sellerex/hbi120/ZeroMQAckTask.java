package com.sellerex.hbi120;

import android.util.Log;

/**
 * A simple task that sends a response to the client, in chunks if it is large.
 */
class ZeroMQAckTask implements Runnable {

    final String message;
    final ZeroMQServer server;
    final boolean readyAfterReply;

    /**
     * Constructor
     *
     * @param server The zeroMQ server object
     * @param message     The message for the body
     * @param readyAfterReply value for the server's ready flag once the response is sent
     */
    ZeroMQAckTask(ZeroMQServer server, String message, boolean readyAfterReply) {
        this.server = server;
        this.message = message;
        this.readyAfterReply = readyAfterReply;
    }

    @Override
    public void run() {
        server.socket.setReceiveTimeOut(2000);
        // ack the cmd

        if (message.length() > ZeroMQServer.CHUNK_SIZE) {
            // big response, we need to chunk it
            server.socket.send( "Chunk", 0);
            byte[] chunkAck = server.socket.recv();

            if (chunkAck == null) {
                Log.d("ZeroMQServer.ack", "null recv1");
            } else {
                server.sendChunks(message.getBytes());
            }
        } else {
            // small response, send the body as a single frame
            server.socket.send("NoChunk", 0);
            byte[] noChunkAck = server.socket.recv();

            if (noChunkAck == null) {
                Log.d("ZeroMQServer.ack", "null recv2");
            } else {
                server.socket.send(message.getBytes(), 0);
            }
        }

        server.ready = readyAfterReply;

    }
}
