/*
 * Builds the config for a callable sub start from its parameter and result mappings and pairs it
 * with CallStartExecutor. Each mapping is compiled into its own ivy script from the element's own
 * declarations.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.call;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class CallStartFactory extends AbstractBpmnElementExecutionFactory<CallSubStart> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(CallSubStart startElement) {
    IvyScriptCode parameterMappingScript = getParameterMappingScript(startElement);
    IvyScriptCode resultMappingScript = getResultMappingScript(startElement);
    CallStartConfig config = new CallStartConfig(parameterMappingScript, resultMappingScript);
    return BpmnElementMetaInfo.create(config, CallStartExecutor.class);
  }

  /**
   * Declares `out` for the element and then appends the parameter mappings, so each mapping
   * assigns into the fresh process data.
   */
  private static IvyScriptCode getParameterMappingScript(CallSubStart startElement) {
    return new IvyScriptCodeBuilder()
        .appendOutVariableDeclarationFor(startElement)
        .append(startElement.getParameterMappings())
        .toScript();
  }

  /**
   * Declares a result variable from the start's signature rather than an `out` variable, then
   * appends the result mappings that fill it.
   */
  private static IvyScriptCode getResultMappingScript(CallSubStart startElement) {
    return new IvyScriptCodeBuilder()
        .appendResultVariableDeclarationFor(startElement.getSignature())
        .append(startElement.getResultMappings())
        .toScript();
  }

  @Override
  protected Class<CallSubStart> getElementType() {
    return CallSubStart.class;
  }

}
