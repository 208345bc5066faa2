/*
 * Runs the split's script once with the incoming data as the in variable, then fills each flow
 * output with the script variable of the same name.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.split;

import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IOneInMultipleOutGatewayExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;

import jakarta.inject.Inject;

import java.util.List;

class SplitExecutor implements IOneInMultipleOutGatewayExecutor<SplitConfig> {

  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  @Override
  public OutputProcessDataSet execute(SplitConfig config, Object in, IBpmnExecutionContext context) {
    var execute = ivyScriptExecutor
        .forScript(config.conditionScripts())
        .withValueForInVariable(in)
        .execute();
    // Output values are looked up by output name, so they come from the variables SplitFactory
    // declares for each outgoing flow's source variable name.
    List<OutputName> flowOutputNames = context.getProcessElement().getFlowOutputNames();
    OutputProcessDataSet.OutputProcessDataSetBuilder builder = OutputProcessDataSet.createBuilder();
    for (OutputName outputName : flowOutputNames) {
      builder.addOutput(outputName, execute.getValueOfVariableName(outputName.getName()));
    }
    return builder.create();
  }
}
