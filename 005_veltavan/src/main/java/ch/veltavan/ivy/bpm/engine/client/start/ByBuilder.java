package ch.veltavan.ivy.bpm.engine.client.start;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.client.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.client.RequestBuilder;
import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.bpm.engine.client.element.BpmProcess;
import ch.veltavan.ivy.bpm.engine.client.sub.SubRequestBuilder;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Optional;

/**
 * Entry point for starting an execution. Each method chooses what to start (a process, a
 * sub-process or a task) and returns a builder for the remaining request settings.
 */
@PublicAPI
public interface ByBuilder {

  /**
   * Creates a builder to execute the specified Ivy business process.
   *
   * @param qualifiedRequestPath the request path of the process start element
   * @return a execution request builder
   */
  @PublicAPI
  RequestBuilder process(String qualifiedRequestPath);

  /**
   * Starts the process through its start element, so the same entry-path rule as
   * process(BpmElement) applies.
   */
  @PublicAPI
  RequestBuilder process(BpmProcess process);

  /**
   * Starts the element through its first entry path. An element without any entry path is
   * rejected.
   */
  @PublicAPI
  RequestBuilder process(BpmElement start);

  /**
   *
   * Start a sub-process with the exact given callable.
   *
   * @param callableSubProcess
   * @return a new sub-process caller
   */
  @PublicAPI
  SubRequestBuilder subProcess(BpmProcess callableSubProcess);

  /**
   *
   * Start a sub-process with the exact given callable.
   *
   * @param subStart
   * @return a new sub-process caller
   */
  @PublicAPI
  SubRequestBuilder subProcess(BpmElement subStart);

  /**
   * Creates a builder to resume the specified Ivy task.
   *
   * @param task the task that should be resumed; its request is built from
   *             {@link ITask#getRequestPath()}
   * @return a execution request builder
   */
  @PublicAPI
  RequestBuilder task(ITask task);

  /**
   * see {@link #task(ITask)} ({@link Optional#get()}); an empty task is rejected
   * with an {@link IllegalArgumentException}.
   */
  @PublicAPI
  RequestBuilder task(Optional<ITask> task);

  /**
   * Resumes any active task of the given previous result, inside the session of
   * that result.
   *
   * @param previousResult the result of a previous execution
   * @return a execution request builder
   */
  @PublicAPI
  RequestBuilder anyActiveTask(ExecutionResult previousResult);

  /**
   * Executes the given task without resuming it.
   *
   * @param task the task whose request path is executed
   * @return a execution request builder
   */
  RequestBuilder offlineTask(ITask task);

  /**
   * Executes the given page request for the given task with http enabled.
   *
   * @param task the task to execute the page for
   * @param pageRequest the request path of the page
   * @return a execution request builder
   */
  @Deprecated(since = "10.0", forRemoval = true)
  RequestBuilder webPage(ITask task, String pageRequest);

}
