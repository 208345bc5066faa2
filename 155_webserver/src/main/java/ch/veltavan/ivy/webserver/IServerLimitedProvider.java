package ch.veltavan.ivy.webserver;

/**
 * Supplies an IServerLimited instance to its callers.
 */
public interface IServerLimitedProvider
{
  /**
   * @return the server
   */
  IServerLimited getServerLimited();

}
