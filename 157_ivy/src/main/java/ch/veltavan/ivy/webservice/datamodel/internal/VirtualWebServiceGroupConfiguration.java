/*
 * Provides a nameless root group that only lists child groups: it has no parent, an empty path and
 * no web services of its own. Children are added through the package-private add method, and
 * callers get a read-only view of them. Renaming, removing children and creating groups or web
 * services are unsupported and throw NotImplementedException.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceGroupConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceNodeConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

public class VirtualWebServiceGroupConfiguration implements IWebServiceGroupConfiguration
{
  private List<IWebServiceNodeConfiguration> children = new ArrayList<IWebServiceNodeConfiguration>();

  @Override
  public String getName()
  {
    return StringUtils.EMPTY;
  }

  @Override
  public List<IWebServiceNodeConfiguration> getChildren()
  {
    // This is a read-only view over the live list, so later add calls show up in views already
    // handed out.
    return Collections.unmodifiableList(children);
  }

  @Override
  public IWebServiceNodeConfiguration getParent()
  {
    return null;
  }

  @Override
  public List<IWebServiceNodeConfiguration> getPath()
  {
    return Collections.emptyList();
  }
  
  @Override
  public List<IWebServiceConfiguration> getWebServices()
  {
    return Collections.emptyList();
  }

  /**
   * Only groups can be added here, although the list holds any node configuration.
   */
  void add(IWebServiceGroupConfiguration node)
  {
    this.children.add(node);
  }
  
  @Override
  public void setName(String name)
  {
    throw new NotImplementedException("Method not implemented");
  }

  @Override
  public void removeChild(IWebServiceNodeConfiguration delConfig)
  {
    throw new NotImplementedException("Method not implemented");
  }

  @Override
  public IWebServiceGroupConfiguration createChildGroup(String newName)
  {
    throw new NotImplementedException("Method not implemented");
  }

  @Override
  public IWebServiceConfiguration createWebService(String newName)
  {
    throw new NotImplementedException("Method not implemented");
  }

}
