/*
 * Filters a JFace viewer so that data fields pass only when IvyClassHelper.containsType accepts
 * the field's type for the class given to the constructor. Every other element is let through.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.filters;

import ch.veltavan.ivy.designer.webeditor.helpers.IvyClassHelper;
import ch.veltavan.ivy.scripting.types.IIvyField;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * 
 * Filter to show only members that has a specific type
 */
public class TypePropertyFilter extends ViewerFilter
{
  private Class<?> fClazz;

  public TypePropertyFilter(Class<?> clazz)
  {
    fClazz = clazz;
  }
  
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
   */
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    // For a non-field element this returns true, so only IIvyField entries can ever be hidden.
    if(element instanceof IIvyField)
    {
      IIvyField datafield=(IIvyField)element;
      return IvyClassHelper.containsType(datafield.getType(), fClazz);
    }
    return true;
  }
}
