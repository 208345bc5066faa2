/*
 * Collects the execution timings of one request and keeps one ProcessElementExecutions per process
 * element, created on first use. Each event handler looks up that element's record and forwards a
 * time to it. Background operations need their events in order: post start stores a start time,
 * pre finish turns it into a background time on the last execution, and post finish adds further
 * time to that execution.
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

  private final Map<IProcessElement, ProcessElementExecutions> processElements = new HashMap<>();

  Collection<ProcessElementExecutions> getProcessElementExecutions() {
    return processElements.values();
  }

  void postElementExecution(PostElementExecutionEvent event) {
    IProcessElement processElement = event.getProcessElement();
    ProcessElementExecutions executions = getProcessElementExecutions(processElement);
    executions.elementExecuted(event.getExecutionTimeNano());
  }

  void postStartBackgroundOperation(PostStartBackgroundOperationEvent event) {
    // The start is backdated by the operation's own execution time: a timestamp of 1000 with an
    // execution time of 300 gives a start of 700.
    long backgroundExecutionStartTime = event.getTimestampNano() - event.getExecutionTimeNano();

    ProcessElementExecutions processElementExecutions = getProcessElementExecutions(event.getProcessElement());
    processElementExecutions.setBackgroundExecutionStartTime(backgroundExecutionStartTime);
  }

  void preFinishBackgroundOperation(PreFinishBackgroundOperationEvent event) {
    ProcessElementExecutions executions = getProcessElementExecutions(event.getProcessElement());
    // With that start of 700 and a timestamp of 1500, the background time is 800. Both pre finish
    // and post finish throw IllegalStateException if the element has no recorded execution yet.
    long executionTime = event.getTimestampNano() - executions.getBackgroundExecutionStartTime();
    executions.addBackgroundExecution(executionTime);
  }

  void postFinishBackgroundOperation(PostFinishBackgroundOperationEvent event) {
    ProcessElementExecutions executions = getProcessElementExecutions(event.getProcessElement());
    executions.addAdditionalTimeToLastExecution(event.getExecutionTimeNano());
  }
  
  private ProcessElementExecutions getProcessElementExecutions(IProcessElement processElement) {
    ProcessElementExecutions executions = processElements.get(processElement);
    if (executions == null) {
      executions = new ProcessElementExecutions(processElement);
      processElements.put(processElement, executions);
    }
    return executions;
  }
  
}
