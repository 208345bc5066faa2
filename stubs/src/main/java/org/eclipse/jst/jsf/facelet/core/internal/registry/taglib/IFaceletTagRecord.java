// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.util.List;
import org.eclipse.core.resources.IResource;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;

/** The tags of one facelet tag library, known by its namespace URI. */
public interface IFaceletTagRecord
{
  String getURI();

  /** the tag with the name, or null */
  FaceletTaglibTag getTag(String name);

  List<FaceletTaglibTag> getTags();

  TagRecordDescriptor getDescriptor();

  /** where a record came from */
  abstract class TagRecordDescriptor
  {
  }

  /** a record read from a resource in the workspace */
  class WorkspaceTagRecordDescriptor extends TagRecordDescriptor
  {
    private final IResource resource;

    public WorkspaceTagRecordDescriptor(IResource resource)
    {
      this.resource = resource;
    }

    public IResource getResource()
    {
      return resource;
    }
  }
}
