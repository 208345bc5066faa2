/*
 * Boundary event variant that adds an error code, read and written under the "errorCode" config
 * key. Attaching, detaching and the output mapping come from BoundaryEventS.
 */
package ch.veltavan.ivy.process.model.simpl.event.boundary;

import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.value.ErrorCode;

public class ErrorBoundaryEventS extends BoundaryEventS implements ErrorBoundaryEvent
{
  public ErrorBoundaryEventS(ProcessNode parent, NodeElement holder)
  {
    super(parent, holder);
  }

  @Override
  public ErrorCode getErrorCode()
  {
    return config().read("errorCode");
  }
  
  @Override
  public void setErrorCode(ErrorCode errorCode)
  {
    config().write("errorCode", errorCode);
  }

}
