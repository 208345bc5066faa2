/*
 * Gathers the executions of one request per process element, creating the holder for an element
 * lazily when its first event arrives. Element events record execution times. Background-operation
 * events record a start moment, a duration computed at pre-finish, and extra time added to the
 * last execution at post-finish. The map is a plain HashMap with no locking of its own.
 */
package ch.veltavan.ivy.bpm.engine.internal.statistic;

import ch.veltavan.ivy.bpm.engine.restricted.event.PostElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostFinishBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PostStartBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreFinishBackgroundOperationEvent;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class RequestExecutionStatistic {
  private final Map<IProcessElement, ProcessElementExecutions> processElements = new HashMap<IProcessElement, ProcessElementExecutions>();

  Collection<ProcessElementExecutions> getProcessElementExecutions() {
    return processElements.values();
  }

  void postElementExecution(PostElementExecutionEvent event) {
    IProcessElement processElement = event.getProcessElement();
    ProcessElementExecutions executions = getProcessElementExecutions(processElement);
    executions.elementExecuted(event.getExecutionTimeNano());
  }

  void postStartBackgroundOperation(PostStartBackgroundOperationEvent event) {
    // Moves back from the event timestamp to when the start operation began; example: timestamp
    // 1000 and execution time 200 give a start of 800.
    long backgroundExecutionStartTime = event.getTimestampNano() - event.getExecutionTimeNano();
    ProcessElementExecutions processElementExecutions = getProcessElementExecutions(event.getProcessElement());
    processElementExecutions.setBackgroundExecutionStartTime(backgroundExecutionStartTime);
  }

  void preFinishBackgroundOperation(PreFinishBackgroundOperationEvent event) {
    ProcessElementExecutions executions = getProcessElementExecutions(event.getProcessElement());
    // The background duration runs from that start to the pre-finish timestamp; example: start 800
    // and timestamp 1500 give 700.
    long executionTime = event.getTimestampNano() - executions.getBackgroundExecutionStartTime();
    executions.addBackgroundExecution(executionTime);
  }

  void postFinishBackgroundOperation(PostFinishBackgroundOperationEvent event) {
    ProcessElementExecutions executions = getProcessElementExecutions(event.getProcessElement());
    // The post-finish operation's own time is added to the element's last execution, not counted
    // as a new execution.
    executions.addAdditionalTimeToLastExecution(event.getExecutionTimeNano());
  }

  private ProcessElementExecutions getProcessElementExecutions(IProcessElement processElement) {
    // The element itself is passed to the ProcessElementExecutions constructor.
    return processElements.computeIfAbsent(processElement, ProcessElementExecutions::new);
  }
}
