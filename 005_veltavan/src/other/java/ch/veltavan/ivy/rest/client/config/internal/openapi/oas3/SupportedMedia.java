/*
 * Classifies raw media type strings from an OpenAPI spec. Each check parses the string into a
 * MediaType made of only type and subtype, dropping anything after ';'. It then compares that type
 * against fixed lists using JAX-RS compatibility, where a wildcard matches on either side. A
 * string without '/' parses to null, and such a string is never supported, binary or form.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import jakarta.ws.rs.core.MediaType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

class SupportedMedia {

  private static final List<MediaType> BINARY_TYPES = List.of(
          MediaType.APPLICATION_OCTET_STREAM_TYPE,
          new MediaType("image", "*"));

  private static final List<MediaType> SUPPORTED_TYPES = createSupported();

  private static List<MediaType> createSupported() {
    var supported = new ArrayList<MediaType>();
    supported.add(MediaType.APPLICATION_JSON_TYPE);
    supported.add(MediaType.APPLICATION_XML_TYPE);
    supported.addAll(BINARY_TYPES);
    supported.add(MediaType.MULTIPART_FORM_DATA_TYPE);
    supported.add(MediaType.APPLICATION_FORM_URLENCODED_TYPE);
    return supported;
  }

  static boolean isSupported(String mediaTypeRaw) {
    var typed = toType(mediaTypeRaw);
    return isCompatible(SUPPORTED_TYPES, typed);
  }

  static boolean isBinary(String mediaTypeRaw) {
    var typed = toType(mediaTypeRaw);
    if (MediaType.WILDCARD_TYPE.equals(typed)) {
      return false;
    }
    return isCompatible(BINARY_TYPES, typed);
  }

  static boolean isForm(String mediaTypeRaw) {
    var typed = toType(mediaTypeRaw);
    if (MediaType.MULTIPART_FORM_DATA_TYPE.equals(typed)
            || MediaType.APPLICATION_FORM_URLENCODED_TYPE.equals(typed)) {
      return true;
    }
    return false;
  }

  private static MediaType toType(String mediaTypeRaw) {
    if (!Strings.CS.contains(mediaTypeRaw, "/")) {
      return null;
    }
    // Example: "application/json; charset=utf-8" becomes type "application" and subtype "json".
    // Any segments after a second '/' are ignored.
    var split = mediaTypeRaw.split("/");
    return new MediaType(split[0], StringUtils.substringBefore(split[1], ";").trim());
  }

  private static boolean isCompatible(Collection<MediaType> types, MediaType candidate) {
    if (candidate == null) {
      return false;
    }
    return types.stream().anyMatch(type -> candidate.isCompatible(type));
  }

}
