package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.internal.core.CallStack;
import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionContext;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.restricted.model.OutputName;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * Immutable input for resuming a process: the process data, an optional call stack and the output
 * to continue on.
 */
public class ResumeData
{
  private final Object processData;
  private final ICallStack callStack;
  private final OutputName outputName;
  
  public ResumeData(Object processData)
  {
    this(processData, null);
  }

  public ResumeData(Object processData, ICallStack callStack)
  {
    // Without an explicit output, the resumed process continues on the default flow.
    this(processData, callStack, OutputName.FLOW_DEFAULT);
  }
  
  public ResumeData(Object processData, ICallStack callStack, OutputName outputName)
  {
    // Process data and output name are required; the call stack may be null.
    API.checkNotNull(processData, "processData");
    API.checkNotNull(outputName, "outputName");
    this.processData = processData;
    this.callStack = callStack;
    this.outputName = outputName;
  }

  /**
   * @return the processData
   */
  public Object getProcessData()
  {
    return this.processData;
  }
  
  public ICallStack getCallStack()
  {
    return this.callStack;
  }

  public OutputName getOutputName()
  {
    return this.outputName;
  }
  
  /**
   * @param executionContext current process execution context
   * @return {@link ProcessToken} containing a {@link CallStack} with the data from this {@link ResumeData} and the data for the provided {@link ExecutionContext}.
   * And a process data
   */
  public ProcessToken getProcessTokenFor(ExecutionContext executionContext)
  {
    ProcessToken processToken = new ProcessToken();
    // Converts the workflow call stack into the engine's own form through the call service of the
    // given context.
    CallStack engineCallStack = executionContext.getCallService().toEngineCallStack(getCallStack());
    processToken.setCallStack(engineCallStack);
    processToken.setProcessData(this.getProcessData());
    return processToken;
  }

  /**
   * Exception carrying the {@link ResumeData} and the {@link BpmError}
   * to abort the process with.
   */
  public static class ResumeError extends RuntimeException
  {
    /**
     * Exposed as public fields; the message of this exception is not set.
     */
    public final ResumeData resumeData;
    public final BpmError cause;

    public ResumeError(ResumeData resumeData, BpmError cause)
    {
      this.resumeData = resumeData;
      this.cause = cause;
    }
  }
}
