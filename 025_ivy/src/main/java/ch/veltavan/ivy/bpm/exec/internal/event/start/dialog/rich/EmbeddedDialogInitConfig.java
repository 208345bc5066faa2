/*
 * Describes one configured embedded dialog start: which field's dialog to start, with which start
 * method, which script fills the start parameters and which user context to use. Values are set
 * only in the constructor and exposed through getters.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.usercontext.RichDialogUserContextConfiguration;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * Configuration parameter store of configured embedded dialogs.
 * Defines which embedded dialog (targetDialogFieldId) should called be which start method (startMethod) with which
 * startParametersInitCode with which UserContextConfiguration.
 */
public class EmbeddedDialogInitConfig
{
  /**
   * Matched against the field-name keys of the parent panel's embedded panels; a successful
   * configured start removes that key, so the panel is not also initialized without configuration.
   */
  private String targetDialogFieldId;
  private MethodSignature startMethod;
  private IvyScriptCode startParametersInitCode;
  private RichDialogUserContextConfiguration userContextConfiguration;

  public EmbeddedDialogInitConfig(String targetDialogFieldId, MethodSignature startMethod, IvyScriptCode startParametersInitCode, RichDialogUserContextConfiguration userContextConfiguration)
  {
    super();
    this.targetDialogFieldId = targetDialogFieldId;
    this.startMethod = startMethod;
    this.startParametersInitCode = startParametersInitCode;
    this.userContextConfiguration = userContextConfiguration;
  }

  public String getTargetDialogFieldId()
  {
    return targetDialogFieldId;
  }

  public MethodSignature getStartMethod()
  {
    return startMethod;
  }

  public IvyScriptCode getStartParametersInitCode()
  {
    return startParametersInitCode;
  }

  public RichDialogUserContextConfiguration getUserContext()
  {
    return userContextConfiguration;
  }

}
