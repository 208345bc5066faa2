/*
 * A push-button action that empties the given runtime log when run. It shows the workbench's
 * shared remove-all icon, so the workbench must already be running when it is constructed.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog.actions;

import ch.veltavan.ivy.runtime.log.RuntimeLog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Clear entries action
 */
public class ClearAction extends Action
{
  private final RuntimeLog fRuntimeLog;

  public ClearAction(RuntimeLog runtimeLog)
  {
    super("Clear", AS_PUSH_BUTTON);
    setImageDescriptor(ImageDescriptor.createFromImage(PlatformUI.getWorkbench().getSharedImages().getImage(
            ISharedImages.IMG_ELCL_REMOVEALL)));
    setToolTipText("Clear all log entries");
    // The log is held rather than the view, so clearing goes straight to the log object.
    fRuntimeLog = runtimeLog;
    setEnabled(true);
  }

  @Override
  public void run()
  {
    fRuntimeLog.clear();
  }
}
