/*
 * Builds execution metadata for signal boundary events. The element's output mapping is built once
 * into a script, stored in the config and run by SignalBoundaryEventExecutor when the waiting task
 * resumes.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.boundary;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class SignalBoundaryEventFactory extends AbstractBpmnElementExecutionFactory<SignalBoundaryEvent> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(SignalBoundaryEvent element) {
    var config = new SignalBoundaryEventConfig(getParameterMappingScript(element));
    return BpmnElementMetaInfo.create(config, SignalBoundaryEventExecutor.class);
  }

  private IvyScriptCode getParameterMappingScript(SignalBoundaryEvent element) {
    // The out declaration comes before the element's output code, so that code can assign to out;
    // in and the signal event are bound only when the task resumes.
    return new IvyScriptCodeBuilder()
    .appendOutVariableDeclarationFor(element)
    .append(element.getOutput())
    .toScript();
  }

  @Override
  protected Class<SignalBoundaryEvent> getElementType() {
    return SignalBoundaryEvent.class;
  }
}
