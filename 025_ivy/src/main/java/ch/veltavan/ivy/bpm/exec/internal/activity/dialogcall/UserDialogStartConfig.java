/*
 * Stores a user dialog start reference together with two prebuilt IvyScript code objects, the
 * dialog id expression and the parameter script, and exposes them read-only. The start method, the
 * raw id and the two auto-dialog flags are not stored but are read from the start reference on
 * each call, so a null start reference makes those getters throw.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.exec.restricted.IUserDialogStartConfig;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class UserDialogStartConfig implements IUserDialogStartConfig
{
  private final UserDialogStart userDialogStart;
  private final IvyScriptCode userDialogIdExpression;
  private final IvyScriptCode parameterScript;

  /**
   * No argument is checked here, and because the fields are final, the three references are fixed
   * after construction.
   */
  public UserDialogStartConfig(UserDialogStart userDialogStart, 
          IvyScriptCode userDialogIdExpression,
          IvyScriptCode parameterScript)
  {
    this.userDialogStart = userDialogStart;
    this.userDialogIdExpression = userDialogIdExpression;
    this.parameterScript = parameterScript;
  }

  @Override
  public UserDialogStart getStartRef()
  {
    return userDialogStart;
  }

  @Override
  public CallSignature getStartMethod()
  {
    return userDialogStart.getStartMethod();
  }

  public IvyScriptCode getUserDialogIdExpression()
  {
    return userDialogIdExpression;
  }

  @Override
  public IvyScriptCode getParameterScript()
  {
    return parameterScript;
  }

  public String getRawUserDialogId()
  {
    return userDialogStart.getId().getRawId();
  }

  public boolean isHtmlAutoDialog()
  {
    return userDialogStart.getId().isHtmlAutoDialog();
  }

  public boolean isAutoDialog()
  {
    return userDialogStart.getId().isAutoDialog();
  }  
}
