/*
 * Turns test BPM requests into Callables that run them through the injected engine. Each returns
 * an ExecutionResultImpl holding the request, response, recorded process data, executed elements
 * and, optionally, a caught BpmError. A base engine call is wrapped in layers: BPM error capture
 * innermost when requested, then data sniffing, then element sniffing, and for HTTP requests a
 * servlet filter chain outermost. Plain requests are created and set as current on the context
 * when toExecutable is called. For sub requests only the root request is made up front; the sub
 * request is created at call time inside the root request's context. execute runs a Callable and
 * rethrows checked failures as a BpmError or a RuntimeException.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.engine.client.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.client.impl.BpmClientHttpResponse;
import ch.veltavan.ivy.bpm.engine.client.impl.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.impl.ExecutionResultImpl;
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

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletResponse;

import java.util.concurrent.Callable;

public class BpmExecutorFactory
{
  /**
   * Resolved once per factory from the global injector and shared by every executor and sniffer
   * this factory builds.
   */
  private final IBpmEngineManager bpmEngine = DiCore.getGlobalInjector().getInstance(IBpmEngineManager.class);
  private final ExecContext execContext;

  public BpmExecutorFactory(ExecContext execContext)
  {
    this.execContext = execContext;
  }

  public Callable<ExecutionResultImpl> toExecutable(BpmRequest request, boolean ignoreBpmErrors)
  {
    return getExecutable(execContext, request, ignoreBpmErrors);
  }

  public Callable<ExecutionResultImpl> toExecutable(SubBpmRequest request, boolean ignoreBpmErrors)
  {
    return getExecutable(execContext, request, ignoreBpmErrors);
  }

  private Callable<ExecutionResultImpl> getExecutable(ExecContext testContext, BpmRequest request, boolean ignoreBpmError)
  {
    var bpmRequest = new BpmRequestFactory(testContext, request).createRequest();
    // The current request is set while building the Callable, before anything has executed.
    testContext.setCurrentRequest(bpmRequest);
    var bpmResponse = createResponse(request.http.enable);
    return getExecutor(new ExecutionResultImpl(bpmRequest, bpmResponse), ignoreBpmError);
  }

  private Callable<ExecutionResultImpl> getExecutable(ExecContext testContext, SubBpmRequest request, boolean ignoreBpmErrors)
  {
    var factory = new SubBpmRequestFactory(testContext, request);
    var rootRequest = factory.createRootRequest();
    // This root response is reused as the response of the sub request's result.
    var rootResponse = createResponse(request.http.enable);
    return getExecutor(testContext, ignoreBpmErrors, factory, rootRequest, rootResponse);
  }

  private Callable<ExecutionResultImpl> getExecutor(ExecContext testContext, boolean ignoreBpmErrors, SubBpmRequestFactory factory, IProcessRequest rootRequest, IResponse rootResponse)
  {
    // Creating the sub request and setting it as current both happen at call time, within the root
    // request's context.
    return () -> new RequestContext(rootRequest).callInContext(() -> {
      var subRequest = factory.createRequest();
      testContext.setCurrentRequest(subRequest);
      var executor = getExecutor(new ExecutionResultImpl(subRequest, rootResponse), ignoreBpmErrors);
      return executor.call();
    });
  }

  private Callable<ExecutionResultImpl> getExecutor(ExecutionResultImpl result, boolean ignoreBpmError)
  {
    Callable<ExecutionResultImpl> executor = () -> {
      // The same result object is returned here and filled in by the outer layers, the sniffers
      // and the error capture.
      bpmEngine.handleRequest(result.getRequest(), result.getResponse());
      return result;
    };
    if (ignoreBpmError)
    {
      executor = createIgnoreBpmErrorExecutor(executor, result);
    }
    executor = createSniffDataExecutor(executor, bpmEngine, result);
    executor = createSniffElementExecutor(executor, bpmEngine, result);
    // HTTP requests additionally run through a filter chain that passes the underlying servlet
    // request and response to doFilter.
    if (result.getRequest() instanceof IHttpRequest)
    {
      executor = createHttpExecutor(executor, result);
    }
    return executor;
  }

  private static Callable<ExecutionResultImpl> createHttpExecutor(Callable<ExecutionResultImpl> executor, ExecutionResultImpl result)
  {
    var httpRequest = (IHttpRequest) result.getRequest();
    var httpResponse = (IHttpResponse) result.getResponse();
    return () -> {
      var filterChain = new ExecutorFilterChain(executor);
      try
      {
        filterChain.doFilter(httpRequest.getHttpServletRequest(), httpResponse.getHttpServletResponse());
      }
      catch (ServletException ex)
      {
        Throwable cause;
        // Rethrows the exception that ExecutorFilterChain wrapped, so callers see the original
        // failure. A ServletException whose cause is not an Exception is rethrown as is.
        if ((cause = ex.getCause()) instanceof Exception)
        {
          var exCause = (Exception) cause;
          throw exCause;
        }
        throw ex;
      }
      return filterChain.getExecutionResult();
    };
  }

  private static Callable<ExecutionResultImpl> createIgnoreBpmErrorExecutor(Callable<ExecutionResultImpl> executor, ExecutionResultImpl result)
  {
    return () -> {
      try
      {
        return executor.call();
      }
      catch (RequestException ex)
      {
        // Only RequestExceptions with a BpmError somewhere in their cause chain are absorbed. The
        // error is stored on the result, and the result, filled only as far as execution got, is
        // returned.
        var bpmError = getBpmError(ex);
        if (bpmError != null)
        {
          result.setBpmError(bpmError);
          return result;
        }
        throw ex;
      }
    };

  }

  private static BpmError getBpmError(RequestException ex)
  {
    var cause = ex.getCause();
    // Walks the cause chain. Returns null when no BpmError is found, including when the exception
    // has no cause.
    while (cause != null && !(cause instanceof BpmError))
    {
      cause = cause.getCause();
    }
    return (BpmError) cause;
  }

  private static Callable<ExecutionResultImpl> createSniffDataExecutor(Callable<ExecutionResultImpl> executor, IBpmEngineManager bpmEngine, ExecutionResultImpl result)
  {
    return () -> {
      // The sniffer is created before the call so it records during execution. The finally block
      // stops it and stores the data even when the call throws.
      var processDataSniffer = new ProcessDataSniffer(bpmEngine);
      try
      {
        return executor.call();
      }
      finally
      {
        processDataSniffer.stopSniffer();
        result.setProcessData(processDataSniffer.getRecordedData());
      }
    };
  }

  private static Callable<ExecutionResultImpl> createSniffElementExecutor(Callable<ExecutionResultImpl> executor, IBpmEngineManager bpmEngine, ExecutionResultImpl result)
  {
    return () -> {
      // As with data sniffing, executed elements are recorded even when the call fails.
      var processElementSniffer = new ProcessElementSniffer(bpmEngine);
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
      // In HTTP mode a simulated servlet response is wrapped in a root HTTP response. Otherwise a
      // plain root response is used.
      HttpServletResponse httpResponse = new BpmClientHttpResponse();
      return ResponseFactory.createRootHttpResponse(httpResponse);
    }
    return ResponseFactory.createRootResponse();
  }

  public static ExecutionResult execute(Callable<ExecutionResultImpl> executable)
  {
    try
    {
      return executable.call();
    }
    catch (RuntimeException ex)
    {
      // BpmError and DefaultMockException are thrown below without being declared, so they are
      // unchecked and would already leave through this branch.
      throw ex;
    }
    catch (Exception ex)
    {
      // For a checked exception, the BpmError in its cause chain is rethrown. If that error was
      // caused by a DefaultMockException, the mock exception is thrown instead. Anything else is
      // wrapped in a RuntimeException.
      var error = ExceptionUtil.getCause(ex, BpmError.class);
      if (error != null)
      {
        if (error.getCause() instanceof DefaultUiMocker.DefaultMockException mockError)
        {
          throw mockError;
        }
        throw error;
      }
      throw new RuntimeException("Failed to execute BPM process requests", ex);
    }
  }
}
