/*
 * Connects a dialog call activity to a pluggable executor. `execute` builds a context from the
 * element config, the token's process data, the workflow call stack and the input. It asks the
 * executor to open the dialog and maps the outcome to an engine result. When the dialog finishes,
 * the engine calls `entry`, which has the executor end the dialog and continues at the default
 * flow output with a token rebuilt from the resume data. `evaluateVariables` gives the debugger
 * call-side or end-side variables, depending on which argument is set.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.debug.IProcessElementVariableEvaluator;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorHandler;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IDialogCallActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ResumeData;
import ch.veltavan.ivy.bpm.error.BpmError;

import java.util.Collections;
import java.util.List;

class DialogCallActivityExecutorAdapter<C, //
    E extends IDialogCallActivityExecutor<C>>
    extends ProcessElementExecutorAdapter<C, E>
    implements IProcessElementVariableEvaluator
{

  DialogCallActivityExecutorAdapter(IBpmnElementMetaInfo<C, E> info)
  {
    super(info);
  }

  @Override
  public ExecutionResult execute(ProcessElementInput input, ProcessToken processToken,
          ExecutionContext executionContext) throws BpmError
  {
    // The call service converts the token's engine call stack into the workflow call stack that
    // the executor receives in its context.
    var workFlowCallStack = executionContext.getCallService().toWorkflowCallStack(
            processToken.getCallStack());

    var context = new IDialogCallActivityExecutor.DialogCallActivityContext<C>(//
            info.getConfig(), //
            processToken.getProcessData(), //
            workFlowCallStack,
            BpmnExecutionContext.of(input));
    var result = getBpmnExecutor().callDialog(context);

    ExecutionResult executionResult;
    // OPEN returns an empty result, so the token stops until the dialog ends through `entry`. SKIP
    // continues at the default flow output with the token unchanged. MOCK runs the end-dialog path
    // at once, as if the dialog had already closed. OFFLINE and any other value throw
    // `IllegalStateException`.
    switch (result)
    {
      case OPEN:
        executionResult = ExecutionResult.empty();
        break;
      case OFFLINE:
        throw new IllegalStateException("Dialog Call element does not support offline dialogs");
      case SKIP:
        executionResult = ExecutionResult.proceedAtDefaultFlowOutput(input.getProcessElement(), processToken);
        break;
      case MOCK:
        // MOCK always ends through the element's first entry path. The element must declare at
        // least one, otherwise `get(0)` throws `IndexOutOfBoundsException`.
        executionResult = entry(input.getProcessElement(), input.getProcessElement().getProcessEntryPaths().get(0),
                executionContext);
        break;
      default:
        throw new IllegalStateException("Unknown DialogCallResult " + result);
    }

    return executionResult;
  }

  @Override
  public ExecutionResult entry(ProcessElement processElement, ProcessEntryPath entryPath,
          ExecutionContext executionContext)
          throws BpmError
  {
    return endDialog(processElement, entryPath, executionContext);
  }

  @Override
  public List<Variable> evaluateVariables(ProcessEntryPath entryPath, ProcessElementInput processElementInput,
          ProcessToken processToken)
  {
    // A non-null input means the call side, so variables come from the config and the current
    // process data. If both arguments are set, the input wins. If both are null, the list is
    // empty.
    if (processElementInput != null)
    {
      return getBpmnExecutor().evaluateCallDialogVariables(info.getConfig(), processToken.getProcessData());
    }

    if (entryPath != null)
    {
      return getBpmnExecutor().evaluateEndDialogVariables(entryPath.getEntryName(), info.getConfig());
    }

    return Collections.emptyList();
  }

  /**
   * Asks the executor to end the dialog named by the entry path. A `ResumeError` goes to a
   * `BpmErrorHandler` that runs on a token rebuilt from the error's resume data and receives the
   * error's cause. On success, the resume data becomes the token that continues at the default
   * flow output.
   */
  private ExecutionResult endDialog(ProcessElement processElement, ProcessEntryPath entryPath,
          ExecutionContext executionContext)
  {
    ResumeData resumeData = null;
    try
    {
      resumeData = getBpmnExecutor().endDialog(entryPath.getEntryName(), info.getConfig(),
              BpmnExecutionContext.of(processElement));
    }
    catch (ResumeData.ResumeError error)
    {
      return new BpmErrorHandler(processElement, error.resumeData.getProcessTokenFor(executionContext))
              .handleException(error.cause);
    }

    // Null resume data gives nothing to continue with, so an empty result stops the flow at this
    // element.
    if (resumeData == null)
    {
      return ExecutionResult.empty();
    }

    var processToken = resumeData.getProcessTokenFor(executionContext);
    return ExecutionResult.proceedAtDefaultFlowOutput(processElement, processToken);
  }

}
