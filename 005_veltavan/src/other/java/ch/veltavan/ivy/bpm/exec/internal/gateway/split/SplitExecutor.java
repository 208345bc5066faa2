/*
 * Evaluates a split gateway's condition scripts once against the incoming data and turns the
 * result into one output entry per outgoing flow. Each flow gets the value the script left in the
 * variable named like that flow's output.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.split;

import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IOneInMultipleOutGatewayExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptResult;

import jakarta.inject.Inject;

import java.util.List;

class SplitExecutor implements IOneInMultipleOutGatewayExecutor<SplitConfig>
{
  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  @Override
  public OutputProcessDataSet execute(SplitConfig config, Object in, IBpmnExecutionContext context)
  {
    // All condition scripts go to a single executor call with the incoming process data bound as
    // the in variable, so every flow reads from the same evaluation.
    BpmIvyScriptResult scriptResult = ivyScriptExecutor.forScript(config.conditionScripts())
            .withValueForInVariable(in).execute();
    List<OutputName> flowOutputNames = context.getProcessElement().getFlowOutputNames();

    OutputProcessDataSet.OutputProcessDataSetBuilder builder = OutputProcessDataSet.createBuilder();
    // The loop runs over the element's declared flow outputs, not over the script's variables, so
    // script variables without a matching output are ignored.
    for (OutputName outputName : flowOutputNames) {
      builder.addOutput(outputName, scriptResult.getValueOfVariableName(outputName.name()));
    }

    return builder.create();
  }
}
