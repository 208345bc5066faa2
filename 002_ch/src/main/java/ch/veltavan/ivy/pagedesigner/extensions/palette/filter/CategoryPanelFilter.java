/*
 * Puts layout and container tags into a "Panels" drawer. panelGroup comes from both JSF HTML
 * namespaces, and panel, tab, layout and grid tags come from PrimeFaces; any other namespace
 * yields an empty list.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;

public class CategoryPanelFilter extends AbstractPaletteFilter
{
  public CategoryPanelFilter(PaletteItemManager manager, IFile file)
  {
    super(manager, file);
  }

  @Override
  protected String getGroupName()
  {
    return "Panels";
  }
  
  @Override
  protected List<String> getListComponentNameInGroup(String namespace)
  {
    switch (namespace) 
    {
      // The older and the newer JSF HTML namespaces both map to panelGroup, so the tag is grouped
      // whichever one a page uses.
      case "http://java.sun.com/jsf/html" :
        return Arrays.asList("panelGroup");
      case "http://xmlns.jcp.org/jsf/html" :
        return Arrays.asList("panelGroup");
      case "http://primefaces.org/ui" :
        return Arrays.asList("layoutUnit", "layout", "tab", "tabView", "panel", "outputPanel", "panelGrid", "fieldset");
      default :
        // Do nothing
        break;   
    }
    
    return Collections.emptyList();
  }
}
