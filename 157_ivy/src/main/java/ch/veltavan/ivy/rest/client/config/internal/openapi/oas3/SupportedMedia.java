/*
 * Classifies raw media type strings as supported, binary or form media. Each check first parses
 * the string with toType into a type/subtype pair and drops any parameters after ';'. It then
 * tests that pair against fixed lists using JAX-RS MediaType compatibility, or by equality for
 * forms. A string without '/' parses to null and is never supported, binary or form.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import static javax.ws.rs.core.MediaType.APPLICATION_FORM_URLENCODED_TYPE;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE;
import static javax.ws.rs.core.MediaType.APPLICATION_OCTET_STREAM_TYPE;
import static javax.ws.rs.core.MediaType.APPLICATION_XML_TYPE;
import static javax.ws.rs.core.MediaType.MULTIPART_FORM_DATA_TYPE;
import static javax.ws.rs.core.MediaType.WILDCARD_TYPE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

class SupportedMedia {

  private static final List<MediaType> BINARY_TYPES = List.of(
      APPLICATION_OCTET_STREAM_TYPE,
          new MediaType("image", "*"));
  
  private static final List<MediaType> SUPPORTED_TYPES = createSupported();
  
  private static List<MediaType> createSupported() {
    List<MediaType> supported = new ArrayList<>();
    supported.add(APPLICATION_JSON_TYPE);
    supported.add(APPLICATION_XML_TYPE);

    supported.addAll(BINARY_TYPES);
    supported.add(MULTIPART_FORM_DATA_TYPE);
    supported.add(APPLICATION_FORM_URLENCODED_TYPE);
    return supported;
  }

  static boolean isSupported(String mediaTypeRaw) {
    var typed = toType(mediaTypeRaw);
    return isCompatible(SUPPORTED_TYPES, typed);
  }

  static boolean isBinary(String mediaTypeRaw) {
    var typed = toType(mediaTypeRaw);
    if (WILDCARD_TYPE.equals(typed)) {
      return false;
    }
    return isCompatible(BINARY_TYPES, typed);
  }

  static boolean isForm(String mediaTypeRaw) {
    var typed = toType(mediaTypeRaw);
    if (MULTIPART_FORM_DATA_TYPE.equals(typed)
        || APPLICATION_FORM_URLENCODED_TYPE.equals(typed)) {
      return true;
    }
    return false;
  }

  private static MediaType toType(String mediaTypeRaw) {
    if (!StringUtils.contains(mediaTypeRaw, "/")) {
      return null;
    }
    var split = mediaTypeRaw.split("/");
    // For example, "application/json; charset=UTF-8" becomes type "application" and subtype
    // "json". Only the first two '/'-separated parts are used, and only the subtype is trimmed.
    var typed = new MediaType(split[0], StringUtils.substringBefore(split[1], ";").trim());
    return typed;
  }

  private static boolean isCompatible(Collection<MediaType> types, MediaType candidate) {
    // Unparseable input is treated as incompatible rather than failing.
    if (candidate == null) {
      return false;
    }
    return types.stream()
            .filter(type -> candidate.isCompatible(type))
            .findAny().isPresent();
  }
}
