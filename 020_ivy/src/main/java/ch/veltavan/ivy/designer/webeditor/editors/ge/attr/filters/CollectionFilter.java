/*
 * Filters a JFace viewer so that data fields pass only when IvyClassHelper reports that the
 * field's type contains a collection of the class given to the constructor. Elements that are not
 * IIvyField are kept.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.filters;

import ch.veltavan.ivy.designer.webeditor.helpers.IvyClassHelper;
import ch.veltavan.ivy.scripting.types.IIvyField;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * 
 * Filter to show only collections of a specified member class
 */
public class CollectionFilter extends ViewerFilter
{
  private Class<?> fMemberClass;

  public CollectionFilter(Class<?> memberClass)
  {
    fMemberClass = memberClass;
  }
  
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
   */
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    // Any element that is not an IIvyField returns true, so non-field nodes such as parent entries
    // stay visible no matter what fMemberClass is.
    if(element instanceof IIvyField)
    {
      IIvyField datafield=(IIvyField)element;
      return IvyClassHelper.containsCollectionOfType( datafield.getType(), fMemberClass);
    }
    return true;
  }
}
