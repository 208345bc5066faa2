/*
 * Graph node for one library whose equality and hash depend on the resource only. A node built
 * from a bare resource therefore matches one built from the library configuration of that same
 * resource. A node built from a resource alone has a null config, and toString names the
 * resource's project.
 */
package ch.veltavan.ivy.designer.library.ui.graph;

import ch.veltavan.ivy.library.ILibraryConfiguration;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.core.resources.IResource;

class ProjectNode
{
  final ILibraryConfiguration config;
  final IResource resource;

  ProjectNode(IResource resource)
  {
    this.resource = resource;
    this.config = null;
  }

  ProjectNode(ILibraryConfiguration config)
  {
    this.config = config;
    this.resource = config.getResource();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    ProjectNode other = (ProjectNode) obj;
    return new EqualsBuilder()
            .append(resource, other.resource)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(resource)
            .toHashCode();
  }
  
  @Override
  public String toString()
  {
    return resource.getProject().getName();
  }
}
