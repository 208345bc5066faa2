/*
 * Stamps a validation message with a process element's raw PID, both as its location and as a
 * "zPath" attribute.
 */
package ch.veltavan.ivy.datawrapper.internal.validation;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

public class ProcessElementValidationUtil
{
  public static void updateLocation(IvyValidationMessage message, BaseElement element)
  {
    updateLocation(message, element.getPid().getRawPid());
  }

  private static void updateLocation(IvyValidationMessage message, String location)
  {
    message.setLocation(location);
    // The same string goes under the "zPath" key, so the two values always match.
    message.setAttribute("zPath", location);
  }

}
