/*
 * Opens a workspace file in its editor on the active workbench page. The work is scheduled through
 * SwtRunnable.execAsync, so the actual opening happens after this call returns. A
 * PartInitException is logged as a warning and not passed on.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.client.action;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public abstract class SwtActionHelper
{
  private static final Logger LOGGER = Logger.getLogger(SwtActionHelper.class);

  public static void openEditor(IFile input)
  {
    SwtRunnable.execAsync(() ->
    {
      try
      {
        IDE.openEditor(EclipseUiUtil.getActiveWorkbenchPage(), input);
      }
      catch (PartInitException ex)
      {
        LOGGER.warn("Couldn't open config editor for file: "+input);
      }
    });
  }
  
  
}
