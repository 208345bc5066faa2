/*
 * Classifies raw media type strings from an OpenAPI content map as supported, binary or form. It
 * uses the JAX-RS MediaType compatibility check, where a wildcard on either side matches.
 */
package ch.veltavan.ivy.rest.client.config.internal.openapi.oas3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

class SupportedMedia {

  private static final List<MediaType> BINARY_TYPES =
          List.of(MediaType.APPLICATION_OCTET_STREAM_TYPE, new MediaType("image", "*"));

  private static final List<MediaType> SUPPORTED_TYPES = createSupported();

  private static List<MediaType> createSupported() {
    List<MediaType> supported = new ArrayList<>();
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
    // Uses exact equality, so wildcards never count as forms.
    if (!MediaType.MULTIPART_FORM_DATA_TYPE.equals(typed) && !MediaType.APPLICATION_FORM_URLENCODED_TYPE.equals(typed)) {
      return false;
    }
    return true;
  }

  private static MediaType toType(String mediaTypeRaw) {
    // A string without a slash gives null, which every check treats as not matching. Parameters
    // after ";" are dropped, so "application/json; charset=utf-8" becomes application/json.
    if (!Strings.CS.contains(mediaTypeRaw, "/")) {
      return null;
    }
    var split = mediaTypeRaw.split("/");
    return new MediaType(split[0], StringUtils.substringBefore(split[1], ";").trim());
  }

  private static boolean isCompatible(Collection<MediaType> types, MediaType candidate) {
    if (candidate == null) {
      return false;
    }
    return types.stream()
            .filter(type -> candidate.isCompatible(type))
            .findAny()
            .isPresent();
  }

}
