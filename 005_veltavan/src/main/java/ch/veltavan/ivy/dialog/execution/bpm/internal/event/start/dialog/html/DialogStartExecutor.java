/*
 * Starts an HTML dialog's process by mapping the start parameters onto the dialog runtime's data.
 * The parameters come from one of two sources. For an offline dialog they are computed by running
 * the parameter script from the task's start configuration. Otherwise they are the input arguments
 * of the StartMethodCallEvent on the process request. The mapped object becomes the process data,
 * and it is also stored back on the runtime when the script replaced the original object.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.dialog.configuration.DialogTargetFinder;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.dialog.execution.IDialogRuntime;
import ch.veltavan.ivy.dialog.execution.MethodCallEvent;
import ch.veltavan.ivy.dialog.execution.bpm.restricted.IUserDialogStartConfig;
import ch.veltavan.ivy.dialog.execution.internal.UserDialogExecUtil;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.List;

class DialogStartExecutor implements IStartEventExecutor<DialogStartConfig>
{
  @Inject
  private BpmIvyScriptExecutor startMappingScriptExecutor;
  @Inject
  private IProcessRequest processRequest;
  @Inject
  private ITask task;
  /**
   * This executor is separate from startMappingScriptExecutor and is used only to run the offline
   * parameter script.
   */
  @Inject
  private BpmIvyScriptExecutor paramScriptExecutor;

  @Override
  public Object createProcessData(DialogStartConfig config, IBpmnExecutionContext context)
  {
    DialogRuntime dialogRuntime = DialogRuntimeManager.getDialogRuntime(processRequest);
    Tuple paramTuple = getParamTuple(dialogRuntime);
    Object initData = dialogRuntime.getData();
    CompositeObject data = startMappingScriptExecutor
            .withValueForOutVariable(initData)
            .withValueForParamVariable(paramTuple)
            .forScript(config.getParameterMappingCode())
            .execute().getValueOfOutVariable();
    // the mapping script may have replaced the data object
    if (initData != data)
    {
      // Writing the object back keeps the runtime's data and the process data the same object.
      // When the script only changed initData in place, the two are already the same object and
      // nothing is written.
      dialogRuntime.setData(data);
    }
    return data;
  }

  @Override
  public List<Variable> evaluateVariables(DialogStartConfig config)
  {
    // This builds the same param tuple as createProcessData, so for an offline dialog the task's
    // parameter script also runs here.
    DialogRuntime dialogRuntime = DialogRuntimeManager.getDialogRuntime(processRequest);
    Tuple paramTuple = getParamTuple(dialogRuntime);
    BpmIvyScriptExecutor params
            = startMappingScriptExecutor
            .withValueForOutVariable(dialogRuntime.getData())
            .withValueForParamVariable(paramTuple);
    return params.evaluateVariables();
  }

  private Tuple getParamTuple(IDialogRuntime dialogRuntime)
  {
    // Offline dialogs take their parameters from the task, not from the event on the request.
    if (dialogRuntime.isOffline())
    {
      return createStartMethodParamForOfflineDialog();
    }
    else
    {
      return getStartMethodParamFromMethodEvent();
    }
  }

  private Tuple createStartMethodParamForOfflineDialog()
  {
    IUserDialogStartConfig config = IUserDialogStartConfig.getUserDialogStartConfig(task);
    IProjectUserDialogManager udManager = UserDialogExecUtil.getUserDialogManager(task.getProcessModelVersion().project());
    // Finds the dialog start named by the task's start reference among the project's user dialogs.
    // Its signature declares the param variable that the parameter script then fills.
    DialogStart start = new DialogTargetFinder(config.getStartRef()).findTargetDialogCallee(udManager);
    IvyScriptCodeBuilder code = new IvyScriptCodeBuilder()
            .appendParamVariableDeclarationFor(start.getSignature())
            .append(config.getParameterScript());
    // The script reads the task's start process data as in and writes param, and that param value
    // is returned as the tuple.
    return (Tuple) paramScriptExecutor
            .withValueForInVariable(task.getStartProcessData())
            .forScript(code.toScript())
            .execute()
            .getValueOfParamVariable();
  }

  private Tuple getStartMethodParamFromMethodEvent()
  {
    // Dialogs that are not offline expect a StartMethodCallEvent under this key, and any other
    // event type fails the cast.
    MethodCallEvent.StartMethodCallEvent event = (MethodCallEvent.StartMethodCallEvent) processRequest.getParameter("ch.veltavan.ivy.dialog.Event");
    return event.getInputArguments();
  }
}
