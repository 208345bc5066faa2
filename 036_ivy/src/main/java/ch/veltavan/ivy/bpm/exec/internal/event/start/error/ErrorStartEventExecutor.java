/*
 * Runs an error start event's parameter mapping, either for a thrown BpmError or for an expired
 * task or timed-out intermediate event. Both paths bind the incoming process data, an exception
 * message string and a BpmError to the script's in, exception and error variables. handleError and
 * handleExpiry execute the mapping and return its out value, while the two evaluate methods only
 * collect the bound variables. For expiry, the in data and call stack come from the injected
 * task's internal process data. The error is built here from the element id and name of the task's
 * start switch event.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.error;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IErrorStartEventExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.workflow.ICallStack;
import ch.veltavan.ivy.workflow.ITask;

import jakarta.inject.Inject;

import java.util.List;

class ErrorStartEventExecutor implements IErrorStartEventExecutor<ErrorStartEventConfig>
{
  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;
  /**
   * The task whose expiry is being handled; the expiry paths read its flags, its start switch
   * event and its internal process data.
   */
  @Inject
  private ITask task;
  @Inject
  private IBpmEngine bpmEngine;

  /**
   * Gives the variables the mapping would see for a thrown error, without executing the mapping
   * script.
   */
  @Override
  public List<Variable> evaluateErrorVariables(ErrorContext<ErrorStartEventConfig> errorContext)
  {
    var error = errorContext.getError();
    return evaluateVariables(errorContext.getIn(), getLegacyException(error), error);
  }

  /**
   * Runs the configured mapping on the error context's in data and returns the script's out
   * variable as the resulting process data.
   */
  @Override
  public Object handleError(ErrorContext<ErrorStartEventConfig> errorContext)
  {
    var error = errorContext.getError();
    return executeParameterMapping(
             errorContext.getIn(),
             getLegacyException(error),
             error,
             errorContext.getConfig().parameterMapping()
           );
  }

  /**
   * Text for the script's exception variable: the technical cause's message when a cause is set,
   * otherwise the BpmError's own message.
   */
  private static String getLegacyException(BpmError error)
  {
    if (error.getTechnicalCause() != null)
    {
      return error.getTechnicalCause().getMessage();
    }
    return error.getMessage();
  }

  /**
   * Maps the task's stored in data and pairs the result with the task's call stack, so execution
   * resumes in the same call context. Throws IllegalArgumentException through getExpiryException
   * when the task neither expired nor has a timed-out intermediate event.
   */
  @Override
  public ResumeData handleExpiry(ErrorStartEventConfig config, IBpmnExecutionContext context)
  {
    var in = getProcessData();
    var exception = getExpiryException();
    var error = getError(exception);
    var out = executeParameterMapping(
      in,
      exception,
      error,
      config.parameterMapping()
    );
    return new ResumeData(out, getCallStack());
  }

  /**
   * Takes the same inputs as handleExpiry but only evaluates the variables; it also throws when
   * the task is in neither expiry state.
   */
  @Override
  public List<Variable> evaluateExpiryVariables(ErrorStartEventConfig config)
  {
    var in = getProcessData();
    var exception = getExpiryException();
    var error = getError(exception);
    return evaluateVariables(
      in,
      exception,
      error
    );
  }

  /**
   * The expiry-task flag is checked first, so a task that is an expiry task and also has a
   * timed-out intermediate event reports task expiry.
   */
  private String getExpiryException()
  {
    if (task.isExpiryTask())
    {
      return "Task has expired";
    }
    if (task.getTimeoutedCreatorIntermediateEvent() != null)
    {
      return "Intermediate event has timed out";
    }
    // Reached only when neither expiry case applies to the task.
    throw new IllegalArgumentException("Not allowed to call an exception event start directly");
  }

  /**
   * Builds a system BpmError that points at the task element of the start switch event and carries
   * the raw expiry error code and the given message.
   */
  private BpmError getError(String exception)
  {
    var taskElement = task.getStartSwitchEvent().getTaskElement();
    var id = taskElement.getProcessElementId();
    var name = getElementName(id);
    // A timed-out intermediate event of a task that is no expiry task gets the intermediate event
    // code instead of the task expiry code.
    var errorCode = ErrorCode.IVY_EXPIRY_TASK;
    if (!task.isExpiryTask() && task.getTimeoutedCreatorIntermediateEvent() != null)
    {
      errorCode = ErrorCode.IVY_EXPIRY_INTERMEDIATE_EVENT;
    }

    return BpmSystemErrorBuilder.create()
            .withErrorCode(errorCode.getRawCode())
            .withMessage(exception)
            .withProcessElement(id, name)
            .build();
  }

  /**
   * Looks the element up by PID in the engine's model service; an id with no matching element
   * yields an empty name instead of null.
   */
  private String getElementName(String id)
  {
    var element = bpmEngine.getModelService().getProcessElement(PID.of(id));
    return element != null ? element.getName() : "";
  }

  /**
   * Reads the value stored under the in variable name from the task's internal process data.
   */
  private Object getProcessData()
  {
    var processData = task.getInternalProcessData();
    return processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
  }

  private ICallStack getCallStack()
  {
    var processData = task.getInternalProcessData();
    return processData.getCallStack();
  }

  /**
   * Binds in, exception and error, runs the given script and returns the script's out variable.
   */
  private Object executeParameterMapping(Object processData, String exception, BpmError error, IvyScriptCode parameterMapping)
  {
    return parameterMappingExecutor
            .forScript(parameterMapping)
            .withValueForInVariable(processData)
            .withValueForVariable(exception, IvyScriptProcessVariables.EXCEPTION)
            .withValueForVariable(error, IvyScriptProcessVariables.ERROR)
            .execute()
            .getValueOfOutVariable();
  }

  /**
   * Binds the same three variables as executeParameterMapping and returns them through
   * evaluateVariables instead of running the mapping.
   */
  private List<Variable> evaluateVariables(Object processData, String exception, BpmError error)
  {
    return parameterMappingExecutor
            .withValueForInVariable(processData)
            .withValueForVariable(exception, IvyScriptProcessVariables.EXCEPTION)
            .withValueForVariable(error, IvyScriptProcessVariables.ERROR)
            .evaluateVariables();
  }
}
