// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.common.internal.locator.AbstractLocatorProvider;
import org.eclipse.jst.jsf.designtime.internal.resources.IJSFResourceLocator;
import org.eclipse.jst.jsf.designtime.internal.resources.JSFResource;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibFactory;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;

/**
 * Makes a tag library of each library of composite components (facelet resources): namespace
 * {@value #COMPOSITE_PREFIX} plus the library name, a tag per resource named after its file.
 */
public class CompositeComponentTaglibLocator extends AbstractFaceletTaglibLocator
{
  public static final String COMPOSITE_PREFIX = "http://java.sun.com/jsf/composite/";
  private static final String FACELET_CONTENT_TYPE = "org.eclipse.wst.html.core.htmlsource";
  private final AbstractLocatorProvider<IJSFResourceLocator> locatorProvider;

  public CompositeComponentTaglibLocator(AbstractLocatorProvider<IJSFResourceLocator> locatorProvider)
  {
    super(CompositeComponentTaglibLocator.class.getName(), "Composite component tag libraries");
    this.locatorProvider = locatorProvider;
  }

  @Override
  protected Map<String, ? extends IFaceletTagRecord> doLocate(IProject project)
  {
    Map<String, List<FaceletTaglibTag>> tagsByUri = new LinkedHashMap<>();
    for (IJSFResourceLocator locator : locatorProvider.getLocators())
    {
      for (JSFResource resource : locator.locate(project))
      {
        String library = resource.getId().getLibraryName();
        if (library == null || !resource.isContentType(FACELET_CONTENT_TYPE))
        {
          continue;
        }
        String name = resource.getId().getResourceName();
        int dot = name.lastIndexOf('.');
        FaceletTaglibTag tag = FaceletTaglibFactory.eINSTANCE.createFaceletTaglibTag();
        tag.setTagName(dot > 0 ? name.substring(0, dot) : name);
        tagsByUri.computeIfAbsent(COMPOSITE_PREFIX + library, uri -> new ArrayList<>()).add(tag);
      }
    }
    Map<String, IFaceletTagRecord> records = new LinkedHashMap<>();
    tagsByUri.forEach((uri, tags) -> records.put(uri, new JSFResourceBasedTagRecord(uri, tags, null)));
    return records;
  }
}
