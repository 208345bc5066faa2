/*
 * Merges several incoming paths into one. Inputs are collected per process element in a
 * request-scoped JoinContext. An empty output is returned until every input has arrived. The final
 * arrival binds each input to a script variable named after its input, resets the context and runs
 * the execution script. The script's out value goes to the default output.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.join;

import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IMultipleInOneOutGatewayExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;

import jakarta.inject.Inject;

import java.util.Map;

/**
 * The executor for the Multiple-Data-Based-Join Gateway
 */
class JoinExecutor implements IMultipleInOneOutGatewayExecutor<JoinConfig> {

  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;

  @Inject
  private JoinContexts joinContexts;

  @Override
  public OutputProcessDataSet execute(JoinConfig config, InputName inputName, Object in, IBpmnExecutionContext context) {
    // The context is kept per gateway element for the current request, so its inputs gather across
    // calls.
    final JoinContext joinContext = joinContexts.getForElement(context.getProcessElement());
    joinContext.addInput(inputName, in);
    // Arrivals before the last one produce no output.
    if (!joinContext.allReached()) {
      return OutputProcessDataSet.createEmpty();
    } else {
      final BpmIvyScriptExecutor scriptExecutor = ivyScriptExecutor.forScript(config.executionScript());
      final Map<InputName, Object> inputs = joinContext.getAllInputs();
      for (Map.Entry<InputName, Object> inputEntry : inputs.entrySet()) {
        // Each input name becomes a script variable that holds that branch's data.
        scriptExecutor.withValueForVariable(inputEntry.getValue(), inputEntry.getKey().name());
      }
      // Reset happens before the script runs, so a failing script still leaves the context empty
      // for the next round.
      joinContext.reset();

      final IvyScriptResult execute = scriptExecutor.execute();
      return OutputProcessDataSet.createDefaultOut(execute.getValueOfOutVariable());
    }
  }
}
