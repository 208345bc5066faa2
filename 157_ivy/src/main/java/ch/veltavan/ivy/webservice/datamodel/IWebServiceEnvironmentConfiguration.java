/*
 * Declares an environment-specific variant node with its own authentication settings and port
 * list.
 */
package ch.veltavan.ivy.webservice.datamodel;

import java.util.List;

public interface IWebServiceEnvironmentConfiguration extends IWebServiceNodeConfiguration
{
  public IWebServiceAuthentication getAuthentication();

  public List<IWebServicePort> getPorts();
}
