/*
 * Turns a DialogCall process element into its execution meta info. It builds a DialogCallConfig
 * from the target dialog with its parameter mapping, the call target signature and the output
 * script, and pairs it with the executor class that runs it. The static helpers accept any
 * DialogCaller, not only DialogCall.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class DialogCallFactory extends AbstractBpmnElementExecutionFactory<DialogCall>
{
  /**
   * Shared by all factories: setExecutorClass swaps it for every meta info created afterwards,
   * letting a DialogCallExecutor subclass take over.
   */
  private static Class<? extends DialogCallExecutor> executorClass = DialogCallExecutor.class;

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(DialogCall dialogCall)
  {
    var config = new DialogCallConfig(toUserDialogStartConfig(dialogCall), dialogCall.getCallTarget(), getOutputScript(dialogCall));
    return BpmnElementMetaInfo.create(config, executorClass);
  }

  public static void setExecutorClass(Class<? extends DialogCallExecutor> executorClass)
  {
    DialogCallFactory.executorClass = executorClass;
  }

  public static UserDialogStartConfig toUserDialogStartConfig(DialogCaller dialogCaller)
  {
    UserDialogStart targetDialog = dialogCaller.getTargetDialog();
    var parameterScript = getParameterScript(dialogCaller);
    return new UserDialogStartConfig(targetDialog, parameterScript);
  }

  private static IvyScriptCode getParameterScript(DialogCaller dialogCaller)
  {
    MappingCode scriptedParameters = dialogCaller.getParameters();
    // The parameter mapping becomes one script with nothing added before it, unlike the output
    // script.
    return new IvyScriptCodeBuilder().append(scriptedParameters).toScript();
  }

  public static IvyScriptCode getOutputScript(DialogCaller dialogCaller)
  {
    // The out variable declaration is appended first, and the output mapping code follows it in
    // the same script.
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(dialogCaller)
            .append(dialogCaller.getOutput())
            .toScript();
  }

  @Override
  protected Class<DialogCall> getElementType()
  {
    return DialogCall.class;
  }

}
