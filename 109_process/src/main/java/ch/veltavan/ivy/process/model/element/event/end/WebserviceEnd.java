package ch.veltavan.ivy.process.model.element.event.end;

import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * A WebserviceEnd is the end event of a web service process and
 * may transform the produced java objects to web service xsd elements.
 */
public interface WebserviceEnd extends EndEvent, Tagable {

  /**
   * Gets the web service process that holds this end element.
   * @return the process of this end
   * @see WebserviceProcess
   */
  default WebserviceProcess getWebServiceProcess() {
    // Throws ClassCastException if the root process is not a WebserviceProcess; nothing is checked
    // before the cast.
    return (WebserviceProcess)getRootProcess();
  }
}
