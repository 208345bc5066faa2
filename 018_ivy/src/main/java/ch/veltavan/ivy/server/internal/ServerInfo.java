/*
 * Builds the info page URL from the resolver's local engine URI plus a trailing slash.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.webserver.IServerInfo;

public class ServerInfo implements IServerInfo
{

  @Override
  public String getInfoPageUrl()
  {
    return EngineUriResolver.instance().local()+"/";
  }

}
