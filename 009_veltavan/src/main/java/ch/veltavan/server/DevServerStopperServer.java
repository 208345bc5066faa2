package ch.veltavan.server;

import java.io.IOException;

/**
 * dummy implementation for development (server does not listen directly)
 *
 */
public class DevServerStopperServer implements IServerStopperServer {

    private boolean doWait = true;

    /**
     * There is no socket to open. Waiting ends only through finishWaiting or an interrupt.
     */
    @Override
    public void startServer() throws IOException {

    }

    @Override
    public synchronized void waitForShutdownEvent() {
        try {
            // The loop re-checks the flag after every wakeup. Once finishWaiting has run, later
            // calls return at once.
            while (doWait) {
                this.wait();
            }
        } catch (InterruptedException ex) {
            // we interrupted, stop waiting
        }
    }

    @Override
    public synchronized void finishWaiting() {
        doWait = false;
        notifyAll();
    }

}
