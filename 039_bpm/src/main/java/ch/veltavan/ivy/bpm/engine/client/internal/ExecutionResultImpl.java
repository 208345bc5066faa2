/*
 * Holds what one engine execution produced. This is the request and response it ran with, plus the
 * BPM error, process data and executed elements, which the executor chain sets during or after the
 * run. The workflow and HTTP views are built once in the constructor from the request and
 * response. The three later-set fields stay null until their setters are called.
 */
package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.bpm.engine.client.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.client.History;
import ch.veltavan.ivy.bpm.engine.client.HttpResponse;
import ch.veltavan.ivy.bpm.engine.client.ProcessData;
import ch.veltavan.ivy.bpm.engine.client.Workflow;
import ch.veltavan.ivy.bpm.engine.client.impl.HttpResponseImpl;
import ch.veltavan.ivy.bpm.engine.client.impl.WorkflowImpl;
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
   * Set by the error-ignoring executor when it catches a BpmError; otherwise it stays null.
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
    this.bpmError = error;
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
    return this.bpmError;
  }
  
  @Override
  public History history()
  {
    return executedElements;
  }

  @Override
  public ProcessData data()
  {
    return this.data;
  }

  @Override
  public SubProcessCallResult subResult()
  {
    // The process token is read from the response parameters under the ProcessToken class name. A
    // missing token or a missing call result gives null rather than an empty result.
    IProcessToken token = (IProcessToken) response.getParameter(ProcessToken.class.getName());
    if (token == null)
    {
      return null;
    }
    Object result = token.getCallResult();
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
  
  /**
   * Returns the process request typed as IRequest; the executor factory tests it with instanceof
   * IHttpRequest.
   */
  public IRequest getRequest()
  {
    return request;
  }
  
  public IResponse getResponse()
  {
    return response;
  }
}
