/*
 * Builds the alternative gateway's runtime config by pairing each condition with the 1-based
 * position of its outgoing flow, then registers AlternativeExecutor to evaluate them.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.alternative;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlternativeFactory extends AbstractBpmnElementExecutionFactory<Alternative> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(Alternative alternative) {
    Map<Integer, IvyScriptCode> conditions = getConditionScripts(alternative);
    AlternativeConfig alternativeConfig = new AlternativeConfig(conditions);
    return BpmnElementMetaInfo.create(alternativeConfig, AlternativeExecutor.class);
  }

  /**
   * Condition keys are matched against the field ids of the outgoing flows' PIDs, and a condition
   * whose key matches no outgoing flow is dropped.
   */
  public static Map<Integer, IvyScriptCode> getConditionScripts(Alternative alternative) {
    // LinkedHashMap keeps the conditions' iteration order, which AlternativeExecutor then uses as
    // its evaluation order.
    Map<Integer, IvyScriptCode> scripts = new LinkedHashMap<>();
    List<String> outs = alternative.getOutgoing().stream()
      .map(BaseElement::getPid)
      .map(PID::getFieldIds)
      .toList();
    Conditions cond = alternative.getConditions();
    for (var entry : cond.entrySet()) {
      // indexOf returns the first match, so duplicate field ids map to the earliest flow. For
      // example, a key found at index 2 gets ordinal 3.
      int indexOf = outs.indexOf(entry.getKey());
      if (indexOf == -1) {
        continue;
      }
      // output ordinals start at 1
      Integer ordinal = indexOf + 1;
      IvyScriptCode code = new IvyScriptCode(entry.getValue().getRawExpression());
      scripts.put(ordinal, code);
    }
    return scripts;
  }

  @Override
  protected Class<Alternative> getElementType() {
    return Alternative.class;
  }
}
