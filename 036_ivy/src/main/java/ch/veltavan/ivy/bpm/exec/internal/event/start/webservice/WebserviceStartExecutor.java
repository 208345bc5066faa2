/*
 * Creates the process data when a web service call enters a start. It makes a new instance of the
 * process data type and checks the start's permissions against it. It then gets the param object
 * from the declaration script and fills it from the request parameters. Last, it runs the
 * parameter mapping with that param and the new data as the out variable, and returns the mapped
 * out value. No debug variables are offered.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.webservice;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.parameter.map.ParameterMapToObjectFiller;
import ch.veltavan.ivy.bpm.exec.restricted.role.RoleViolationChecker;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.ProcessDataCreator;
import ch.veltavan.ivy.request.IProcessRequest;

import jakarta.inject.Inject;

import java.util.List;

/**
 * Maps the parameters of the web service call (the request parameters) into the param variable of
 * the start's signature and runs the parameter mapping into the new process data.
 */
class WebserviceStartExecutor implements IStartEventExecutor<WebserviceStartConfig> {

  @Inject
  private BpmIvyScriptExecutor parameterObjectExecutor;
  /**
   * This is a separate executor from the one that builds param, so each script run is set up on
   * its own instance.
   */
  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;
  @Inject
  private ProcessDataCreator processDataCreator;
  @Inject
  private IProcessRequest request;
  @Inject
  private RoleViolationChecker roleChecker;

  @Override
  public Object createProcessData(WebserviceStartConfig config, IBpmnExecutionContext context) {
    var processData = processDataCreator.createProcessData(config.processDataType());
    roleChecker.checkPermissions(config.permissions(), processData);
    var param = parameterObjectExecutor.forScript(config.parameterDeclaration()).asSystem().execute()
            .getValueOfParamVariable();
    // This fills the param object in place. The mapping below reads the filled values, so this
    // step must come before it.
    ParameterMapToObjectFiller.mapRequestParametersToData(request, param);
    return parameterMappingExecutor
            .forScript(config.parameterMapping())
            .withValueForOutVariable(processData)
            .withValueForParamVariable(param)
            .asSystem()
            .execute()
            .getValueOfOutVariable();
  }

  @Override
  public List<Variable> evaluateVariables(WebserviceStartConfig config) {
    return List.of();
  }
}
