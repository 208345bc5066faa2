/*
 * Adapts a Callable that produces an execution result to the servlet FilterChain contract, so a
 * process run can be started through doFilter and its result read back once the chain has
 * finished.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.bpm.engine.client.impl.ExecutionResultImpl;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import java.io.IOException;
import java.util.concurrent.Callable;

public class ExecutorFilterChain implements FilterChain
{
  private final Callable<ExecutionResultImpl> executor;
  /**
   * Stays null until doFilter completes without throwing. getExecutionResult returns whatever was
   * stored by then.
   */
  private ExecutionResultImpl executionResult;
  public ExecutorFilterChain(Callable<ExecutionResultImpl> executor)
  {
    this.executor = executor;
  }

  public ExecutionResultImpl getExecutionResult()
  {
    return executionResult;
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException
  {
    try
    {
      this.executionResult = executor.call();
    }
    catch (Exception ex)
    {
      // Every exception, checked or unchecked, is wrapped, because doFilter may only throw
      // IOException or ServletException. BpmExecutorFactory unwraps the cause again.
      throw new ServletException(ex);
    }
  }

}
