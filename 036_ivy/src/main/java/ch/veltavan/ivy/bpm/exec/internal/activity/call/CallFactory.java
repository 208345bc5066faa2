/*
 * Turns a sub-process call element from the process model into execution metadata. It builds the
 * parameter and output mapping scripts from the element's code, bundles them with the element's
 * call target into a CallConfig, and names CallExecutor as the class that runs them.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class CallFactory extends AbstractBpmnElementExecutionFactory<SubProcessCall> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(SubProcessCall processElement) {
    IvyScriptCode parameterMappingScript = getParameterMappingScript(processElement);
    IvyScriptCode outputMappingScript = getOutputMappingScript(processElement);
    var config = new CallConfig(processElement.getCallTarget(), parameterMappingScript, outputMappingScript);

    return BpmnElementMetaInfo.create(config, CallExecutor.class);
  }

  /**
   * Holds only the element's own parameter code. The param declaration is added later in
   * CallExecutor, once the callee's start signature is known.
   */
  private IvyScriptCode getParameterMappingScript(
      SubProcessCall processCall) {
    IvyScriptCode script = new IvyScriptCodeBuilder()
        .append(processCall.getParameters())
        .toScript();
    return script;
  }

  /**
   * The out declaration depends only on this calling element, so it is prepended here at build
   * time, ahead of the element's output code.
   */
  private IvyScriptCode getOutputMappingScript(
      SubProcessCall processCall) {
    IvyScriptCode script = new IvyScriptCodeBuilder()
        .appendOutVariableDeclarationFor(processCall)
        .append(processCall.getOutput())
        .toScript();
    return script;
  }

  @Override
  protected Class<SubProcessCall> getElementType() {
    return SubProcessCall.class;
  }
}
