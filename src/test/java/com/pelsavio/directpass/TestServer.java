package com.pelsavio.directpass;

import com.pelsavio.directpass.client.BaseClient;

import java.io.IOException;

import stubs.server.ReplacementServer;

/**
 * Runs the replacement server for the tests and points the app's server setting at it.
 * start() gives a fresh server with empty state each time; stop() stops it and clears the setting.
 */
public class TestServer {
    private static ReplacementServer server;

    public static synchronized ReplacementServer start() throws IOException {
        stop();
        server = new ReplacementServer();
        BaseClient.sServer = server.start();
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        BaseClient.sServer = null;
    }
}
