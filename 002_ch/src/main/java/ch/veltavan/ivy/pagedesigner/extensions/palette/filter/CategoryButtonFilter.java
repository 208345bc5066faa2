/*
 * Puts the PrimeFaces button and link tags into a "Buttons" drawer. Any other namespace gets an
 * empty list, so canGroup rejects all of its tags.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;

public class CategoryButtonFilter extends AbstractPaletteFilter
{
  public CategoryButtonFilter(PaletteItemManager manager, IFile file)
  {
    super(manager, file);
  }

  @Override
  protected String getGroupName()
  {
    return "Buttons";
  }
  
  @Override
  protected List<String> getListComponentNameInGroup(String namespace) {
    // A switch on a String throws NullPointerException when the drawer id passed as namespace is
    // null.
    switch (namespace) 
    {
      case "http://primefaces.org/ui" :
        return Arrays.asList("commandButton", "button", "commandLink", "link");
      default :
        // Do nothing
        break;   
    }
    
    return Collections.emptyList();
  }
}
