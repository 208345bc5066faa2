/*
 * Extracts composite component parameters from view markup by plain substring search, without an
 * XML parser. It takes the text between the first "<cc:interface" and "</cc:interface", cuts out
 * each "<cc:attribute " up to the next ">", and reads the double-quoted name, type and
 * shortDescription values. Attributes without a name are dropped, and no interface or no
 * attributes gives an empty list.
 */
package ch.veltavan.ivy.dialog.configuration.view;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

import ch.veltavan.ivy.dialog.configuration.view.ViewParser.Param;

class ViewAttributeParser
{    
  static List<Param> paramsOf(String xml)
  {
    var paramsRaw = StringUtils.substringBetween(xml, "<cc:interface", "</cc:interface");
    if (StringUtils.isBlank(paramsRaw)) 
    {
      return List.of();
    }
    var attributes = StringUtils.substringsBetween(paramsRaw, "<cc:attribute ", ">");
    
    if (attributes == null)
    {
      return List.of();      
    }
    
    return Arrays.stream(attributes)
      .map(ViewAttributeParser::parseAttr)
      .filter(Optional::isPresent)
      .map(Optional::get)
      .toList();
  }

  private static Optional<Param> parseAttr(String attrs)
  {
    var name = findTagValue(attrs, Attr.NAME);
    if (name == null)
    {
      return Optional.empty();
    }
    var type = findTagValue(attrs, Attr.TYPE);
    // Only the description is HTML-unescaped; an absent description stays null.
    var desc = StringEscapeUtils.unescapeHtml4(findTagValue(attrs, Attr.SHORT_DESCRIPTION));
    return Optional.of(new Param(name, type, desc));
  }

  private static String findTagValue(String attrs, String tag)
  {
    // For example, `name="x" type="String"` searched with "type" gives "String". A value that is
    // missing or in single quotes gives null.
    return StringUtils.substringBetween(attrs, tag + "=\"", "\"");
  }

  private static interface Attr // NOSONAR too abstract
  {
    String NAME = "name";
    String TYPE = "type";
    String SHORT_DESCRIPTION = "shortDescription";
  }
}
