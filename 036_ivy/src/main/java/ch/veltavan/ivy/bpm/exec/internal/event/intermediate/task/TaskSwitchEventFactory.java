/*
 * Turns a TaskSwitchEvent model element into a TaskConfig that TaskSwitchEventExecutor runs. It
 * builds two IvyScript sources: one declares the out variable and applies the output mapping, and
 * the other applies the case config and the task settings. These are combined with the
 * post-construct scripts, the description and the page link in the config.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.service.TaskService;

public class TaskSwitchEventFactory extends AbstractBpmnElementExecutionFactory<TaskSwitchEvent> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(TaskSwitchEvent taskSwitch) {
    final var mappingScript = new IvyScriptCodeBuilder()
        .appendOutVariableDeclarationFor(taskSwitch)
        .append(taskSwitch.getOutput())
        .toScript();

    final var taskScript = new IvyScriptCodeBuilder()
        .append(taskSwitch.getCaseConfig())
        .append(TaskService.of(taskSwitch), getConfig(taskSwitch))
        .toScript();

    // This is the exec TaskConfig named in the imports; the model type with the same name is
    // written out in full in getConfig.
    final var config = new TaskConfig(
            mappingScript,
            taskScript,
            TaskConfig.postConstructScripts(taskSwitch),
            taskSwitch.getDescription(),
            taskSwitch.getPageTemplatePath().asLink());
    return BpmnElementMetaInfo.create(config, TaskSwitchEventExecutor.class);
  }

  /** The task config is only applied if the task switch has outgoing connections. */
  private static ch.veltavan.ivy.process.model.element.value.task.TaskConfig getConfig(TaskSwitchEvent taskSwitch) {
    // A switch with no outgoing connections gets null here, so the task script builder receives
    // null in place of the element's task config.
    if (taskSwitch.getOutgoing().isEmpty()) {
      return null;
    }
    return taskSwitch.getTaskConfig();
  }

  @Override
  protected Class<TaskSwitchEvent> getElementType() {
    return TaskSwitchEvent.class;
  }

}
