/*
 * Creates the process data for a program start: a new instance of the configured type, filled from
 * the current request's parameters, then checked against the start's access permissions.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.program;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.parameter.map.ParameterMapToObjectFiller;
import ch.veltavan.ivy.bpm.exec.restricted.role.RoleViolationChecker;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.ProcessDataCreator;
import ch.veltavan.ivy.request.IProcessRequest;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.List;

class ProgramStartExecutor implements IStartEventExecutor<ProgramStartConfig>
{
  @Inject
  private ProcessDataCreator processDataCreator;
  @Inject
  private IProcessRequest request;
  @Inject
  private RoleViolationChecker roleChecker;


  /**
   * Permissions are checked after filling, with the filled data passed to the checker; the object
   * is returned only once checkPermissions completes normally.
   */
  @Override
  public Object createProcessData(ProgramStartConfig config, IBpmnExecutionContext context)
  {
    var processData = newProcessData(config.processDataType());
    mapRequestParametersToProcessData(processData);
    roleChecker.checkPermissions(config.startAccessPermissions(), processData);
    return processData;
  }

  /**
   * Always empty; this executor binds no script variables.
   */
  @Override
  public List<Variable> evaluateVariables(ProgramStartConfig config)
  {
    return Collections.emptyList();
  }

  private Object newProcessData(String processDataType)
  {
    return this.processDataCreator.createProcessData(processDataType);
  }

  private void mapRequestParametersToProcessData(Object processData)
  {
    ParameterMapToObjectFiller.mapRequestParametersToData(this.request, processData);
  }
}
