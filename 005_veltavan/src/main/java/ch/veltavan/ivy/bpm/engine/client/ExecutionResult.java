package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.client.sub.SubProcessCallResult;
import ch.veltavan.ivy.bpm.error.BpmError;

/**
 * The outcome of a process execution in a test: the error it ended with, the data and history of
 * its elements, the workflow it changed and the HTTP response.
 */
@PublicAPI
public interface ExecutionResult {
  /**
   * @return the error the execution ended with, or null if it ended without error
   */
  @PublicAPI
  BpmError bpmError();

  /**
   * @return the elements the execution passed
   */
  @PublicAPI
  History history();

  /**
   * @return the process data on the elements the execution passed
   */
  @PublicAPI
  ProcessData data();

  /**
   * @return the result of a called sub process, or null if the execution returned none
   */
  @PublicAPI
  SubProcessCallResult subResult();

  /**
   * @return the tasks and cases of the execution
   */
  @PublicAPI
  Workflow workflow();

  /**
   * @return the HTTP response of the execution
   */
  @PublicAPI
  HttpResponse http();
}
