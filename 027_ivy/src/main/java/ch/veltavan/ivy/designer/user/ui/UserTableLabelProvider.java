/*
 * Supplies the user table's cells. Column 0 shows a 16-pixel user icon and the username, column 1
 * shows the full name, and other columns or non-user elements get null.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.user.IUser;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class UserTableLabelProvider extends LabelProvider implements ITableLabelProvider {

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    if (columnIndex == 0) {
      // The icon is returned for column 0 whatever the element is; only text depends on it being
      // an IUser.
      return (Image) IconFactory.get().getUser1(Size.SIZE_16);
    } else {
      return null;
    }
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    if (element instanceof IUser) {
      IUser user = (IUser) element;
      if (columnIndex == 0) {
        return user.getUsername();
      } else if (columnIndex == 1) {
        return user.getFullName();
      }
    }
    return null;
  }
}
