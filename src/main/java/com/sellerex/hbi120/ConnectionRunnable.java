package com.sellerex.hbi120;

/**
 * A Runnable that starts the CommandServer instance if it is not running
 */
class ConnectionRunnable implements Runnable {
    final GroupConnectionListener connectionListener;

    ConnectionRunnable(GroupConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }


    @Override
    public void run() {
        CommandServer server = CommandServer.getInstance();
        if (server == null) {
            server = new CommandServer(connectionListener.context);
        }
        if (!server.isRunning()) {
            server.start();
        }
    }
}
