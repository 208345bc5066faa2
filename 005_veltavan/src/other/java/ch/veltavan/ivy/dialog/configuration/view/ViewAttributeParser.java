/*
 * Extracts the attributes declared in a composite component's cc:interface section using plain
 * string search instead of an XML parser. Each cc:attribute tag becomes a ViewParser.Param holding
 * a name, a type and a description. Tags without a name attribute are dropped. The type comes from
 * the type attribute if present, otherwise from method-signature via MethodSignature, and
 * otherwise falls back to java.lang.Object.
 */
package ch.veltavan.ivy.dialog.configuration.view;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

class ViewAttributeParser {

  static List<ViewParser.Param> paramsOf(String xml) {
    String paramsRaw = StringUtils.substringBetween(xml, "<cc:interface", "</cc:interface");
    if (StringUtils.isBlank(paramsRaw)) {
      return List.of();
    }
    // Each element is the text between "<cc:attribute " and the next '>'. The method returns null
    // when no such tag exists.
    String[] attributes = StringUtils.substringsBetween(paramsRaw, "<cc:attribute ", ">");
    if (attributes == null) {
      return List.of();
    }
    return Arrays.stream(attributes)
            .map(ViewAttributeParser::parseAttr)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .toList();
  }

  private static Optional<ViewParser.Param> parseAttr(String attrs) {
    String name = findTagValue(attrs, Attr.NAME);
    if (name == null) {
      return Optional.empty();
    }
    String type = parseType(attrs);
    // Commons Text's unescapeHtml4 returns null for null input, so a missing shortDescription
    // reaches the check below and becomes an empty string.
    String desc = StringEscapeUtils.unescapeHtml4(findTagValue(attrs, Attr.SHORT_DESCRIPTION));
    if (desc == null) {
      desc = "";
    }
    return Optional.of(new ViewParser.Param(name, type, desc));
  }

  private static String parseType(String attrs) {
    String type = findTagValue(attrs, Attr.TYPE);
    if (type != null) {
      return type;
    }
    String signature = findTagValue(attrs, Attr.METHOD_SIGNATURE);
    if (signature == null) {
      return Object.class.getName();
    }
    MethodSignature sig = MethodSignature.parse(signature);
    if (sig == null) {
      return Object.class.getName();
    }
    return sig.getElType();
  }

  /**
   * Returns the text between the first tag=" and the following double quote, or null if that
   * opening is absent.
   */
  private static String findTagValue(String attrs, String tag) {
    return StringUtils.substringBetween(attrs, tag + "=\"", "\"");
  }

  private static interface Attr {
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String METHOD_SIGNATURE = "method-signature";
    public static final String SHORT_DESCRIPTION = "shortDescription";
  }
}
