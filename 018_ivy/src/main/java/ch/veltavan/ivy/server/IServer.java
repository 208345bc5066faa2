package ch.veltavan.ivy.server;

import ch.veltavan.ivy.webserver.IServerLimited;

/**
 * Listeners should be added before start() so they receive the startup callbacks.
 */
public interface IServer extends IServerLimited {

  boolean isRunning();

  /**
   * Run as early as possible to get information about the server startup
   */
  void addServerListener(IServerListener serverListener);

  void removeServerListener(IServerListener serverListener);

  /**
   * Starts the server.
   */
  void start();

  /**
   * Stops the server.
   */
  void stop();

}
