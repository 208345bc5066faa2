package ch.veltavan.ivy.process.model.element.event.end;

import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * @see WebserviceProcess
 */
public interface WebserviceEnd extends EndEvent, Tagable
{
  /**
   * Returns the connected {@link WebserviceProcess}.
   * @return the connected {@link WebserviceProcess}.
   */
  public WebserviceProcess getWebServiceProcess();
}
