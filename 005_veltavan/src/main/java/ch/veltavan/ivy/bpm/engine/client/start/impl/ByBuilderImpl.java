/*
 * Turns the caller's choice of what to start (a request path, a process, a start element, a task
 * or a page) into a request builder bound to the shared ExecContext. The process overloads all
 * lead to the string path version, which wraps the path in a ByPath selector. Task variants wrap
 * the task in ByTask with RESUME or OFFLINE mode, and the page variant uses ByWebPage. Sub-process
 * calls skip the selectors and go straight to a SubRequestBuilderImpl. Every public entry checks
 * its arguments for null before delegating.
 */
package ch.veltavan.ivy.bpm.engine.client.start.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.client.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.client.RequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.bpm.engine.client.element.BpmProcess;
import ch.veltavan.ivy.bpm.engine.client.ExecContext;
import ch.veltavan.ivy.bpm.engine.client.impl.RequestBuilderImpl;
import ch.veltavan.ivy.bpm.engine.client.internal.element.AbstractBpmElement;
import ch.veltavan.ivy.bpm.engine.client.start.ByBuilder;
import ch.veltavan.ivy.bpm.engine.client.sub.SubRequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.sub.impl.SubRequestBuilderImpl;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ProcessEntryPath;
import ch.veltavan.ivy.workflow.ITask;

import java.util.List;
import java.util.Optional;

public class ByBuilderImpl implements ByBuilder {

  private final ExecContext context;

  public ByBuilderImpl(ExecContext context) {
    this.context = context;
  }

  @Override
  public RequestBuilder process(String requestPath) {
    API.checkParameterNotNull(requestPath, "requestPath");
    return by(new ByPath(requestPath));
  }

  @Override
  public RequestBuilder process(BpmProcess process) {
    API.checkParameterNotNull(process, "process");
    // Resolves the process's start element and continues through the element overload, so this
    // call also ends in a path-based request.
    return process(process.element().type().start());
  }

  @Override
  public RequestBuilder process(BpmElement start) {
    API.checkParameterNotNull(start, "start");
    // Both casts require the element to come from the engine's own element classes; any other
    // BpmElement fails with ClassCastException.
    IProcessElement processElement = ((AbstractBpmElement) start).toProcessElement();
    List<ProcessEntryPath> entryPaths = ((ProcessElement) processElement).getProcessEntryPaths();
    // An element without entry paths is not a start element, so the call fails with AssertionError
    // instead of building a request.
    if (entryPaths.isEmpty()) {
      throw new AssertionError("The given process element " + start + " is not a start element");
    }
    // When several entry paths exist, only the qualified path of the first one is used.
    return process(entryPaths.get(0).getQualified());
  }

  @Override
  public SubRequestBuilder subProcess(BpmProcess callableSubProcess) {
    API.checkParameterNotNull(callableSubProcess, "callableSubProcess");
    // Uses the process's sub-start element, so the call targets that callable directly.
    return subProcess(callableSubProcess.element().type().subStart());
  }

  @Override
  public SubRequestBuilder subProcess(BpmElement subStart) {
    API.checkParameterNotNull(subStart, "subStart");
    // No selector is used here; the sub builder creates its own sub-process request from the
    // element.
    return new SubRequestBuilderImpl(context, subStart);
  }

  @Override
  public RequestBuilder task(ITask task) {
    API.checkParameterNotNull(task, "task");
    return by(new ByTask(task, ByTask.Mode.RESUME));
  }

  @Override
  public RequestBuilder task(Optional<ITask> task) {
    API.checkParameterNotNull(task, "task");
    // An empty Optional is rejected with IllegalArgumentException; a present task is unwrapped and
    // resumed exactly like task(ITask).
    if (task.isEmpty()) {
      throw new IllegalArgumentException("The given task was empty.");
    }
    return task(task.get());
  }

  @Override
  public RequestBuilder anyActiveTask(ExecutionResult previousResult) {
    API.checkParameterNotNull(previousResult, "previousResult");
    // Resumes the previous result's active task and switches the builder to that result's session.
    return task(previousResult.workflow().anyActiveTask())
            .as().session(previousResult.workflow().session());
  }

  @Override
  public RequestBuilder offlineTask(ITask task) {
    API.checkParameterNotNull(task, "task");
    // OFFLINE mode builds the request from the task's path without setting the resume flag.
    return by(new ByTask(task, ByTask.Mode.OFFLINE));
  }

  @Override
  @Deprecated(since = "10.0", forRemoval = true)
  public RequestBuilder webPage(ITask task, String pageRequest) {
    API.checkParameterNotNull(task, "task");
    API.checkParameterNotNull(pageRequest, "pageRequest");
    return by(new ByWebPage(task, pageRequest));
  }

  /**
   * Each call wraps the selector in a new RequestBuilderImpl bound to the shared context.
   */
  private RequestBuilder by(By selector) {
    return new RequestBuilderImpl(context, selector);
  }

}
