/*
 * Declares a folder node that lists its web services, creates named child groups and web services,
 * and can be renamed.
 */
package ch.veltavan.ivy.webservice.datamodel;

import java.util.List;

public interface IWebServiceGroupConfiguration extends IWebServiceNodeConfiguration
{
  public List<IWebServiceConfiguration> getWebServices();

  public IWebServiceGroupConfiguration createChildGroup(String name);

  public IWebServiceConfiguration createWebService(String name);

  public void setName(String name);
}
