/*
 * Runs an error start event's parameter mapping in two cases: a thrown BpmError, and a task that
 * has expired or whose intermediate event timed out. In both cases the in data, an exception
 * message string and a BpmError are bound to the mapping script. The handle methods execute the
 * script and return its out value, while the evaluate methods return the bound variables. For
 * expiry, the in data and call stack are read back from the task's internal process data. The
 * error is built from the element of the task's start switch event.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.error;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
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
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskElement;

import jakarta.inject.Inject;

import java.util.List;

class ErrorStartEventExecutor implements IErrorStartEventExecutor<ErrorStartEventConfig>
{

  @Inject
  private BpmIvyScriptExecutor parameterMappingExecutor;

  @Inject
  private ITask task;

  @Inject
  private IBpmEngine bpmEngine;
  
  @SuppressWarnings("removal")
  @Override
  public List<Variable> evaluateErrorVariables(ErrorContext<ErrorStartEventConfig> errorContext)
  {
    BpmError error = errorContext.getError();
    // The legacy exception string is the technical cause's message when a cause exists, otherwise
    // the error's own message.
    String exception = getLegacyException(error);
    return evaluateVariables(errorContext.getIn(), exception, error);
  }

  @SuppressWarnings("removal")
  @Override
  public Object handleError(ErrorContext<ErrorStartEventConfig> errorContext)
  {
    BpmError error = errorContext.getError();
    String exception = getLegacyException(error);
    return executeParameterMapping(errorContext.getIn(), exception, error, errorContext.getConfig().parameterMapping());
  }

  private static String getLegacyException(BpmError error)
  {
    if (error.getTechnicalCause() != null)
    {
      return error.getTechnicalCause().getMessage();
    }
    return error.getMessage();
  }

  @Override
  public ResumeData handleExpiry(ErrorStartEventConfig config, IBpmnExecutionContext context)
  {
    Object in = getProcessData();
    // getExpiryException throws IllegalArgumentException unless the task is an expiry task or has
    // a timed-out creator intermediate event. So both expiry methods work only in those two
    // situations.
    String exception = getExpiryException();
    BpmError error = getError(exception);

    Object out = executeParameterMapping(in, exception, error, config.parameterMapping());
    // The returned call stack comes from the task's stored process data, the same place the in
    // value was read from.
    return new ResumeData(out, getCallStack());
  }

  @Override
  public List<Variable> evaluateExpiryVariables(ErrorStartEventConfig config)
  {
    Object in = getProcessData();
    String exception = getExpiryException();
    BpmError error = getError(exception);
    return evaluateVariables(in, exception, error);
  }

  private String getExpiryException()
  {
    // The expiry check comes first, so a task that is both an expiry task and has a timed-out
    // event gets "Task has expired". This matches the error code chosen in getError.
    if (task.isExpiryTask())
    {
      return "Task has expired";
    }
    if (task.getTimeoutedCreatorIntermediateEvent() != null)
    {
      return "Intermediate event has timed out";
    }
    throw new IllegalArgumentException("Not allowed to call an exception event start directly");
  }

  private BpmError getError(String exception)
  {
    // The error's process element is the element of the task's start switch event, looked up
    // through the engine's model service by its PID.
    ITaskElement taskElement = task.getStartSwitchEvent().getTaskElement();
    IProcessElement element = getElement(taskElement.getProcessElementId());

    // Defaults to the task expiry code. A timed-out intermediate event of a task that is no
    // expiry task switches it to the intermediate event code.
    ErrorCode errorCode = ErrorCode.IVY_EXPIRY_TASK;
    if (!task.isExpiryTask() && task.getTimeoutedCreatorIntermediateEvent() != null)
    {
      errorCode = ErrorCode.IVY_EXPIRY_INTERMEDIATE_EVENT;
    }
    
    return BpmSystemErrorBuilder.create()
            .withErrorCode(errorCode.getRawCode())
            .withMessage(exception)
            .withProcessElement(element)
            .build();
  }

  private IProcessElement getElement(String id)
  {
    return bpmEngine.getModelService().getProcessElement(PID.of(id));
  }

  private Object getProcessData()
  {
    IProcessData processData = task.getInternalProcessData();
    return processData.getValue(IvyScriptProcessVariables.IN.getVariableName());
  }

  private ICallStack getCallStack()
  {
    IProcessData processData = task.getInternalProcessData();
    return processData.getCallStack();
  }

  private Object executeParameterMapping(Object processData, String exception, BpmError error,
          IvyScriptCode parameterMapping)
  {
    // The message string and the BpmError are bound to separate EXCEPTION and ERROR variables next
    // to in, so the script can use either form.
    return parameterMappingExecutor.forScript(parameterMapping) //
            .withValueForInVariable(processData) //
            .withValueForVariable(exception, IvyScriptProcessVariables.EXCEPTION) //
            .withValueForVariable(error, IvyScriptProcessVariables.ERROR) //
            .execute() //
            .getValueOfOutVariable();
  }

  private List<Variable> evaluateVariables(Object processData, String exception, BpmError error)
  {
    // Binds the same three variables as executeParameterMapping, but returns the evaluated
    // variables instead of executing a script and reading out.
    return ((BpmIvyScriptExecutor) parameterMappingExecutor.withValueForInVariable(processData) //
      .withValueForVariable(exception, IvyScriptProcessVariables.EXCEPTION) //
      .withValueForVariable(error, IvyScriptProcessVariables.ERROR)) //
      .evaluateVariables();
  }
}
