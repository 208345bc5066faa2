/*
 * Declares the tree navigation shared by group, web service and environment nodes: name, parent,
 * children, child removal and the node's path.
 */
package ch.veltavan.ivy.webservice.datamodel;

import java.util.List;

public interface IWebServiceNodeConfiguration
{

  public String getName();

  public List<IWebServiceNodeConfiguration> getChildren();

  public IWebServiceNodeConfiguration getParent();

  public void removeChild(IWebServiceNodeConfiguration element);
  
  public List<IWebServiceNodeConfiguration> getPath();
}
