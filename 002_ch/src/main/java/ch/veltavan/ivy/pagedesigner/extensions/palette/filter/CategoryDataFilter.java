/*
 * Puts the PrimeFaces dataTable tag into a "Data" drawer. Every other namespace gets an empty
 * list, so none of its tags is grouped.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;

public class CategoryDataFilter extends AbstractPaletteFilter
{
  public CategoryDataFilter(PaletteItemManager manager, IFile file)
  {
    super(manager, file);
  }

  @Override
  protected String getGroupName()
  {
    return "Data";
  }
  
  @Override
  protected List<String> getListComponentNameInGroup(String namespace)
  {
    // Only the exact PrimeFaces namespace string matches. A null namespace makes the switch throw.
    switch (namespace) 
    {
      case "http://primefaces.org/ui" :
        return Arrays.asList("dataTable");
      default :
        // Do nothing
        break;   
    }
    
    return Collections.emptyList();
  }
}
