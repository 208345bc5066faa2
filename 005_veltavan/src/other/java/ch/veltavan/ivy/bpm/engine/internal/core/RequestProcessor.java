/*
 * Runs one engine request by draining an ExecutionQueue. The initial step, either a process entry
 * point or a call start input with a given token, is pushed first. After that, each popped step is
 * executed and the steps that ExecutionStepCreator derives from its result are pushed back, until
 * the queue has no work. Around each step the processor updates the request thread's current
 * element and publishes pre, post and failure events, but only when the publisher has receivers.
 * abort sets a flag and interrupts the creating thread; the loop checks for this before each step.
 * Failures are reported to the RequestThread and rethrown, and root requests end by running the
 * highest-priority request-end executor.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.engine.internal.debug.RequestThread;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessEntryPoint;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.engine.restricted.RequestEndProcessor;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorHandler;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.error.RequestAbortedException;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IRequestEndExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.log.Logger;
import ch.veltavan.util.ExceptionUtil;

import java.util.List;

public class RequestProcessor
{
  private static final Logger LOGGER = Logger.getPackageLogger(RequestProcessor.class);

  private ProcessEntryPath entryPath;
  private final ExecutionModel model;
  /**
   * Comes from the global injector; its background task executor goes into the ExecutionContext
   * built in the private constructor.
   */
  private final ExecutionQueue queue = DiCore.getGlobalInjector().getInstance(ExecutionQueue.class);
  private final IEventPublisherInternal eventPublisher;
  private final RequestThread requestThread;

  /**
   * Starts as the given token for call requests, then takes the first token of each step's result;
   * handleCallRequest returns its final value.
   */
  private ProcessToken currentToken;
  private ProcessElementInput callStartInput;
  private final ExecutionContext executionContext;
  /**
   * The thread that constructed this processor; abort interrupts this thread, not the one calling
   * abort.
   */
  private final Thread javaRequestThread;
  /**
   * volatile so that a flag set by abort on another thread is visible to checkAborted in the loop.
   */
  private volatile boolean isAborted;
  private boolean isRootProcessRequest;

  public RequestProcessor(IEventPublisherInternal eventPublisher, ICallService callService, ExecutionModel model,
          ProcessEntryPath entryPath, boolean isRootProcessRequest)
  {
    this(eventPublisher, callService, model);
    this.isRootProcessRequest = isRootProcessRequest;
    API.checkParameterNotNull(entryPath, "entryPath");

    this.entryPath = entryPath;
  }

  public RequestProcessor(IEventPublisherInternal eventPublisher, ICallService callService, ExecutionModel model,
          ProcessElementInput callStartInput, ProcessToken processToken, boolean isTestCall)
  {
    this(eventPublisher, callService, model);
    API.checkParameterNotNull(processToken, "processToken");
    API.checkParameterNotNull(callStartInput, "callStartInput");

    this.currentToken = processToken;
    this.callStartInput = callStartInput;
    // For call requests, this flag decides whether the request-end executor runs after the call.
    this.isRootProcessRequest = isTestCall;
  }

  private RequestProcessor(IEventPublisherInternal eventPublisher, ICallService callService, ExecutionModel model)
  {
    API.checkParameterNotNull(eventPublisher, "eventPublisher");
    API.checkNotNull(model,
            "Check your error log for process elements which are not yet supported by the new BPM engine. Parameter model");
    this.eventPublisher = eventPublisher;
    this.executionContext = new ExecutionContext(callService, queue.getBackgroundTaskExecutor());
    this.model = model;
    this.javaRequestThread = Thread.currentThread();
    this.requestThread = createRequestThread();
  }

  private RequestThread createRequestThread()
  {
    return DiCore.getGlobalInjector().getInstance(RequestThread.class);
  }

  public void handleRequest() throws BpmError
  {
    // If handleRequest throws, the request-end executor is skipped, because it runs only after
    // normal completion.
    ProcessEntryPoint entryPoint = model.getProcessEntryPoint(entryPath);
    handleRequest(new ProcessEntryExecution(entryPoint));
    if (isRootProcessRequest)
    {
      executeRequestEndExecutor();
    }
  }

  public ProcessToken handleCallRequest()
  {
    handleRequest(new ProcessElementExecution(callStartInput, null, currentToken));
    if (isRootProcessRequest)
    {
      executeRequestEndExecutor();
    }
    // May be null when the last executed step's result had no first token.
    return currentToken;
  }

  private void handleRequest(ExecutionStep initialStep) throws BpmError
  {
    try
    {
      requestThread.processStarted(eventPublisher, this);
      processRequest(initialStep);
      requestThread.processFinished();
    }
    catch (BpmErrorHandler.UnhandledException | BpmError ex)
    {
      // The BpmError is found among the exception's causes to report to the request thread, but
      // the original exception is rethrown unchanged.
      BpmError error = ExceptionUtil.getCause(ex, BpmError.class);
      requestThread.processFailed(error);
      throw ex;
    }
    catch (Throwable th) // NOSONAR
    {
      // Any other throwable is wrapped in a system BpmError with the throwable as its cause.
      BpmError ex = BpmSystemErrorBuilder.create().withCause(th).build();
      requestThread.processFailed(ex);
      throw ex;
    }
  }

  /**
   * aborts this request
   */
  public void abort()
  {
    isAborted = true;
    // The interrupt also wakes the thread from interruptible waits, so the abort is noticed at the
    // next check.
    javaRequestThread.interrupt();
  }

  private void processRequest(ExecutionStep initialStep)
  {
    queue.push(initialStep);
    while (queue.hasWork())
    {
      // Abort is checked only between steps; the flag by itself does not stop a step that is
      // already running.
      checkAborted();
      ExecutionStep executionStep = queue.pop();
      setCurrentProcessElement(executionStep);
      sendPreExecutionEvent(executionStep);
      ExecutionResult result = handleExecution(executionStep);
      sendPostExecutionEvent(executionStep, result);
      pushNextExecutionSteps(result);
    }
  }

  private ExecutionResult handleExecution(ExecutionStep executionStep)
  {
    try
    {
      return executionStep.execute(executionContext);
    }
    catch (Exception ex) // NOSONAR We catch and rethrow an exception
    {
      sendFailedExecutionEvent(executionStep, ex);
      throw ex;
    }
  }

  private void checkAborted()
  {
    boolean interrupted = false;
    // Thread.interrupted clears the interrupt flag while reading it.
    if(Thread.interrupted())
    {
      interrupted = true;
    }
    if(!interrupted && !isAborted)
    {
      return;
    }
    // The abort flag without an interrupt means some code swallowed the interrupt; the request is
    // still aborted, but the case is logged.
    if (!interrupted)
    {
      LOGGER.error("Interrupted flag of request thread not set but request is aborted. This is caused by a code that does not propagate a InterruptedException. E.g. catch and ignore it.");
    }
    // Running background tasks are aborted before the exception leaves the loop.
    queue.getBackgroundTaskExecutor().abortRunningTasks();
    throw new RequestAbortedException();
  }

  private void pushNextExecutionSteps(ExecutionResult result)
  {
    // Updated before the next steps are created, so currentToken always reflects the step just
    // executed.
    currentToken = result.getFirstToken();
    List<ExecutionStep> nextProcessExecutionSteps = new ExecutionStepCreator(result).createSteps();
    queue.pushAll(nextProcessExecutionSteps);
  }

  private void executeRequestEndExecutor()
  {
    RequestEndProcessor requestEndProcessor = getRequestEndProcessor();
    // Only the highest-priority executor runs. clear happens before execute, so the registrations
    // are dropped even if the executor throws.
    IRequestEndExecutor highestPriorityExecutor = requestEndProcessor.getHighestPriorityExecutor();
    if (highestPriorityExecutor == null)
    {
      return;
    }
    requestEndProcessor.clear();
    highestPriorityExecutor.execute();
  }

  public RequestThread getRequestThread()
  {
    return requestThread;
  }

  private void setCurrentProcessElement(ExecutionStep executionStep)
  {
        ProcessElement processElement = executionStep.getProcessElement();
        // A step without a process element leaves the previous element marked as current.
        if (processElement != null)
        {
          requestThread.setCurrentProcessElement(processElement);
        }
  }

  private void sendPreExecutionEvent(ExecutionStep executionStep)
  {
    // Events are built only when someone listens, which avoids the cost otherwise.
    if (eventPublisher.hasReceivers())
    {
      executionStep.sendPreExecutionEvent(eventPublisher, requestThread);
    }
  }
  
  private void sendPostExecutionEvent(ExecutionStep executionStep, ExecutionResult result)
  {
    if (eventPublisher.hasReceivers())
    {
      executionStep.sendPostExecutionEvent(eventPublisher, result, requestThread);
    }
  }

  private void sendFailedExecutionEvent(ExecutionStep executionStep, Exception ex)
  {
    if (eventPublisher.hasReceivers())
    {
      executionStep.sendFailedExecutionEvent(eventPublisher, requestThread, ex);
    }
  }

  private RequestEndProcessor getRequestEndProcessor()
  {
    return DiCore.getGlobalInjector().getInstance(RequestEndProcessor.class);
  }
  
  /**
   * Returns the execution model this #RequestProcessor is using
   */
  public ExecutionModel getExecutionModel()
  {
    return model;
  }
}
