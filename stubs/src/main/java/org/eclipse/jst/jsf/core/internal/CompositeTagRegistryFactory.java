// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.internal;

import java.util.Objects;
import org.eclipse.core.resources.IProject;

/** Tag registries are known by an identifier: the project and the content type of the page. */
public final class CompositeTagRegistryFactory
{
  private CompositeTagRegistryFactory()
  {
  }

  /** which registry: the project and the content type id */
  public static final class TagRegistryIdentifier
  {
    private final IProject project;
    private final String contentTypeId;

    public TagRegistryIdentifier(IProject project, String contentTypeId)
    {
      this.project = project;
      this.contentTypeId = contentTypeId;
    }

    public IProject getProject()
    {
      return project;
    }

    @Override
    public boolean equals(Object obj)
    {
      return obj instanceof TagRegistryIdentifier other && Objects.equals(project, other.project)
              && Objects.equals(contentTypeId, other.contentTypeId);
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(project, contentTypeId);
    }
  }
}
