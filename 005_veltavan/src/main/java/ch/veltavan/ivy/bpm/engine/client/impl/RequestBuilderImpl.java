/*
 * Builds one process start request by filling a shared BpmRequest and then runs it. The selector
 * supplies the initial request. onProject, withParam and the HTTP and session sub-builders all
 * change that same request object and lead back to this builder. The execute methods hand the
 * finished request and the context to a new BpmExecutorFactory. They differ in whether a BPM error
 * is ignored, and the asynchronous one runs on another thread.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.ivy.bpm.engine.client.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.client.HttpRequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.RequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.SessionChooser;
import ch.veltavan.ivy.bpm.engine.client.internal.BpmExecutorFactory;
import ch.veltavan.ivy.bpm.engine.client.internal.BpmRequest;
import ch.veltavan.ivy.bpm.engine.client.start.impl.By;
import ch.veltavan.ivy.security.exec.Sudo;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class RequestBuilderImpl implements RequestBuilder
{

  private final BpmRequest request;
  private final ExecContext context;

  private RequestBuilderImpl(ExecContext context, BpmRequest request)
  {
    this.context = context;
    this.request = request;
  }
  
  public RequestBuilderImpl(ExecContext context, By selector)
  {
    this(context, selector.initRequest());
  }

  @Override
  public RequestBuilderImpl onProject(String project)
  {
    request.processModelName = project;
    return this;
  }

  @Override
  public HttpRequestBuilder http()
  {
    return new HttpRequestBuilderImpl(this);
  }

  @Override
  public RequestBuilderImpl withParam(String name, String value)
  {
    // A repeated name overwrites the earlier value, as with any Map.put.
    request.params.put(name, value);
    return this;
  }

  @Override
  public SessionChooser as()
  {
    return new SessionChooserImpl(this);
  }

  @Override
  public ExecutionResult execute()
  {
    return executeRequest(false);
  }

  @Override
  public ExecutionResult executeAndIgnoreBpmError()
  {
    return executeRequest(true);
  }

  @Override
  public Future<ExecutionResult> executeAsynchronous()
  {
    // supplyAsync without an executor runs on the common ForkJoinPool. A failure of the run
    // surfaces from Future.get as an ExecutionException.
    return CompletableFuture.supplyAsync(this::executeAsSystem);
  }

  private ExecutionResult executeAsSystem()
  {
    // The asynchronous run goes through Sudo.get around the plain execute, so it behaves as
    // execute with no ignored BPM error.
    return Sudo.get(this::execute);
  }

  private ExecutionResult executeRequest(boolean ignoreBpmError)
  {
    // A new factory is created for every run, so running the same builder twice runs the same
    // request object twice.
    Callable<ExecutionResultImpl> executable = new BpmExecutorFactory(this.context).toExecutable(this.request,
            ignoreBpmError);
    return BpmExecutorFactory.execute(executable);
  }

  public BpmRequest request()
  {
    return request;
  }

  public ExecContext context()
  {
    return context;
  }
}
