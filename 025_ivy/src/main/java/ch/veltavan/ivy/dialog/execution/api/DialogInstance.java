package ch.veltavan.ivy.dialog.execution.api;

import ch.veltavan.ivy.dialog.execution.internal.DialogInstanceFactory;
import ch.veltavan.ivy.workflow.ITask;

/**
 * An active dialog instance
 */
public interface DialogInstance
{

  /**
   * @return the task that is rendered into the dialog
   */
  ITask task();
  
  /**
   * @param url to a dialog
   * @return the instance that is orchestrated from the specified URL
   */
  public static DialogInstance of(String url)
  {
    // Never null: a URL no view technology recognises yields an instance whose task() is null.
    return DialogInstanceFactory.of(url);
  }
  
}
