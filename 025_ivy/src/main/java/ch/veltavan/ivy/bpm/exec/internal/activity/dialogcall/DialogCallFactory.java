/*
 * Converts a dialog call element into a DialogCallConfig paired with DialogCallExecutor. It
 * derives three scripts from the element: an expression when the dialog id is given as a script, a
 * parameter script that declares the call signature's parameters and then applies the parameter
 * mappings, and an output script that declares out and then applies the output mappings. The
 * static helpers take the broader DialogCaller type, not only DialogCall.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.DialogCaller;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.ScriptedUserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class DialogCallFactory extends AbstractBpmnElementExecutionFactory<DialogCall> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(DialogCall dialogCall) {
    DialogCallConfig config = new DialogCallConfig(toUserDialogStartConfig(dialogCall), dialogCall.getCallTarget(),
            getOutputScript(dialogCall), dialogCall.getRichDialogConfig());
    return BpmnElementMetaInfo.create(config, DialogCallExecutor.class);
  }

  public static UserDialogStartConfig toUserDialogStartConfig(DialogCaller dialogCaller) {
    // Stays null unless the id is scripted, so a fixed id reaches UserDialogStartConfig with a
    // null expression.
    IvyScriptCode userDialogIdExpression = null;
    UserDialogStart targetDialog = dialogCaller.getTargetDialog();
    UserDialogId userDialogId = targetDialog.getId();

    if (userDialogId instanceof ScriptedUserDialogId) {
      IvyScriptExpression scriptedUserDialogId = ((ScriptedUserDialogId) userDialogId).getScript();
      // The scripted id is wrapped in its own script, separate from the parameter script.
      userDialogIdExpression = new IvyScriptCodeBuilder().append(scriptedUserDialogId).toScript();
    }

    IvyScriptCode parameterScript = getParameterScript(dialogCaller);

    final UserDialogStartConfig userDialogStartConfig = new UserDialogStartConfig(targetDialog, userDialogIdExpression, parameterScript);
    return userDialogStartConfig;
  }

  private static IvyScriptCode getParameterScript(DialogCaller dialogCaller) {
    MappingCode scriptedParameters = dialogCaller.getParameters();
    ProcessCallSignature callTarget = dialogCaller.getCallTarget();
    // Parameter declarations come first so the mappings that follow can assign to them by name.
    IvyScriptCode parameterMappingScript =
        new IvyScriptCodeBuilder()
        .appendParamVariableDeclarationFor(callTarget.getSignature())
        .append(scriptedParameters)
        .toScript();

    return parameterMappingScript;
  }

  public static IvyScriptCode getOutputScript(DialogCaller dialogCaller) {
    // out is declared for the caller before the output mappings so they assign into it;
    // DialogCallExecutor runs this script with in, result and richdialog bound.
    return new IvyScriptCodeBuilder().appendOutVariableDeclarationFor(dialogCaller)
            .append(dialogCaller.getOutput()).toScript();
  }

  protected Class<DialogCall> getElementType() {
    return DialogCall.class;
  }
}
