/*
 * Routes incoming process data to the first output whose condition script evaluates true, passing
 * the data on unchanged.
 */
package ch.veltavan.ivy.bpm.exec.internal.gateway.alternative;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputProcessDataSet;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IOneInMultipleOutGatewayExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import jakarta.inject.Inject;

class AlternativeExecutor implements IOneInMultipleOutGatewayExecutor<AlternativeConfig> {

  @Inject
  private DiInjector injector;

  @Override
  public OutputProcessDataSet execute(AlternativeConfig config, Object in, IBpmnExecutionContext context) {
    // Conditions are tried in the map's iteration order, which is the condition order when the map
    // is the LinkedHashMap from AlternativeFactory, so an earlier condition wins when several
    // match.
    for (var c : config.conditionScripts().entrySet()) {
      if (isConditionTrue(c.getValue(), in)) {
        return OutputProcessDataSet.createSingleOut(c.getKey(), in);
      }
    }
    // Reached when no condition matched, including when the map is empty.
    throw new IllegalStateException("In the alternative all conditions evaluate to false");
  }

  private boolean isConditionTrue(IvyScriptCode condition, Object in) {
    // an empty condition always matches
    if (condition.isEmpty()) {
      return true;
    }
    // A fresh script executor is taken from the injector for each evaluation and bound to the
    // incoming data as the in variable.
    var scriptExecutor = injector.getInstance(BpmIvyScriptExecutor.class)
        .forScript(condition)
        .withValueForInVariable(in);
    return scriptExecutor.execute().isTrue();
  }
}
