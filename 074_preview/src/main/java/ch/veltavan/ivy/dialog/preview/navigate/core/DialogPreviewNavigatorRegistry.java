/*
 * Looks up DialogPreviewNavigator extensions and returns the first one whose canHandle accepts the
 * dialog. The list order decides which navigator wins when several match.
 */
package ch.veltavan.ivy.dialog.preview.navigate.core;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.preview.navigate.spi.DialogPreviewNavigator;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;
import java.util.Optional;

public class DialogPreviewNavigatorRegistry
{

  public static List<DialogPreviewNavigator> all()
  {
    // Each call asks the extension manager again, because the registry holds no state.
    return IIvyExtensionPointManager.instance().getExtensions(DialogPreviewNavigator.class);
  }

  public static Optional<DialogPreviewNavigator> forUserDialog(IUserDialog userDialog)
  {
    return all().stream().filter(navigator -> navigator.canHandle(userDialog))
      .findFirst();
  }
}
