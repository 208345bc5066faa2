package ch.veltavan.ivy.process.acl.element.activity.value.rest;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UUIDconverter {

  /**
   * @param aspect the text form of a UUID, may be blank
   * @return the UUID, or null for a blank aspect
   * @throws IllegalArgumentException if the aspect is no UUID
   */
  public static UUID fromString(String aspect) {
    if (StringUtils.isBlank(aspect)) {
      return null;
    }
    return UUID.fromString(aspect.trim());
  }

  /**
   * @param id a UUID, may be null
   * @return its text form, or null for null
   */
  public static String toString(UUID id) {
    if (id == null) {
      return null;
    }
    return id.toString();
  }

}
