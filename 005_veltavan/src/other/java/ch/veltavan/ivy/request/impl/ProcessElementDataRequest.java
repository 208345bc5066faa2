package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessRequest;

/**
 * This is a request implementation that is used to inject some data for the underlying process elements.
 */
public class ProcessElementDataRequest extends ProcessRequest implements IProcessElementRequest
{
  private final Object processData;

  public ProcessElementDataRequest(IProcessRequest processRequest, Object processData)
  {
    // Copies the identifier and newStart from the given request. Call depth restarts at zero
    // because this constructor never sets it.
    super(processRequest.project(), processRequest.getRequestPath(), processRequest.getParameters(), 
            processRequest.getTask(), processRequest.getSession(), 
            processRequest.getIdentifier(), processRequest.newStart());
    this.processData = processData;
  }

  @Override
  public Object getProcessData()
  {
    return this.processData;
  }

}
