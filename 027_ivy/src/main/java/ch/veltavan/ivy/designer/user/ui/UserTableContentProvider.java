package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.ivy.user.IUserConfiguration;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of the user table: the users of the user configuration that is the viewer's input, in
 * the configuration's order. Any other input gives no rows.
 */
public class UserTableContentProvider implements IStructuredContentProvider {

  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof IUserConfiguration) {
      return ((IUserConfiguration) inputElement).getUsers().toArray();
    }
    return new Object[0];
  }
}
