/*
 * Turns a wait event model element into a config of ivy scripts plus the executor class that runs
 * it. Two static helpers, one building the task config and one building the output script, are
 * package-private so the third-party variant builds its config the same way. All scripts start
 * with an `out` variable declaration for the element before any body is appended.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.wait;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitCommon;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class WaitEventFactory extends AbstractBpmnElementExecutionFactory<WaitEvent> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(WaitEvent waitEvent) {
    TaskConfig taskConfig = createTaskConfig(waitEvent);
    IvyScriptCode outputScript = outputScript(waitEvent);
    WaitEventConfig config = new WaitEventConfig(taskConfig, outputScript);
    return BpmnElementMetaInfo.create(config, WaitEventExecutor.class);
  }

  /**
   * Accepts any WaitCommon, so both plain and third-party wait events share it; the post-construct
   * scripts and description come straight from the element's own task config.
   */
  static TaskConfig createTaskConfig(WaitCommon waitEvent) {
    IvyScriptCode mappingScript = mappingScript(waitEvent);
    IvyScriptCode taskScript = taskScript(waitEvent);
    return TaskConfig.createForIntermediateEvent(
        mappingScript,
        taskScript,
        TaskConfig.postConstructScripts(waitEvent.getTaskConfig()),
        waitEvent.getDescription());
  }

  /**
   * Declares `out` for the element's data type and copies `in` into it, so the process data enters
   * the task unchanged.
   */
  private static IvyScriptCode mappingScript(WaitCommon waitEvent) {
    return new IvyScriptCodeBuilder()
        .appendOutVariableDeclarationFor(waitEvent)
        .append("out=in;")
        .toScript();
  }

  /**
   * The intermediate event task script is derived from the element's task service, its task
   * config, event id and timeout, all handed to the builder in that order.
   */
  private static IvyScriptCode taskScript(WaitCommon waitEvent) {
    return new IvyScriptCodeBuilder()
        .appendForIntermediateEvent(
            TaskService.of(waitEvent),
            waitEvent.getTaskConfig(),
            waitEvent.getEventId(),
            waitEvent.getTimeout())
        .toScript();
  }

  /**
   * Takes any ScriptableOutput; the user's output code is appended after the `out` declaration, so
   * it can assign fields of `out` directly.
   */
  static IvyScriptCode outputScript(ScriptableOutput waitEvent) {
    return new IvyScriptCodeBuilder()
        .appendOutVariableDeclarationFor(waitEvent)
        .append(waitEvent.getOutput())
        .toScript();
  }

  @Override
  protected Class<WaitEvent> getElementType() {
    return WaitEvent.class;
  }
}
