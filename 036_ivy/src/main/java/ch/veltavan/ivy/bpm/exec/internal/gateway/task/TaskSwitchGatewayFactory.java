/*
 * Turns a TaskSwitchGateway model element into execution meta info for the engine. It builds two
 * IvyScript sources: one that declares the out variable and applies the gateway's output mapping,
 * and one that applies the case config and all task configs. Those scripts, the post-construct
 * scripts, description and page template link form a TaskConfig. That TaskConfig is paired with
 * the gateway's task identifiers and bound to TaskSwitchGatewayExecutor, which receives this
 * config when the element runs.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.task;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.service.TaskService;

public class TaskSwitchGatewayFactory extends AbstractBpmnElementExecutionFactory<TaskSwitchGateway> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(TaskSwitchGateway taskSwitch) {
    // The out variable declaration must come before the output mapping so the mapping code can
    // assign to it.
    var mappingScript =
        new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(taskSwitch)
            .append(taskSwitch.getOutput())
            .toScript();

    // Case settings are appended before the per-task configs, all in one script.
    var taskScript =
        new IvyScriptCodeBuilder()
            .append(taskSwitch.getCaseConfig())
            .append(TaskService.of(taskSwitch), taskSwitch.getTaskConfigs())
            .toScript();

    var taskConfig =
        new TaskConfig(
            mappingScript,
            taskScript,
            TaskConfig.postConstructScripts(taskSwitch),
            taskSwitch.getDescription(),
            taskSwitch.getPageTemplatePath().asLink());

    // The identifiers are stored beside the task config so the executor has the full set of tasks
    // this gateway creates.
    var config =
        new TaskSwitchGatewayConfig(
            taskConfig, taskSwitch.getTaskConfigs().getTaskIdentifiers());

    return BpmnElementMetaInfo.create(config, TaskSwitchGatewayExecutor.class);
  }

  @Override
  protected Class<TaskSwitchGateway> getElementType() {
    // The base class matches nodes with isAssignableFrom, so subclasses of TaskSwitchGateway are
    // handled by this factory too.
    return TaskSwitchGateway.class;
  }
}
