/*
 * Runs one request on the thread that constructs the processor, as a loop over an execution queue.
 * An initial step is pushed; then each popped step is executed between a pre event and a post
 * event, and the steps derived from its result are pushed back, until the queue is empty. The
 * request thread object is told of start, finish and failure, and failures are reported to it
 * before they are rethrown. abort, called from another thread, sets a volatile flag and interrupts
 * the running thread, which checkAborted turns into a RequestAbortedException before the next
 * step. Root requests end by running the highest-priority request-end executor.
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

/**
 * Executes a process request by processing the queued execution steps one after
 * another until no more work is left.
 */
public class RequestProcessor
{
  private final static Logger LOGGER = Logger.getPackageLogger(RequestProcessor.class);
  
  private ProcessEntryPath entryPath;
  private final ExecutionModel model;
  private final ExecutionQueue queue = DiCore.getGlobalInjector().getInstance(ExecutionQueue.class);
  private final IEventPublisherInternal eventPublisher;
  private final RequestThread requestThread;
  /**
   * Token of the latest step's result. The call constructor sets it, and it is replaced after each
   * executed step, so handleCallRequest returns the token of the last result.
   */
  private ProcessToken currentToken;
  private ProcessElementInput callStartInput;
  private final ExecutionContext executionContext;
  
  /**
   * Captured in the constructor, and abort interrupts this thread, so the processor has to be
   * created on the thread that later runs the request.
   */
  private final Thread javaRequestThread;
  /**
   * Volatile because abort writes it from a different thread than the one polling it in
   * checkAborted.
   */
  private volatile boolean isAborted;  
  private boolean isRootProcessRequest;

  /**
   * Creates the request processor for a request started at the given entry path.
   * 
   * @param model must not be null
   * @param entryPath must not be null
   */
  public RequestProcessor(IEventPublisherInternal eventPublisher, ICallService callService, ExecutionModel model,
          ProcessEntryPath entryPath, boolean isRootProcessRequest)
  {
    this(eventPublisher, callService, model);
    this.isRootProcessRequest = isRootProcessRequest;
    API.checkParameterNotNull(entryPath, "entryPath");
    this.entryPath = entryPath;
  }
  
  /**
   * Creates the request processor for a call starting at the given {@code callStartInput}.
   * 
   * @param model must not be null
   * @param callStartInput must not be null
   * @param processToken must not be null
   */
  public RequestProcessor(IEventPublisherInternal eventPublisher, ICallService callService, ExecutionModel model,
          ProcessElementInput callStartInput, ProcessToken processToken, boolean isTestCall)
  {
    this(eventPublisher, callService, model);
    API.checkParameterNotNull(processToken, "processToken");
    API.checkParameterNotNull(callStartInput, "callStartInput");
    this.currentToken = processToken;
    this.callStartInput = callStartInput;
    this.isRootProcessRequest = isTestCall; 
  }
  
  private RequestProcessor(IEventPublisherInternal eventPublisher, ICallService callService, ExecutionModel model)
  {
    API.checkParameterNotNull(eventPublisher, "eventPublisher");
    API.checkNotNull(model, "Check your error log for process elements which are not yet supported by the new BPM engine. Parameter model");
    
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

  /**
   * Needs the entry-path constructor, because entryPath is only set there.
   */
  public void handleRequest() throws BpmError
  {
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
      // The BpmError is taken from the cause chain so the request thread can report it, while the
      // original exception is rethrown unchanged.
      BpmError error = ExceptionUtil.getCause(ex, BpmError.class);
      requestThread.processFailed(error);
      throw ex;
    }
    catch (Throwable ex)
    {
      // Any other throwable is wrapped as the cause of a system BpmError, and that new error is
      // what gets reported and thrown.
      BpmError error = BpmSystemErrorBuilder.create().withCause(ex).build();
      requestThread.processFailed(error);
      throw error;
    }
  }

  
  public void abort()
  {
    isAborted = true;
    
    // The interrupt wakes the thread if it is waiting and leaves a flag that checkAborted reads.
    javaRequestThread.interrupt();
  }
  
  private void processRequest(ExecutionStep initialStep)
  {
    queue.push(initialStep);
    while (queue.hasWork())
    {
      // Checked before each step, so an abort takes effect between steps, and only within a step
      // if that step itself reacts to the interrupt.
      checkAborted();
      
      ExecutionStep executionStep = queue.pop();
      
      setCurrentProcessElement(executionStep);      
      
      sendPreExecutionEvent(executionStep);
      
      ExecutionResult result = handleExecution(executionStep);

      sendPostExecutionEvent(executionStep, result);

      // Follow-up steps are pushed after the post event, so listeners see a result before any step
      // derived from it runs.
      pushNextExecutionSteps(result);                
    }
  }

  private ExecutionResult handleExecution(ExecutionStep executionStep)
  {
    try
    {
      return executionStep.execute(executionContext);
    }
    catch (Exception ex)
    {
      // Only Exception is caught. An Error skips the failed event and goes straight to
      // handleRequest.
      sendFailedExecutionEvent(executionStep, ex);
      throw ex;
    }
  }

  private void checkAborted()
  {
    boolean interrupted = false;
    // Thread.interrupted also clears the flag, so this check consumes the interrupt.
    if (Thread.interrupted())
    {
      interrupted = true;
    }
    if (isAborted || interrupted) 
    {
      // An abort seen only through isAborted means some code swallowed the interrupt. The request
      // is aborted anyway.
      if (!interrupted)
      {
        LOGGER.error("Interrupted flag of request thread not set but request is aborted. This is caused by a code that does not propagate a InterruptedException. E.g. catch and ignore it.");
      }
      // Running background tasks are stopped before the exception leaves the loop.
      queue.getBackgroundTaskExecutor().abortRunningTasks();
      throw new RequestAbortedException();
    }
  }

  private void pushNextExecutionSteps(ExecutionResult result)
  {
    // When a result carries several tokens, only the first one becomes the current token.
    currentToken = result.getFirstToken();
    
    ExecutionStepCreator stepCreator = new ExecutionStepCreator(result);
    List<ExecutionStep> nextProcessExecutionSteps = stepCreator.createSteps();
    
    queue.pushAll(nextProcessExecutionSteps);
  }
  
  private void executeRequestEndExecutor()
  {
    RequestEndProcessor requestEndProcessor = getRequestEndProcessor();
    IRequestEndExecutor highestPriorityExecutor = requestEndProcessor.getHighestPriorityExecutor();

    // With no executor registered, nothing is cleared or run.
    if (highestPriorityExecutor == null)
    {
      return;
    }
    
    // Clearing first drops the registered executors even if execute throws.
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
    // Steps without a process element leave the previously set element in place.
    if (processElement!=null)
    {
      requestThread.setCurrentProcessElement(processElement);
    }    
  }

  private void sendPreExecutionEvent(ExecutionStep executionStep)
  {
    // Events are only produced when someone listens, so their cost is skipped otherwise.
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
  
  public ExecutionModel getExecutionModel()
  {
    return model;
  }    
}
