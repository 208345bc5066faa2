/*
 * Records each arriving input for its join and produces nothing until every input has arrived. It
 * then runs the join script with each input bound under its input name and emits the script's out
 * variable on the default output.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.join;

import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IMultipleInOneOutGatewayExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;

import jakarta.inject.Inject;

class JoinExecutor implements IMultipleInOneOutGatewayExecutor<JoinConfig> {

  @Inject
  private BpmIvyScriptExecutor ivyScriptExecutor;
  
  @Inject
  private JoinContexts joinContexts;
  
  @Override
  public OutputProcessDataSet execute(JoinConfig config, InputName inputName, Object in, IBpmnExecutionContext context) {
    JoinContext joinContext = joinContexts.getForElement(context.getProcessElement());
    joinContext.addInput(inputName, in);
    if (!joinContext.allReached()) {
      // An empty result stops this path until the remaining inputs arrive.
      return OutputProcessDataSet.createEmpty();
    }
    
    var scriptExecutor = ivyScriptExecutor.forScript(config.executionScript());
    var inputs = joinContext.getAllInputs();
    for (var inputEntry : inputs.entrySet()) {
      scriptExecutor.withValueForVariable(inputEntry.getValue(), inputEntry.getKey().getName());
    }
    // Clearing before execution lets the next round start empty, even if the script throws.
    joinContext.reset();
    var execute = scriptExecutor.execute();
    return OutputProcessDataSet.createDefaultOut(execute.getValueOfOutVariable());
  }
}
