/*
 * Builds deferred executions of BPM engine requests for one ExecContext. Each toExecutable call
 * turns a request into an engine request plus a root response, and returns a Callable whose layers
 * are nested when it is built but only run when it is called. Sniffers and the servlet filter are
 * created inside the lambdas, so each call records its own process data and executed elements.
 * Plain requests are created and registered on the context as soon as toExecutable runs.
 * Sub-process requests are created lazily, inside the root request's context, when the callable
 * runs.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.engine.client.impl.BpmClientHttpResponse;
import ch.veltavan.ivy.bpm.engine.client.impl.ExecutionResultImpl;
import ch.veltavan.ivy.bpm.engine.client.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.client.restricted.DefaultUiMocker;
import ch.veltavan.ivy.bpm.engine.client.restricted.ProcessDataSniffer;
import ch.veltavan.ivy.bpm.engine.client.restricted.ProcessElementSniffer;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.request.IHttpRequest;
import ch.veltavan.ivy.request.IHttpResponse;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.impl.RequestContext;
import ch.veltavan.util.ExceptionUtil;

import com.google.inject.servlet.GuiceFilter;

import java.util.concurrent.Callable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * Turns a {@link BpmRequest} or a {@link SubBpmRequest} into a concrete
 * process request and wraps its execution in a chain of callables that
 * handle the request, record process data and executed elements and, for
 * HTTP requests, run it through a servlet filter.
 */
public class BpmExecutorFactory
{
  private final IBpmEngineManager bpmEngine;
  private final ExecContext execContext;
    
  public BpmExecutorFactory(ExecContext execContext)
  {
    // The engine manager is looked up once per factory and shared by every executor this factory
    // builds.
    this.bpmEngine = DiCore.getGlobalInjector().getInstance(IBpmEngineManager.class);
    this.execContext = execContext;
  }

  /**
   * Building already has side effects: the engine request is created and registered as the current
   * request on the context before anything is called.
   */
  public Callable<ExecutionResultImpl> toExecutable(BpmRequest request, boolean ignoreBpmErrors)
  {
    return getExecutable(execContext, request, ignoreBpmErrors);
  }
  
  public Callable<ExecutionResultImpl> toExecutable(SubBpmRequest request, boolean ignoreBpmErrors)
  {
    return getExecutable(execContext, request, ignoreBpmErrors);
  }

  /**
   * Converts the given request to a callable chain of executors.
   * 
   * The chain looks like this:
   * 
   * <ol>
   * <li>handle request</li>
   * <li>optionally catch BPM errors</li>
   * <li>sniff process data</li>
   * <li>sniff executed elements</li>
   * <li>for HTTP requests: run through the servlet filter</li>
   * </ol>
   * 
   * @param testContext provides the context of this execution
   * @param request for execution
   * @param ignoreBpmError whether BPM errors are stored in the result instead of thrown
   * @return chained execution which can be called
   */
  private Callable<ExecutionResultImpl> getExecutable(ExecContext testContext, BpmRequest request, boolean ignoreBpmError)
  {
    IProcessRequest bpmRequest = new BpmRequestFactory(testContext, request).createRequest();
    // Registered at build time, not at call time; the sub-request path below registers its request
    // inside the call instead.
    testContext.setCurrentRequest(bpmRequest);

    // The request's http.enable flag picks the response type, so an HTTP request is paired with an
    // HTTP response; the casts in createHttpExecutor rely on that pairing.
    IResponse bpmResponse = createResponse(request.http.enable);
    return getExecutor(new ExecutionResultImpl(bpmRequest, bpmResponse), ignoreBpmError);
  }
  
  private Callable<ExecutionResultImpl> getExecutable(ExecContext testContext, SubBpmRequest request, boolean ignoreBpmErrors)
  {
    SubBpmRequestFactory factory = new SubBpmRequestFactory(testContext, request);
    // Only the root request is created now; the sub request itself is made each time the callable
    // runs.
    IProcessRequest rootRequest = factory.createRootRequest();
        
    IResponse rootResponse = createResponse(request.http.enable);
    return getExecutor(testContext, ignoreBpmErrors, factory, rootRequest, rootResponse);
  }

  private Callable<ExecutionResultImpl> getExecutor(ExecContext testContext, 
          boolean ignoreBpmErrors, SubBpmRequestFactory factory, IProcessRequest rootRequest, IResponse rootResponse)
  {
    return () -> {    
      // The sub request is created and registered inside the root request's context and shares the
      // root response, so the result reads what was written to that response.
      ExecutionResultImpl callInContext = new RequestContext(rootRequest).callInContext(() -> {
        IProcessRequest subRequest = factory.createRequest();
        testContext.setCurrentRequest(subRequest);
        
        Callable<ExecutionResultImpl> executor = getExecutor(new ExecutionResultImpl(subRequest, rootResponse), ignoreBpmErrors);
        return executor.call();
      });
      return callInContext;
    };
  }

  private Callable<ExecutionResultImpl> getExecutor(ExecutionResultImpl result, boolean ignoreBpmError)
  {
    // Innermost step: the engine writes into the response held by result, and every wrapping layer
    // returns this same result object.
    Callable<ExecutionResultImpl> executor = () -> {
      bpmEngine.handleRequest(result.getRequest(), result.getResponse());
      return result;
    };
    // Wrapped before the sniffers, so a caught BpmError still lets the sniffers record data and
    // elements around it.
    if (ignoreBpmError)
    {
      executor = createIgnoreBpmErrorExecutor(executor, result);
    }
    // Each wrapper encloses the previous one. At call time the element sniffer starts first and
    // stops last, the data sniffer runs inside it, and the HTTP filter, if any, runs around both.
    executor = createSniffDataExecutor(executor, bpmEngine, result);
    executor = createSniffElementExecutor(executor, bpmEngine, result);
    // The choice depends on the concrete request type, not on the http flag.
    if (result.getRequest() instanceof IHttpRequest)
    {
      executor = createHttpExecutor(executor, result);
    }
    return executor;
  }

  private static Callable<ExecutionResultImpl> createHttpExecutor(final Callable<ExecutionResultImpl> executor,
          ExecutionResultImpl result)
  {
    IHttpRequest httpRequest = (IHttpRequest) result.getRequest();
    IHttpResponse httpResponse = (IHttpResponse) result.getResponse();
    
    return () -> {
      GuiceFilter filter = new GuiceFilter();
      ExecutorFilterChain filterChain = new ExecutorFilterChain(executor);
      try
      {
        filter.doFilter(httpRequest.getHttpServletRequest(), httpResponse.getHttpServletResponse(), filterChain);
      }
      catch (ServletException ex) // NOSONAR
      {
        // An Exception cause is unwrapped so callers see the error raised inside the chain. A
        // ServletException with no cause, or with an Error cause, is rethrown as is.
        if (ex.getCause() instanceof Exception)
        {
          throw (Exception) ex.getCause();
        }
        throw ex;
      }
      // The executor runs as the filter chain, so its result is read from the chain after doFilter
      // returns.
      return filterChain.getExecutionResult();
    };
  }

  private static Callable<ExecutionResultImpl> createIgnoreBpmErrorExecutor(
          Callable<ExecutionResultImpl> executor, ExecutionResultImpl result)
  {
    return () -> {
      try 
      {
        return executor.call();
      }
      catch(RequestException ex)
      {
        // Only a BpmError found in the cause chain is turned into a result; any other
        // RequestException propagates.
        BpmError bpmError = getBpmError(ex);
        if (bpmError != null)
        {
          result.setBpmError(bpmError);
          return result;
        }
        throw ex;
      }
    };
  }
  
  private static BpmError getBpmError (RequestException ex)
  {
    // The search starts at the cause, not at the exception itself. It returns null when the chain
    // ends without a BpmError, e.g. RequestException, then IOException, then no cause gives null.
    Throwable cause = ex.getCause();
    while(cause != null && !(cause instanceof BpmError))
    {
      cause = cause.getCause();
    }
    return (BpmError)cause;
  }
  
  private static Callable<ExecutionResultImpl> createSniffDataExecutor(
          final Callable<ExecutionResultImpl> executor,
          IBpmEngineManager bpmEngine, ExecutionResultImpl result)
  {
    return () -> {
      ProcessDataSniffer processDataSniffer = new ProcessDataSniffer(bpmEngine);
      try
      {
        return executor.call();
      }
      finally
      {
        // This runs in finally, so data is recorded even when the inner call throws; the sniffer
        // is stopped before its data is read.
        processDataSniffer.stopSniffer();
        result.setProcessData(processDataSniffer.getRecordedData());
      }
    };
  }

  private static Callable<ExecutionResultImpl> createSniffElementExecutor(
          final Callable<ExecutionResultImpl> executor, IBpmEngineManager bpmEngine, ExecutionResultImpl result)
  {
    return () -> {
      ProcessElementSniffer processElementSniffer = new ProcessElementSniffer(bpmEngine);
      try
      {
        return executor.call();
      }
      finally
      {
        processElementSniffer.stopSniffer();
        result.setExecutedElements(processElementSniffer.getExecutedElements());
      }
    };
  }

  private static IResponse createResponse(boolean http)
  {
    if (http)
    {
      HttpServletResponse httpResponse = new BpmClientHttpResponse();
      return ResponseFactory.createRootHttpResponse(httpResponse);
    }
    return ResponseFactory.createRootResponse();
  }

  /**
   * Executes the given {@link Callable callable} request.
   * 
   * @param executable request
   * @return result of the execution
   */
  public static ExecutionResult execute(Callable<ExecutionResultImpl> executable)
  {
    try
    {
      // Runtime exceptions pass through unchanged. For a checked exception, a BpmError cause is
      // rethrown directly, unless that error wraps a DefaultMockException, which is thrown in its
      // place. Both must be unchecked, since execute declares no exceptions. Anything else is
      // wrapped in a RuntimeException.
      return executable.call();
    }
    catch (RuntimeException ex) // NOSONAR
    {
      throw ex;
    }
    catch (Exception ex)
    {
      BpmError error = ExceptionUtil.getCause(ex, BpmError.class);
      if (error != null)
      {
        if (error.getCause() instanceof DefaultUiMocker.DefaultMockException)
        {
          throw (DefaultUiMocker.DefaultMockException)error.getCause();
        }
        throw error;
      }
      throw new RuntimeException("Failed to execute BPM process requests", ex);
    }
  }
}
