/*
 * Immutable settings of one dialog call element, built by DialogCallFactory and scoped per process
 * element: the target dialog start config, the called process signature and the output mapping
 * script. DialogCallExecutor reads the target dialog to pick an executor and runs the output
 * script when the dialog ends.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich.DisplayConfigConverter;
import ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich.PanelConfigConverter;
import ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich.RichDialogConfigConverter;
import ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich.TargetLocationConfigConverter;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.RichDialogConfig;
import ch.veltavan.ivy.process.model.element.value.AnythingBasedValueObject;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

@ProcessElementScoped
public class DialogCallConfig
{
  /**
   * Holds the target dialog and its parameter mapping script; AutoDialogCallExecutor.isResponsible
   * reads its auto-dialog flag.
   */
  private final UserDialogStartConfig targetDialog;
  /**
   * Declares the out variable and then applies the output mapping; it is run with in and the
   * dialog result bound.
   */
  private final IvyScriptCode outputScript;
  private final ProcessCallSignature processCallSignature;

  /**
   * Always throws, so every usable instance comes from the three-argument constructor.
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

  /**
   * The process format holds no rich dialog call settings: a synchronous call with the converters'
   * defaults (no user context or window settings, new window on the top display, empty panel).
   */
  public RichDialogConfig getRichDialogCallConfig()
  {
    // A new RichDialogConfig is converted on every call; nothing is cached.
    return new RichDialogConfigConverter(false, "*", new DisplayConfigConverter(new TargetLocationConfigConverter(null, null),
            new AnythingBasedValueObject("*"), new PanelConfigConverter(MacroExpression.EMPTY, MacroExpression.EMPTY, ""))).convert();
  }
}
