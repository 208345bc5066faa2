/*
 * Lets Server start a stop listener, block until shutdown, and release that block.
 */
package ch.veltavan.server;

import java.io.IOException;

public interface IServerStopperServer {
    public abstract void startServer() throws IOException;
    public abstract void waitForShutdownEvent();
    public abstract void finishWaiting();
}
