/*
 * Builds execution metadata for error boundary events. The element's output mapping is turned into
 * one script, which the config holds and ErrorBoundaryEventExecutor runs when an error is caught.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.boundary;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class ErrorBoundaryEventFactory extends AbstractBpmnElementExecutionFactory<ErrorBoundaryEvent> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ErrorBoundaryEvent element) {
    var config = new ErrorBoundaryEventConfig(getParameterMappingScript(element));
    return BpmnElementMetaInfo.create(config, ErrorBoundaryEventExecutor.class);
  }

  private IvyScriptCode getParameterMappingScript(ErrorBoundaryEvent element) {
    // The out declaration goes in first, so the appended output code can assign to out; the error
    // variable itself is bound only at execution time.
    return new IvyScriptCodeBuilder()
    .appendOutVariableDeclarationFor(element)
    .append(element.getOutput())
    .toScript();
  }

  @Override
  protected Class<ErrorBoundaryEvent> getElementType() {
    return ErrorBoundaryEvent.class;
  }
}
