package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * One instance per process element, holding the target dialog, its call signature and the output
 * mapping script.
 */
@ProcessElementScoped
public class DialogCallConfig
{
  private final UserDialogStartConfig targetDialog;
  private final IvyScriptCode outputScript;
  private final ProcessCallSignature processCallSignature;

  /**
   * Only the three-argument constructor is meant to be used; this one always throws.
   */
  DialogCallConfig()
  {
    throw new IllegalStateException("Should not be called");
  }

  DialogCallConfig(UserDialogStartConfig targetDialog, ProcessCallSignature processCallSignature, IvyScriptCode outputScript)
  {
    this.targetDialog = targetDialog;
    this.processCallSignature = processCallSignature;
    this.outputScript = outputScript;
  }

  public UserDialogStartConfig getTargetDialog()
  {
    return targetDialog;
  }

  public IvyScriptCode getOutputScript()
  {
    return outputScript;
  }

  public ProcessCallSignature getProcessCallSignature()
  {
    return processCallSignature;
  }
}
