// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.common.internal.managedobject.ObjectManager;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.ITagAttribute;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.ITagElement;
import org.eclipse.jst.jsf.common.runtime.internal.view.model.common.Namespace;
import org.eclipse.jst.jsf.designtime.internal.view.model.ITagRegistry;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.FaceletTagIndex;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.IFaceletTagRecord;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTagAttribute;

/** Tag registries of the views of a project. */
public final class ViewUtil
{
  private ViewUtil()
  {
  }

  /**
   * the registry of the tag libraries that the project's HTML (facelet) pages can use: those of
   * the project's facelet tag index
   */
  public static ITagRegistry getHtmlTagRegistry(IProject project)
  {
    return () ->
    {
      List<Namespace> namespaces = new ArrayList<>();
      try
      {
        for (IFaceletTagRecord record : FaceletTagIndex.getInstance(project.getWorkspace()).getInstance(project).getTagLibraries())
        {
          namespaces.add(new RecordNamespace(record));
        }
      }
      catch (ObjectManager.ManagedObjectException ex)
      {
        // no libraries known
      }
      return namespaces;
    };
  }

  private static final class RecordNamespace extends Namespace
  {
    private final IFaceletTagRecord record;

    RecordNamespace(IFaceletTagRecord record)
    {
      this.record = record;
    }

    @Override
    public String getNSUri()
    {
      return record.getURI();
    }

    @Override
    public Collection<? extends ITagElement> getViewElements()
    {
      List<ITagElement> elements = new ArrayList<>();
      for (FaceletTaglibTag tag : record.getTags())
      {
        Map<String, ITagAttribute> attributes = new LinkedHashMap<>();
        for (FaceletTaglibTagAttribute attribute : tag.getAttribute())
        {
          String name = attribute.getName();
          attributes.put(name, () -> name);
        }
        elements.add(new ITagElement()
        {
          @Override
          public String getName()
          {
            return tag.getTagName();
          }

          @Override
          public String getUri()
          {
            return record.getURI();
          }

          @Override
          public Map<String, ? extends ITagAttribute> getAttributes()
          {
            return attributes;
          }
        });
      }
      return elements;
    }
  }
}
