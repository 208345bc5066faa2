/*
 * Stores an element's path string on a validation message, both as its location and as the zPath
 * attribute, so the message points back to that process element.
 */
package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.PathUtil;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

@SuppressWarnings({ "restriction"})
public class ProcessElementValidationUtil
{

  public static void updateLocation(IvyValidationMessage message, ZObject element)
  {
    String location = PathUtil.getPathString(element);
    message.setLocation(location);
    message.setAttribute("zPath", location);
  }
  
}
