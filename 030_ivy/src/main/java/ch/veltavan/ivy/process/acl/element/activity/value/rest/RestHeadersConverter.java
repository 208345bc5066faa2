/*
 * Converts REST headers to and from their mappings aspect. Headers made of the accept-wildcard
 * mapping alone are the default, so toAspect stores nothing for them and a blank aspect reads back
 * as exactly that one mapping.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.rest;

import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestHeaders;
import ch.veltavan.ivy.process.model.element.value.Mapping;

import org.apache.commons.lang3.StringUtils;

public class RestHeadersConverter {

  public static String toAspect(RestHeaders headers) {
    // Relies on RestHeaders equality; headers holding anything besides the single wildcard mapping
    // are stored in full.
    if (headers == null || headers.equals(new RestHeaders(new Mapping[] {RestHeaders.ACCEPT_WILDCARD}))) {
      return null;
    }
    return MappingsConverter.toAspect(headers);
  }

  public static RestHeaders fromAspect(String aspect) {
    if (StringUtils.isBlank(aspect)) {
      return new RestHeaders(new Mapping[] {RestHeaders.ACCEPT_WILDCARD});
    }
    return new RestHeaders(MappingsConverter.parse(aspect));
  }

}
