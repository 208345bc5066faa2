/*
 * Reflects over the String fields declared on javax.ws.rs.core.MediaType, skipping
 * CHARSET_PARAMETER, to collect their values as media-type strings. It offers two views of that
 * list: body types with every wildcard type removed, and accept types that keep wildcards and end
 * with a single-space entry.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

/**
 * This class returns all known constants for Media Types as a List
 */
public class RestMediaType {

  public static List<String> getWellKnownBodyTypes() {
    return getWellKnownContentTypes().stream()
        .filter(type -> !type.contains("*"))
        .collect(Collectors.toList());
  }

  public static List<String> getWellKnownAcceptTypes() {
    List<String> types = getWellKnownContentTypes();
    // Unlike getWellKnownBodyTypes, wildcard entries containing "*" are kept here. The
    // single-space entry always comes after all media types.
    types.add(" ");
    return types;
  }

  /**
   * The order follows getDeclaredFields, which the JDK does not specify.
   */
  private static List<String> getWellKnownContentTypes() {
    return Arrays.stream(MediaType.class.getDeclaredFields())
        .filter(f -> String.class.equals(f.getType()))
        .filter(f -> !f.getName().equals("CHARSET_PARAMETER"))
        .map(RestMediaType::getMediaTypeFromField)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  /**
   * Reading with a null target only works for static fields. An instance field throws
   * NullPointerException and an inaccessible one throws IllegalAccessException; both become null,
   * which the caller filters out.
   */
  private static String getMediaTypeFromField(Field field) {
    try {
      return (String) field.get(null);
    } catch (IllegalArgumentException | IllegalAccessException | NullPointerException ex) {
      return null;
    }
  }
}
