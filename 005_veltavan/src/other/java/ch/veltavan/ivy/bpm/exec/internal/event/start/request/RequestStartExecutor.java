/*
 * Creates the process data for a request start event. It rejects new external starts that the
 * config does not allow, builds the data object and checks role permissions on new starts. It then
 * gets a parameter object and runs the parameter mapping script into the data. Task and case setup
 * runs last. The parameter object is the task's stored "param" value if there is one; otherwise
 * request parameters are mapped onto an object made by the parameter declaration script and kept
 * in paramCache. evaluateVariables reads that cache, while createProcessData takes the object out
 * of it and clears it.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.request;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.VariableCache;
import ch.veltavan.ivy.bpm.exec.restricted.parameter.map.ParameterMapToObjectFiller;
import ch.veltavan.ivy.bpm.exec.restricted.role.RoleViolationChecker;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.ProcessDataCreator;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.TaskUpdateDefinition;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.List;

/**
 * The executor for a Start Event of type 'Request'.
 */
class RequestStartExecutor implements IStartEventExecutor<RequestStartConfig> {

  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;

  @Inject
  private BpmIvyScriptExecutor parameterObjectExecutor;

  @Inject
  private BpmIvyScriptExecutor taskAndCaseSetupExecutor;

  /**
   * Fetched through a Provider when the task creation listener runs, not at injection time.
   */
  @Inject
  private Provider<BpmIvyScriptExecutor> postConstructExecutor;
  
  @Inject
  private ProcessDataCreator processDataCreator;
  
  @Inject
  private IProcessRequest request;  
  
  @Inject
  private ITask task;
  
  @Inject
  private IWorkflowSession wfSession;  
  
  @Inject
  private RoleViolationChecker roleChecker;  
  
  /**
   * Shared by evaluateVariables, which reads it, and mapRequestParametersUsingParameterMappingTo,
   * which reads and clears it; the supplier passed to each builds the mapped parameter object.
   */
  @Inject
  private VariableCache<Object> paramCache;
  
  @Override
  public Object createProcessData(RequestStartConfig config, IBpmnExecutionContext context) {
    checkIfProcessCanBeStart(config);
    Object processData = processDataCreator.createProcessData(config.processDataType());
   
    // Permissions are checked only for new starts, against the freshly created process data.
    if (request.newStart()) {
      roleChecker.checkPermissions(config.permissions(), processData);
    }

    // A parameter object stored on the task under "param" is used as it is; request parameters are
    // mapped only when none is stored.
    Object param = task.getInternalProcessData().getValue("param");
    if (param == null) {
      param = mapRequestParametersUsingParameterMappingTo(processData, config);
    }
    // The mapping result replaces processData, so the script's out value becomes the returned
    // process data.
    processData = executeParameterMapping(processData, param, config.parameterMapping());

    // Uses the same param as the mapping.
    executeTaskAndCaseSetup(param, config);
    return processData;
  }

  @Override
  public List<Variable> evaluateVariables(RequestStartConfig config) {
    Object param = task.getInternalProcessData().getValue("param");
    if (param == null) {
      param = paramCache.get(() -> getMappedParameterObject(config));
    }
    return parameterMappingExecutor
      .withValueForParamVariable(param)
      .evaluateVariables();
  }

  /**
   * Only a new start whose config disallows HTTP starts fails. For example, newStart true with
   * allowed false gives a 404 error, and any request that is not a new start passes.
   */
  private void checkIfProcessCanBeStart(RequestStartConfig config) {
    if (request.newStart() && config.isStartByHttpRequestAllowed()) {
      return;
    }
    if (!request.newStart()) {
      return;
    }
    throw BpmSystemErrorBuilder.create()
        .withMessage("This request start element is not enabled for external requests.")
        .withHttpStatusCode(404)
        .build();
  }

  private Object mapRequestParametersUsingParameterMappingTo(Object processData, RequestStartConfig config) {
    // Clears the cached object so that a later call builds it from the request again.
    Object param = paramCache.getAndClear(() -> getMappedParameterObject(config));
    return param;
  }

  private Object getMappedParameterObject(RequestStartConfig config) {
    // The declaration script yields an empty parameter object, which the request parameters are
    // then written into.
    Object param = createParameterObject(config.parameterDeclaration());
    ParameterMapToObjectFiller.mapRequestParametersToData(this.request, param);
    return param;
  }

  private Object executeParameterMapping(Object processData, Object param, IvyScriptCode parameterMapping) {
    return parameterMappingExecutor
      .forScript(parameterMapping)
      .withValueForOutVariable(processData)
      .withValueForParamVariable(param)
      .asSystem()
      .execute()
      .getValueOfOutVariable();
  }
  
  private Object createParameterObject(IvyScriptCode parameterDeclaration) {
    return parameterObjectExecutor
        .forScript(parameterDeclaration)
        .asSystem()
        .execute()
        .getValueOfParamVariable();
  }
  
  private void executeTaskAndCaseSetup(Object param, RequestStartConfig config) {
    // Setup runs only while the task has not yet been updated on start.
    if (!this.task.isUpdatedOnStart()) {
      TaskUpdateDefinition update = taskAndCaseSetupExecutor.forScript(config.taskAndCaseSetup())
        .withMacroExpansion()
        .withValueForParamVariable(param)
        .asSystem()
        .execute()
        .getValueOfVariableName("taskDef");
      // postConstruct is deferred until the task update calls the listener, and it gets the
      // created task together with the captured param.
      update.setCreationListener(updateTask -> postConstruct(updateTask, param, config.taskScript()));
      wfSession.updateTask(this.task, update);
    }
  }

  private void postConstruct(ITask updateTask, Object paramValue, IvyScriptCode postConstructScript) {
    // An empty task script means nothing to run.
    if (postConstructScript.isEmpty()) {
      return;
    }
    postConstructExecutor.get()
        .withValueForParamVariable(paramValue)
        .withValueForVariable(updateTask, "task")
        .forScript(postConstructScript)
        .asSystem()
        .execute();
  }  
  
}
