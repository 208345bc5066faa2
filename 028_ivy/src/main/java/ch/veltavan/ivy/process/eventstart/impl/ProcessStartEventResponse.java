/*
 * Pairs the engine's response with the task a firing created: the started case and task come from
 * the task, while every parameter, content-type and parent-response call is delegated to the
 * wrapped response.
 */
package ch.veltavan.ivy.process.eventstart.impl;

import ch.veltavan.ivy.process.eventstart.IProcessStartEventResponse;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Iterator;
import java.util.Map;

public class ProcessStartEventResponse implements IProcessStartEventResponse {

  private final IResponse response;
  private final ITask task;

  public ProcessStartEventResponse(IResponse response, ITask task) {
    this.response = response;
    this.task = task;
  }

  @Override
  public ICase getStartedCase() {
    // The case is read from the task on each call rather than stored.
    return task.getCase();
  }

  @Override
  public ITask getStartedTask() {
    return task;
  }

  @Override
  public Object getParameter(String paramName) {
    return response.getParameter(paramName);
  }

  @Override
  public Iterator<String> getParameterNames() {
    return response.getParameterNames();
  }

  @Override
  public void setParameter(String paramName, Object paramValue) {
    response.setParameter(paramName, paramValue);
  }

  @Override
  public String getContentType() {
    return response.getContentType();
  }

  @Override
  public IResponse getParentResponse() {
    return response.getParentResponse();
  }

  @Override
  public Map<String, Object> getParameters() {
    return response.getParameters();
  }

  public IResponse createChildResponse() {
    // The child shares the same wrapped response and task, so parameters set on it land in the
    // same underlying response.
    return new ProcessStartEventResponse(response, task);
  }
}
