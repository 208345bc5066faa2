/*
 * Turns a request arriving at a request start element into fresh process data and sets up its
 * task. createProcessData first checks that an external start is enabled and creates the data. It
 * checks role permissions on a new start, then obtains the param object. That object is taken from
 * the task's internal process data or built by running the declaration script and filling it from
 * request parameters. It then runs the parameter mapping into the data and finally the task and
 * case setup. evaluateVariables builds the same param object for debugging through the shared
 * paramCache.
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

class RequestStartExecutor implements IStartEventExecutor<RequestStartConfig> {

  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;
  @Inject
  private BpmIvyScriptExecutor parameterObjectExecutor;
  @Inject
  private BpmIvyScriptExecutor taskAndCaseSetupExecutor;
  /**
   * Obtained through the Provider only when the task creation listener fires, not at injection
   * time.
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
   * Both paths get the mapped param object through this cache: evaluateVariables via get,
   * createProcessData via getAndClear.
   */
  @Inject
  private VariableCache<Object> paramCache;

  @Override
  public Object createProcessData(RequestStartConfig config, IBpmnExecutionContext context) {
    // Runs first, so a rejected external start creates no data and executes no script.
    checkIfProcessCanBeStart(config);
    var processData = processDataCreator.createProcessData(config.processDataType());
    // Permissions are checked only when request.newStart() is true, and the check receives the
    // freshly created data.
    if (request.newStart()) {
      roleChecker.checkPermissions(config.permissions(), processData);
    }
    // A value already stored under "param" in the task's internal process data wins; request
    // parameters are mapped only when nothing is stored there.
    var param = task.getInternalProcessData().getValue("param");
    if (param == null) {
      param = mapRequestParametersUsingParameterMappingTo(processData, config);
    }
    // The mapping script gets the new data as its out variable, and the returned out value
    // replaces processData, so the caller receives the mapped object.
    processData = executeParameterMapping(processData, param, config.parameterMapping());
    // Setup runs after the mapping and is given only param, not the process data.
    executeTaskAndCaseSetup(param, config);
    return processData;
  }

  @Override
  public List<Variable> evaluateVariables(RequestStartConfig config) {
    var param = task.getInternalProcessData().getValue("param");
    if (param == null) {
      // Same lookup order as createProcessData, but the cache is read through get instead of
      // getAndClear.
      param = paramCache.get(() -> getMappedParameterObject(config));
    }
    return parameterMappingExecutor.withValueForParamVariable(param).evaluateVariables();
  }

  private void checkIfProcessCanBeStart(RequestStartConfig config) {
    // Example: newStart true with HTTP start disallowed throws; newStart false returns whatever
    // the flag, and so does an allowed start.
    if (!request.newStart() || config.isStartByHttpRequestAllowed()) {
      return;
    }
    throw BpmSystemErrorBuilder.create()
            .withMessage("This request start element is not enabled for external requests.")
            .withHttpStatusCode(404)
            .build();
  }

  private Object mapRequestParametersUsingParameterMappingTo(Object processData, RequestStartConfig config) {
    return paramCache.getAndClear(() -> getMappedParameterObject(config));
  }

  private Object getMappedParameterObject(RequestStartConfig config) {
    // The declaration script creates the param object, then the request parameters are copied onto
    // it.
    var param = createParameterObject(config.parameterDeclaration());
    ParameterMapToObjectFiller.mapRequestParametersToData(request, param);
    return param;
  }

  private Object executeParameterMapping(Object processData, Object param, IvyScriptCode parameterMapping) {
    // Runs as system, with processData bound to the out variable and param to the param variable.
    var executionResult = parameterMappingExecutor
            .forScript(parameterMapping)
            .withValueForOutVariable(processData)
            .withValueForParamVariable(param)
            .asSystem()
            .execute();
    return executionResult.getValueOfOutVariable();
  }

  private Object createParameterObject(IvyScriptCode parameterDeclaration) {
    var executionResult = this.parameterObjectExecutor
            .forScript(parameterDeclaration)
            .asSystem()
            .execute();
    // The declaration script's product is read back from its param variable.
    return executionResult.getValueOfParamVariable();
  }

  private void executeTaskAndCaseSetup(Object param, RequestStartConfig config) {
    // Skipped when the task reports it is already updated on start, so then neither the setup
    // script nor the task update runs.
    if (!this.task.isUpdatedOnStart()) {
      var executionResult = taskAndCaseSetupExecutor
              .forScript(config.taskAndCaseSetup())
              .withMacroExpansion()
              .withValueForParamVariable(param)
              .asSystem()
              .execute();
      // The setup script must leave a TaskUpdateDefinition in a variable named taskDef; the
      // listener attached to it runs the task script against the updated task.
      var update = executionResult.<TaskUpdateDefinition>getValueOfVariableName("taskDef");
      update.setCreationListener(updateTask -> postConstruct(updateTask, param, config.taskScript()));
      wfSession.updateTask(this.task, update);
    }
  }

  private void postConstruct(ITask updateTask, Object paramValue, IvyScriptCode postConstructScript) {
    // An empty task script leaves nothing to execute.
    if (postConstructScript.isEmpty()) {
      return;
    }
    // The task script sees param and the updated task under the variable name task.
    postConstructExecutor.get()
        .withValueForParamVariable(paramValue)
        .withValueForVariable(updateTask, "task")
        .forScript(postConstructScript)
        .asSystem()
        .execute();
  }
}
