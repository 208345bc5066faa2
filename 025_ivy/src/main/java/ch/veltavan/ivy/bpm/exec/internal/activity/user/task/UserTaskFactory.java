/*
 * Turns a UserTask model element into a UserTaskConfig and pairs it with UserTaskExecutor, which
 * the engine then uses to run that element. The data mapping script and the case and task setup
 * script are built here once, before execution. The output script and dialog settings come from
 * DialogCallFactory.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.user.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.DialogCallFactory;
import ch.veltavan.ivy.bpm.exec.internal.activity.dialogcall.UserDialogStartConfig;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.task.AttachedSignalBoundaryEventConfig;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class UserTaskFactory extends AbstractBpmnElementExecutionFactory<UserTask> {


  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(UserTask userTask) {
    // Declares out for this element and copies in to out unchanged.
    IvyScriptCode mappingScript = new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(userTask)
            .append("out = in;")
            .toScript();
    // Combines the element's case config with its task config, which is resolved through the
    // element's task service.
    IvyScriptCode taskScript = new IvyScriptCodeBuilder()
        .append(userTask.getCaseConfig())
        .append(TaskService.of(userTask), userTask.getTaskConfig())
        .toScript();
    TaskConfig taskConfig = new TaskConfig(mappingScript, taskScript, TaskConfig.postConstructScripts(userTask), userTask.getDescription());
    UserDialogStartConfig userDialogStartConfig = DialogCallFactory.toUserDialogStartConfig(userTask);
    IvyScriptCode outputScript = DialogCallFactory.getOutputScript(userTask);
    // Collects only the signal boundary events attached to the element; UserTaskExecutor passes
    // them on at task creation and at rejoin.
    AttachedSignalBoundaryEventConfig attachedSignalEventConfig =
            new AttachedSignalBoundaryEventConfig(userTask.boundary().signalEvents());


    UserTaskConfig config =
            new UserTaskConfig(taskConfig, userDialogStartConfig, outputScript, attachedSignalEventConfig);
    return BpmnElementMetaInfo.create(config, UserTaskExecutor.class);
  }


  /**
   * Element type this factory builds meta info for.
   */
  public Class<UserTask> getElementType() {
    return UserTask.class;
  }

}
