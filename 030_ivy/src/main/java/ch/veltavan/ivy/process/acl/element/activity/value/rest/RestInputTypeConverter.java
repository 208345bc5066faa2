/*
 * Converts a REST body input type to its enum name and back; a null type gives null, and a blank
 * aspect reads back as ENTITY.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.rest;

import ch.veltavan.ivy.process.model.element.activity.value.rest.RestBody.InputType;

import org.apache.commons.lang3.StringUtils;

public class RestInputTypeConverter {

  public static String toAspect(InputType type) {
    if (type == null) {
      return null;
    }
    return type.name();
  }

  public static InputType fromAspect(String aspect) {
    if (StringUtils.isBlank(aspect)) {
      return InputType.ENTITY;
    }
    // valueOf throws IllegalArgumentException for a name that matches no InputType constant.
    return InputType.valueOf(aspect);
  }

}
