package ch.veltavan.ivy.webserver;

import ch.veltavan.di.restricted.DiCore;

public interface IServerLimited
{
  ServerState getState();

  /**
   * Resolved from the global injector on every call; the result is not cached here.
   */
  public static IServerLimited instance()
  {
    return DiCore.getGlobalInjector().getInstance(IServerLimited.class);
  }
}
