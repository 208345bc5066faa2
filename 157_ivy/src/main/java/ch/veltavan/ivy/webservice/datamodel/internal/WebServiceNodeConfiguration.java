package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceNodeConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Base of the nodes of the web service configuration tree (groups, web services, environments).
 * A node knows its parent; two nodes are equal when they are of the same kind and have the same id,
 * so a path taken from one view of the tree finds the nodes of another view.
 */
abstract class WebServiceNodeConfiguration extends WebServiceObjectConfiguration implements IWebServiceNodeConfiguration
{
  private final IWebServiceNodeConfiguration parent;

  protected WebServiceNodeConfiguration(WebserviceConfig webServiceConfig, IWebServiceNodeConfiguration parent)
  {
    super(webServiceConfig);
    this.parent = parent;
  }

  @Override
  public IWebServiceNodeConfiguration getParent()
  {
    return parent;
  }

  /**
   * The nodes from the top of the tree down to this node, this node last.
   */
  @Override
  public List<IWebServiceNodeConfiguration> getPath()
  {
    List<IWebServiceNodeConfiguration> path = new ArrayList<>();
    if (parent != null)
    {
      path.addAll(parent.getPath());
    }
    path.add(this);
    return path;
  }

  protected abstract String getId();

  /**
   * Drops state that is not stored in the configuration; a node without such state does nothing.
   */
  void clearTransientState()
  {
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    return Objects.equals(getId(), ((WebServiceNodeConfiguration) obj).getId());
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(getId());
  }
}
