// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.core.resources.IProject;

/** The facelet tag libraries of a project: those of its locators, the first locator first. */
public class ProjectTaglibDescriptor implements IProjectTaglibDescriptor
{
  private final IProject project;
  private final FaceletTagIndex.LocatorProvider locatorProvider;

  public ProjectTaglibDescriptor(IProject project, TagRecordFactory factory, FaceletTagIndex.LocatorProvider locatorProvider)
  {
    this.project = project;
    this.locatorProvider = locatorProvider;
  }

  @Override
  public IFaceletTagRecord getTagLibrary(String uri)
  {
    for (IFaceletTagRecord record : getTagLibraries())
    {
      if (record.getURI() != null && record.getURI().equals(uri))
      {
        return record;
      }
    }
    return null;
  }

  @Override
  public Collection<? extends IFaceletTagRecord> getTagLibraries()
  {
    Map<String, IFaceletTagRecord> records = new LinkedHashMap<>();
    for (AbstractFaceletTaglibLocator locator : locatorProvider.getLocators())
    {
      locator.locate(project).forEach(records::putIfAbsent);
    }
    return new ArrayList<>(records.values());
  }
}
