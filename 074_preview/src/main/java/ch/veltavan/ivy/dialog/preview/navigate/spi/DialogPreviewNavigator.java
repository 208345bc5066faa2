/*
 * Service interface: canHandle selects the implementation, and navigate moves to the given element
 * id within the user dialog.
 */
package ch.veltavan.ivy.dialog.preview.navigate.spi;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;

public interface DialogPreviewNavigator {

  boolean canHandle(IUserDialog userDialog);

  void navigate(IUserDialog userDialog, String id);
}
