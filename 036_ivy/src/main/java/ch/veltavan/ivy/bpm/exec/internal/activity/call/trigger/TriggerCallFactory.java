/*
 * Turns a TriggerCall model element into execution meta info. It prebuilds the parameter and
 * output mapping scripts, bundles them with the call target into a TriggerCallConfig, and pairs
 * that config with TriggerCallExecutor.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call.trigger;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class TriggerCallFactory extends AbstractBpmnElementExecutionFactory<TriggerCall> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(TriggerCall processElement) {
    var parameterMappingScript = getParameterMappingScript(processElement);
    var outputMappingScript = getOutputMappingScript(processElement);

    var config =
            new TriggerCallConfig(processElement.getCallTarget(), parameterMappingScript, outputMappingScript);
    return BpmnElementMetaInfo.create(config, TriggerCallExecutor.class);
  }

  private IvyScriptCode getParameterMappingScript(TriggerCall processElement) {
    // Holds only the element's parameter lines; the param declaration needs the target's
    // signature, so the executor adds it.
    return new IvyScriptCodeBuilder()
            .append(processElement.getParameters())
            .toScript();
  }

  private IvyScriptCode getOutputMappingScript(TriggerCall processElement) {
    // The out variable declaration for this element comes before its output mapping lines, so the
    // script can assign to out.
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(processElement)
            .append(processElement.getOutput())
            .toScript();
  }

  @Override
  protected Class<TriggerCall> getElementType() {
    return TriggerCall.class;
  }

}
