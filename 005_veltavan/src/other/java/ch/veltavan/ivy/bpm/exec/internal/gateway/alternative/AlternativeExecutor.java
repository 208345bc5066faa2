/*
 * Picks one output of an exclusive gateway by evaluating condition scripts against the incoming
 * data. The first condition that holds sends the unchanged input to its output key. If none holds,
 * the gateway fails.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.alternative;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IOneInMultipleOutGatewayExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import jakarta.inject.Inject;

import java.util.Map;

/**
 * The executor for the Alternative Gateway (exclusive data based).
 */
class AlternativeExecutor implements IOneInMultipleOutGatewayExecutor<AlternativeConfig> {

  @Inject
  private DiInjector injector;

  @Override
  public OutputProcessDataSet execute(AlternativeConfig config, Object in, IBpmnExecutionContext context) {
    // Entries are tried in the iteration order of the conditionScripts map, and evaluation stops
    // at the first match.
    for (Map.Entry<Integer, IvyScriptCode> entry : config.conditionScripts().entrySet()) {
      if (isConditionTrue(entry.getValue(), in)) {
        return OutputProcessDataSet.createSingleOut(entry.getKey(), in);
      }
    }
    // This is also reached when there are no condition entries at all.
    throw new IllegalStateException("In the alternative all conditions evaluate to false");
  }

  private boolean isConditionTrue(IvyScriptCode condition, Object in) {
    // An empty condition counts as true, so that entry is taken whenever the loop reaches it.
    if (condition.isEmpty()) {
      return true;
    }
    // A new executor is requested from the injector for each condition evaluated.
    BpmIvyScriptExecutor scriptExecutor = injector.getInstance(BpmIvyScriptExecutor.class);

    return scriptExecutor.forScript(condition)
            .withValueForInVariable(in)
            .execute()
            .isTrue();
  }

}
