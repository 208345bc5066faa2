/*
 * Turns a modelled error start event into execution meta info: an ErrorStartEventConfig holding
 * its mapping script, paired with ErrorStartEventExecutor as the class that runs it.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.error;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class ErrorStartEventFactory extends AbstractBpmnElementExecutionFactory<ErrorStartEvent>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ErrorStartEvent startElement)
  {
    var config = new ErrorStartEventConfig(getParameterMappingScript(startElement));
    return BpmnElementMetaInfo.create(config, ErrorStartEventExecutor.class);
  }

  /**
   * The script first declares the out variable for the element and then appends the element's
   * output code, so that code can assign to out.
   */
  private IvyScriptCode getParameterMappingScript(ErrorStartEvent startElement)
  {
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(startElement)
            .append(startElement.getOutput())
            .toScript();
  }

  @Override
  protected Class<ErrorStartEvent> getElementType()
  {
    return ErrorStartEvent.class;
  }
}
