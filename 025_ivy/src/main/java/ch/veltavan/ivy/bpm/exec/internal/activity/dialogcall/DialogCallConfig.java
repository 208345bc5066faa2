/*
 * Configuration for one dialog call element: the dialog to start, the call signature, the script
 * that maps the dialog's outcome to out, and the rich dialog settings. It is process-element
 * scoped, and usable instances come only from the four-argument constructor.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.RichDialogConfig;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

@ProcessElementScoped
class DialogCallConfig
{

  private final UserDialogStartConfig targetDialog;
  private final IvyScriptCode outputScript;
  private final ProcessCallSignature processCallSignature;
  private final RichDialogConfig richDialogCallConfig;

  DialogCallConfig()
  {
    // The no-argument constructor throws on every call, so a config without values can never be
    // created.
    throw new IllegalStateException("Should not be called");
  }

  /**
   * The parameter order differs from the field order: the call signature comes before the output
   * script.
   */
  DialogCallConfig( UserDialogStartConfig targetDialog,
          ProcessCallSignature processCallSignature,
          IvyScriptCode outputScript,
          RichDialogConfig richDialogCallConfig )
  {
    this.targetDialog = targetDialog;
    this.processCallSignature = processCallSignature;
    this.outputScript = outputScript;
    this.richDialogCallConfig = richDialogCallConfig;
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

  public RichDialogConfig getRichDialogCallConfig()
  {
    return richDialogCallConfig;
  }

}
