package com.zalnovia.pennote;

import com.zalnovia.pennote.server.BackgroundServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests that talk to the server: the stand-in (stubs/) runs on the free local ports
 * that the build passes to the app's Constants, and AsyncTasks run at once when executed (their
 * results still wait for idle()).
 */
public abstract class ServerTestCase extends AppTestCase {

    protected BackgroundServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackgroundServer(Constants.DESTINATION_PORT, Constants.DESTINATION_VOUCHER_API_PORT);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
