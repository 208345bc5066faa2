/*
 * Puts the PrimeFaces input and selection tags into an "Inputs" drawer. Other namespaces get an
 * empty list and contribute nothing.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;

public class CategoryInputFilter extends AbstractPaletteFilter
{
  public CategoryInputFilter(PaletteItemManager manager, IFile file)
  {
    super(manager, file);
  }

  @Override
  protected String getGroupName()
  {
    return "Inputs";
  }
  
  @Override
  protected List<String> getListComponentNameInGroup(String namespace)
  {
    switch (namespace) 
    {
      case "http://primefaces.org/ui" :
        // Entries are matched by their palette id through contains, so a tag missing from this
        // list stays out of the drawer.
        return Arrays.asList("autoComplete", "calendar", "inputText", "inputTextarea", "password","selectBooleanCheckbox", "selectManyCheckbox", "selectOneMenu",  "selectOneRadio", "spinner");
      default :
        // Do nothing
        break;   
    }
    
    return Collections.emptyList();
  }
}
