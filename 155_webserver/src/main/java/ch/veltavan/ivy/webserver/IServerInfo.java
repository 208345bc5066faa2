package ch.veltavan.ivy.webserver;

import ch.veltavan.ivy.request.EngineUriResolver;

/**
 * @deprecated this interface will be removed
 */
@Deprecated(since = "11.2", forRemoval = true) 
public interface IServerInfo
{
  /**
   * The returned URL is the local engine URI with a trailing slash.
   */
  default String getInfoPageUrl() {
    return EngineUriResolver.instance().local().toString() + "/";
  }
}
