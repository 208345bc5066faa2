/*
 * Pairs an engine response with the task that a firing created. Parameter, content type and parent
 * queries go to the wrapped response, while the started case is read from the task on each call.
 */
package ch.veltavan.ivy.process.eventstart.internal;

import ch.veltavan.ivy.process.eventstart.IProcessStartEventResponse;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Iterator;
import java.util.Map;

public class ProcessStartEventResponse implements IProcessStartEventResponse
{
  private IResponse response;
  private ITask task;

  public ProcessStartEventResponse(IResponse _response, ITask _task)
  {
    // Checked only when assertions are enabled; otherwise null arguments are stored and fail later
    // on use.
    assert _response != null : "Parameter _response must not be null";
    assert _task != null : "Parameter _task must not be null";

    response = _response;
    task = _task;
  }

  @Override
  public ICase getStartedCase()
  {
    return task.getCase();
  }

  @Override
  public ITask getStartedTask()
  {
    return task;
  }

  @Override
  public Object getParameter(String paramName)
  {
    return response.getParameter(paramName);
  }

  @Override
  public Iterator<String> getParameterNames()
  {
    return response.getParameterNames();
  }

  @Override
  public void setParameter(String paramName, Object paramValue)
  {
    response.setParameter(paramName, paramValue);
  }

  @Override
  public String getContentType()
  {
    return response.getContentType();
  }

  @Override
  public IResponse getParentResponse()
  {
    return response.getParentResponse();
  }

  @Override
  public Map<String, Object> getParameters()
  {
    return response.getParameters();
  }

  /**
   * Returns a new wrapper around the same response and task, so parameters set through either one
   * are visible in both.
   */
  public IResponse createChildResponse()
  {
    return new ProcessStartEventResponse(response, task);
  }
}
