/*
 * Converts an HTTP method to its enum name and back; a null method gives null, and a blank aspect
 * reads back as GET.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.rest;

import ch.veltavan.ivy.process.model.element.activity.RestClientCall.HttpMethod;

import org.apache.commons.lang3.StringUtils;

public class RestMethodConverter {

  public static String toAspect(HttpMethod method) {
    if (method == null) {
      return null;
    }
    return method.name();
  }

  public static HttpMethod fromAspect(String aspect) {
    if (StringUtils.isBlank(aspect)) {
      return HttpMethod.GET;
    }
    // valueOf throws IllegalArgumentException for a name that matches no HttpMethod constant.
    return HttpMethod.valueOf(aspect);
  }

}
