/*
 * Holds what one process run produced, for a test to read afterwards. The workflow and HTTP views
 * are built from the request and response as soon as the result exists. The error, process data
 * and history are filled in later through the setters and read back through the interface getters.
 * Each getter returns null until its setter has run. The sub-process result is not stored; it is
 * read from the response each time it is asked for.
 */
package ch.veltavan.ivy.bpm.engine.client.impl;

import ch.veltavan.ivy.bpm.engine.client.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.client.History;
import ch.veltavan.ivy.bpm.engine.client.HttpResponse;
import ch.veltavan.ivy.bpm.engine.client.ProcessData;
import ch.veltavan.ivy.bpm.engine.client.Workflow;
import ch.veltavan.ivy.bpm.engine.client.sub.SubProcessCallResult;
import ch.veltavan.ivy.bpm.engine.client.sub.impl.SubProcessCallResultImpl;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessToken;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;

public class ExecutionResultImpl implements ExecutionResult
{
  private final IProcessRequest request;
  private final IResponse response;
  private final Workflow workflow;
  private final HttpResponse httpResponse;
  /**
   * The error, data and history fields stay null until the matching setter is called, and their
   * getters return null until then.
   */
  private BpmError bpmError;
  private ProcessData data;
  private History executedElements;

  public ExecutionResultImpl(IProcessRequest request, IResponse response)
  {
    this.request = request;
    this.response = response;
    this.workflow = new WorkflowImpl(request);
    this.httpResponse = new HttpResponseImpl(request, response);
  }

  public void setBpmError(BpmError error)
  {
    bpmError = error;
  }

  public void setProcessData(ProcessData data)
  {
    this.data = data;
  }
  
  public void setExecutedElements(History executedElements)
  {
    this.executedElements = executedElements;
  }
  
  @Override
  public BpmError bpmError()
  {
    return bpmError;
  }

  @Override
  public History history()
  {
    return executedElements;
  }

  @Override
  public ProcessData data()
  {
    return data;
  }
  
  @Override
  public SubProcessCallResult subResult()
  {
    // The token is looked up in the response parameters under the ProcessToken class name. A
    // missing token or a token without a call result gives null rather than an empty result;
    // otherwise a fresh wrapper is built on each call.
    IProcessToken token = (IProcessToken) response.getParameter(ProcessToken.class.getName());
    if (token == null)
    {
      return null;
    }
    var result = token.getCallResult();
    if (result == null)
    {
      return null;
    }
    return new SubProcessCallResultImpl(result);
  }

  @Override
  public Workflow workflow()
  {
    return workflow;
  }
  
  @Override
  public HttpResponse http()
  {
    return httpResponse;
  }

  public IRequest getRequest()
  {
    return request;
  }

  public IResponse getResponse()
  {
    return response;
  }

}
