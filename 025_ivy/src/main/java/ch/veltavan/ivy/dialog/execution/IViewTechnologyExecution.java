package ch.veltavan.ivy.dialog.execution;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.api.DialogInstance;

/**
 * View technology which will be executed by the API
 * 
 *
 */
public interface IViewTechnologyExecution
{
  /**
   * Key under which the execution manager registers this technology. If two extensions share an
   * identifier, the one loaded later replaces the other.
   */
  String getIdentifier();
  
  /**
   * Creates an view handle for a view of a specific user dialog.
   * 
   * @param userDialog
   *          the user dialog of which the new view handle will provide access to.
   * @return a view handle which will represents a view in execution-mode.
   */
  IViewHandle createViewHandle(IUserDialog userDialog, String instanceId);

  /**
   * @return the dialog instance the given URL addresses, or null if the URL is no view of this
   *         technology
   */
  DialogInstance getDialogInstance(String url);
}
