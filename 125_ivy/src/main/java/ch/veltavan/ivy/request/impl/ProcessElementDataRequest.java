/*
 * Process request that takes the version, path, parameters, task, session, identifier and
 * new-start flag of an existing process request. It adds one process data object, which
 * getProcessData returns as given.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessRequest;

public class ProcessElementDataRequest extends ProcessRequest implements IProcessElementRequest
{
  private final Object processData;

  public ProcessElementDataRequest(IProcessRequest processRequest, Object processData)
  {
    super(processRequest.getProcessModelVersion(), processRequest.getRequestPath(),
            processRequest.getParameters(), processRequest.getTask(), processRequest.getSession(),
            processRequest.getIdentifier(), processRequest.newStart());
    this.processData = processData;
  }

  @Override
  public Object getProcessData()
  {
    return processData;
  }
}
