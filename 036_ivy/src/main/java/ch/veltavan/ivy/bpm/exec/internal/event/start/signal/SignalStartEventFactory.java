/*
 * Turns a signal start event of the process model into a SignalStartEventConfig holding the root
 * process data type and an output mapping script, paired with SignalStartEventExecutor to run it.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.signal;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class SignalStartEventFactory extends AbstractBpmnElementExecutionFactory<SignalStartEvent> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(SignalStartEvent startElement) {
    var config = new SignalStartEventConfig(
            startElement.getRootProcess().getDataType().getRawType(),
            getParameterMappingScript(startElement));
    return BpmnElementMetaInfo.create(config, SignalStartEventExecutor.class);
  }

  private IvyScriptCode getParameterMappingScript(SignalStartEvent startElement) {
    // The out variable is declared before the element's output mappings, so the mappings can
    // assign to it and the executor can read it after execution.
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(startElement)
            .append(startElement.getOutput())
            .toScript();
  }

  @Override
  protected Class<SignalStartEvent> getElementType() {
    return SignalStartEvent.class;
  }

}
