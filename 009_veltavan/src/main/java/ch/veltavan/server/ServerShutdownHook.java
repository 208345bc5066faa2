package ch.veltavan.server;

/**
 * Shutdownhook for server. Will be called at before system exit.<br>
 * <br>
 * Will be called if:
 * <ul>
 * <li>Process.destroy() is called</li>
 * <li>user presses CTRL + c (or CTRL + break)</li>
 * <li>user closes the command line window</li>
 * </ul>
 * See {@link Runtime#addShutdownHook(Thread)} for more details.
 *
 */
class ServerShutdownHook extends Thread
{

  private final Server server;

  static void install(Server server) {
    Runtime.getRuntime().addShutdownHook(new ServerShutdownHook(server));
  }

  private ServerShutdownHook(Server server) {
    this.server = server;
  }

  @Override
  public void run() {
    // The order matters. Releasing the main thread first lets it call stop, and only then does the
    // hook wait for stop to finish. Waiting first would block forever.
    server.sendShutdownEvent();
    server.waitForShutdown();
  }

}
