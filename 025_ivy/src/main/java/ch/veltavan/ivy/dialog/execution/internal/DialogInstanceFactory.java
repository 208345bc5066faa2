/*
 * Resolves a dialog URL to a DialogInstance by asking each registered view technology in turn. It
 * returns the first non-null instance, or a shared placeholder whose task is null.
 */
package ch.veltavan.ivy.dialog.execution.internal;

import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecutionManager;
import ch.veltavan.ivy.dialog.execution.api.DialogInstance;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Objects;

public class DialogInstanceFactory
{
  private DialogInstanceFactory()
  {}
  
  private static final DialogInstance EMTY_INSTANCE = new NullDialogInstance();
  
  private static class NullDialogInstance implements DialogInstance
  {
    @Override
    public ITask task()
    {
      return null;
    }
  }
  
  public static DialogInstance of(String url)
  {
    IViewTechnologyExecutionManager manager = IViewTechnologyExecutionManager.instance();
    // The order of getViewTechnologies decides which technology wins when several recognize the
    // same URL. Callers never get null back from this method.
    return manager.getViewTechnologies().stream()
      .map(viewTech -> viewTech.getDialogInstance(url))
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(EMTY_INSTANCE);
  }
}
