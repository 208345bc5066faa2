/*
 * Turns a UserTask process element into the meta info that the engine runs. It builds the task
 * scripts, the dialog start config, the output script and the boundary event config once, and
 * binds them to UserTaskExecutor.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.activity.user.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.task.AttachedSignalBoundaryEventConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.DialogCallFactory;
import ch.veltavan.ivy.dialog.execution.bpm.internal.activity.dialogcall.UserDialogStartConfig;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class UserTaskFactory extends AbstractBpmnElementExecutionFactory<UserTask>
{
  @Override
  public IBpmnElementMetaInfo<?,?> createElementMetaInfo(UserTask userTask)
  {
    // The mapping script declares out and copies in unchanged, so the created task carries the
    // incoming process data as it is.
    IvyScriptCode mappingScript = new IvyScriptCodeBuilder().appendOutVariableDeclarationFor(userTask).append("out = in;").toScript();
    // Case settings are appended before the task settings, so the script sets up the case first
    // and then the task.
    IvyScriptCode taskScript = new IvyScriptCodeBuilder().append(userTask.getCaseConfig()).append(TaskService.of(userTask), userTask.getTaskConfig()).toScript();
    TaskConfig taskConfig = new TaskConfig(mappingScript, taskScript, TaskConfig.postConstructScripts(userTask), userTask.getDescription());

    // The dialog reference and the output script come from the same element, so the output script
    // maps the result of exactly this dialog.
    UserDialogStartConfig userDialogStartConfig = DialogCallFactory.toUserDialogStartConfig(userTask);
    IvyScriptCode outputScript = DialogCallFactory.getOutputScript(userTask);
    // These signal events are handed to the end-request executor on both execute and rejoin.
    AttachedSignalBoundaryEventConfig attachedSignalEventConfig = new AttachedSignalBoundaryEventConfig(userTask.boundary().signalEvents());

    UserTaskConfig config = new UserTaskConfig(taskConfig, userDialogStartConfig, outputScript, attachedSignalEventConfig);
    // Binds the config to UserTaskExecutor; its execute, resumeTask and rejoinTask methods each
    // receive this config.
    return BpmnElementMetaInfo.create(config, UserTaskExecutor.class);
  }

  @Override
  public Class<UserTask> getElementType()
  {
    return UserTask.class;
  }

}
