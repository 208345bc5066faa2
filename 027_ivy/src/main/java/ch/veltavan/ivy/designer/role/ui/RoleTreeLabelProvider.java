/*
 * Labels roles in a multi-column viewer. Column 0 shows the identifier, with an icon that tells
 * linked roles from ordinary ones, and column 1 shows the display name; other columns stay blank.
 * Listener registration does nothing.
 */
package ch.veltavan.ivy.designer.role.ui;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.role.DisplayRole;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class RoleTreeLabelProvider implements ITableLabelProvider
{
  /**
   * Both icons are fetched once when the class loads and shared by every instance.
   */
  private static final Image ROLE = (Image)IconFactory.get().getRole(Size.SIZE_16);
  private static final Image LINKED_ROLE = (Image)IconFactory.get().getLinkedRole(Size.SIZE_16);

  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    if (columnIndex == 0)
    {
      // Casts without the type check that getColumnText makes, so column 0 must only be asked for
      // roles.
      if (((DisplayRole)element).isLinkedRole())
      {
        return LINKED_ROLE;  
      }
      return ROLE;    
    }
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex)
  {
    if (element instanceof DisplayRole)
    {
      if (columnIndex == 0)
      {
        return ((DisplayRole)element).getIdentifier();
      }
      if (columnIndex == 1)
      {
        return ((DisplayRole)element).getDisplayName();
      }    
    }
    return null;    
  }

  @Override
  public void addListener(ILabelProviderListener listener)
  {
    // NOOP
  }

  @Override
  public void dispose()
  {
    // NOOP
  }

  @Override
  public boolean isLabelProperty(Object element, String property)
  {
    // Returning true makes a viewer relabel an element whenever any of its properties is reported
    // as changed.
    return true;
  }

  @Override
  public void removeListener(ILabelProviderListener listener)
  {
    // NOOP    
  }
}
