/*
 * Immutable pairing of a dialog start reference with the script that fills the start parameters;
 * the id-based queries read through the reference on every call.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.dialog.execution.bpm.restricted.IUserDialogStartConfig;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class UserDialogStartConfig implements IUserDialogStartConfig
{
  private final UserDialogStart userDialogStart;
  private final IvyScriptCode parameterScript;

  public UserDialogStartConfig(UserDialogStart userDialogStart, IvyScriptCode parameterScript)
  {
    this.userDialogStart = userDialogStart;
    this.parameterScript = parameterScript;
  }

  @Override
  public UserDialogStart getStartRef()
  {
    return userDialogStart;
  }

  @Override
  public IvyScriptCode getParameterScript()
  {
    return parameterScript;
  }

  /**
   * This raw id string is what OpenDialogConfigCreator looks dialogs up by and what its error
   * messages show.
   */
  public String getRawUserDialogId()
  {
    return userDialogStart.getId().getRawId();
  }

  @Override
  public boolean isAutoDialog()
  {
    return userDialogStart.getId().isAutoDialog();
  }
}
