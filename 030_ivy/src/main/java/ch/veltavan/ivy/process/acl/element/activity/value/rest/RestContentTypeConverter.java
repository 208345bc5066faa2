/*
 * Maps a REST content type to and from its stored aspect, treating application/json as the
 * unstored default: toAspect turns it into null, and fromAspect turns a blank aspect back into it.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.rest;

import org.apache.commons.lang3.StringUtils;

public class RestContentTypeConverter {
  public static final String APPLICATION_JSON = "application/json";

  public static String toAspect(String type) {
    if (type == null || type.equals(APPLICATION_JSON)) {
      return null;
    }
    return type;
  }

  public static String fromAspect(String aspect) {
    if (StringUtils.isBlank(aspect)) {
      return APPLICATION_JSON;
    }
    return aspect;
  }
}
