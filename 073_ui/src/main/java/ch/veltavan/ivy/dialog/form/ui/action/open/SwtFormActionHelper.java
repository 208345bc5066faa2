/*
 * Opens a workspace file in the active workbench page through IDE.openEditor, run by
 * SwtRunnable.execAsync. A PartInitException is logged as a warning and not passed on to the
 * caller.
 */
package ch.veltavan.ivy.dialog.form.ui.action.open;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public abstract class SwtFormActionHelper {

  private static final Logger LOGGER = Logger.getLogger(SwtFormActionHelper.class);

  public static void openEditor(IFile input) {
    SwtRunnable.execAsync(() -> {
      try {
        IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), input);
      } catch (PartInitException ex) {
        LOGGER.warn("Couldn't open config editor for file: " + input);
      }
    });
  }

}
