/*
 * Builds the execution setup for a third-party wait event by reusing the regular wait event's task
 * and output scripts. Unlike a plain wait event, it first rejects any element whose Java class
 * name is blank. The resulting config is run by the same executor as an ordinary wait event.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.wait;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.ThirdPartyCheck;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.event.intermediate.ThirdPartyWaitEvent;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class ThirdPartyWaitEventFactory extends AbstractBpmnElementExecutionFactory<ThirdPartyWaitEvent> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ThirdPartyWaitEvent waitEvent) {
    ThirdPartyCheck.isKnown(waitEvent);
    // A blank class name, including an empty one or only whitespace, stops setup with the
    // element's third-party id in the message, so no executor is built for it.
    if (waitEvent.getJavaClass().getClassName().isBlank()) {
      throw new IllegalStateException("The third-party element is unknown: " + waitEvent.getThirdPartyId());
    }

    // Reusing the package-private helpers keeps task creation and output mapping identical to a
    // plain wait event.
    TaskConfig taskConfig = WaitEventFactory.createTaskConfig(waitEvent);
    IvyScriptCode output = WaitEventFactory.outputScript(waitEvent);
    WaitEventConfig config = new WaitEventConfig(taskConfig, output);
    return BpmnElementMetaInfo.create(config, WaitEventExecutor.class);
  }

  @Override
  protected Class<ThirdPartyWaitEvent> getElementType() {
    return ThirdPartyWaitEvent.class;
  }
}
