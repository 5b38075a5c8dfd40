package com.sellerex.hbi120;

/**
 * A Runnable that starts the CommandServer instance if it is not running
 */
class ServiceStartRunnable implements Runnable {

    final WifiDirectService service;

    ServiceStartRunnable(WifiDirectService service) {
        this.service = service;
    }

    @Override
    public void run() {
        CommandServer server = CommandServer.getInstance();
        if (server == null) {
            server = new CommandServer(service.getApplicationContext());
        }
        if (!server.isRunning()) {
            server.start();
        }
    }
}
