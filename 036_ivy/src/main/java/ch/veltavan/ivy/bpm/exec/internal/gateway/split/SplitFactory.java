/*
 * Compiles a split element into one script and pairs it with SplitExecutor. The script first
 * declares an out variable for each outgoing flow, then appends the element's output code.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.split;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.ArrayList;
import java.util.List;

public class SplitFactory extends AbstractBpmnElementExecutionFactory<Split> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(Split splitElement) {
    IvyScriptCode ivyScriptCode = new IvyScriptCodeBuilder()
        .appendOutVariableDeclarationsFor(splitElement, getOutVariableNames(splitElement))
        .append(splitElement.getOutput())
        .toScript();
    var splitConfig = new SplitConfig(ivyScriptCode);
    return BpmnElementMetaInfo.create(splitConfig, SplitExecutor.class);
  }

  /**
   * Collects source variable names in outgoing flow order, keeping any duplicates as they are.
   */
  private static List<String> getOutVariableNames(Split splitElement) {
    List<String> outputNames = new ArrayList<>();
    for (var flow : splitElement.getOutgoing()) {
    	outputNames.add(flow.getSourceVariableName());
    }
    return outputNames;
  }

  @Override
  protected Class<Split> getElementType() {
    return Split.class;
  }
}
