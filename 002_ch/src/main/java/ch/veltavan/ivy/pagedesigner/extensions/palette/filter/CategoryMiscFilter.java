/*
 * Puts a few PrimeFaces display tags into a "Misc" drawer: label, progress bar, image and spacer.
 * Every other namespace yields an empty list and no entries.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;

public class CategoryMiscFilter extends AbstractPaletteFilter
{
  public CategoryMiscFilter(PaletteItemManager manager, IFile file)
  {
    super(manager, file);
  }

  @Override
  protected String getGroupName()
  {
    return "Misc";
  }
  
  @Override
  protected List<String> getListComponentNameInGroup(String namespace) {
    // Any namespace other than the exact PrimeFaces one falls to the empty list, which canGroup
    // treats as rejecting every tag.
    switch (namespace) 
    {
      case "http://primefaces.org/ui" :
        return Arrays.asList("outputLabel", "progressBar", "graphicImage", "spacer");
      default :
        // Do nothing
        break;   
    }
    
    return Collections.emptyList();
  }
}
