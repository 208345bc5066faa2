package ch.veltavan.ivy.page.archive.internal;

import ch.veltavan.util.StringUtil;
import ch.veltavan.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ordered attributes of one HTML tag, parsed from and written back to attribute text. Names are
 * compared case-insensitively, and only the first match is read, changed or removed.
 */
class HtmlAttributeList
{
  /**
   * Group 1 is the name, up to whitespace or '='. Group 2 is the optional value: double-quoted,
   * single-quoted, or unquoted up to whitespace, '>' or a quote. For a=1 b="x y" c this gives a/1,
   * b/"x y" and c/null. The quotes stay in group 2 until HtmlAttribute strips them.
   */
  private static Pattern attributePattern = Pattern.compile("\\s*([^\\s=]+)(?:=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>\"']+))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private ArrayList<HtmlAttribute> attributes = new ArrayList<HtmlAttribute>();

  /**
   * Parses an HTML attribute list like <sample ATTRIBUTE1=123 ATTRIBUTE2="hello">
   * @param attributeList
   */
  void parse(String attributeList)
  {
    // Clearing first makes each parse replace the list. A null input leaves the list empty.
    attributes.clear();

    if (attributeList == null)
    {
      return;
    }

    Matcher attributeMatcher = attributePattern.matcher(attributeList);
    while (attributeMatcher.find())
    {
      attributes.add(new HtmlAttribute(attributeMatcher.group(1), attributeMatcher
              .group(2)));
    }
  }

  /**
   * Generates HTML attribute list like <sample ATTRIBUTE1=123 ATTRIBUTE2="hello">
   * @return String
   */
  String generate()
  {
    StringBuffer attributeList = new StringBuffer(100);

    Iterator<HtmlAttribute> iterator = attributes.iterator();
    HtmlAttribute attribute;

    while (iterator.hasNext())
    {
      attribute = iterator.next();

      attributeList.append(attribute.getName());

      // An attribute with a null value is written as a bare name. Attributes are joined by single
      // spaces, with none leading or trailing.
      if (attribute.getValue() != null)
      {
        attributeList.append('=');

        if (attribute.hasQuote())
        {
          attributeList.append(attribute.getQuote());
        }
        attributeList.append(attribute.getValue());
        if (attribute.hasQuote())
        {
          attributeList.append(attribute.getQuote());
        }
      }

      if (iterator.hasNext())
      {
        attributeList.append(' ');
      }
    }

    // A literal '$' would be read as a group reference if this text is used as a regex replacement
    // string.
    return StringUtil.copyReplace(attributeList.toString(), "$", "\\$"); // escape dollar signs
  }

  /**
   * Checks whether the parsed attribute string has a specific attribute. The attribute name
   * will be compared case insensitively.
   * @param name
   * @return boolean
   */
  boolean hasAttribute(String name)
  {
    Iterator<HtmlAttribute> iterator = attributes.iterator();
    HtmlAttribute attribute;

    while (iterator.hasNext())
    {
      attribute = iterator.next();
      if (attribute.getName().equalsIgnoreCase(name))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the value of a HTML attribute. The attribute name will be compared
   * case insensitively.
   * @param name
   * @return String the value of the desired attribute or null if the attribute does not exist.
   */
  String getAttributeValue(String name)
  {
    Iterator<HtmlAttribute> iterator = attributes.iterator();
    HtmlAttribute attribute;

    while (iterator.hasNext())
    {
      attribute = iterator.next();
      if (attribute.getName().equalsIgnoreCase(name))
      {
        return attribute.getValue();
      }
    }
    return null;
  }

  /**
   * Removes a html attribute.
   * @param name
   */
  void removeAttribute(String name)
  {
    Iterator<HtmlAttribute> iterator = attributes.iterator();
    HtmlAttribute attribute;

    while (iterator.hasNext())
    {
      attribute = iterator.next();
      if (attribute.getName().equalsIgnoreCase(name))
      {
        // Only the first matching attribute goes. Any duplicates remain.
        iterator.remove();
        return;
      }
    }
  }

  /**
   * Sets a HTML attribute value. If the attribute already exist it will be changed. The attribute name will be compared
   * case insensitively.
   * @param name
   * @param value If the value contains quotes they will be replaced with &quot;
   */
  void setAttributeValue(String name, String value)
  {
    // The value is escaped and then always stored double-quoted, even when the existing attribute
    // used single quotes or none.
    value = XmlUtil.escapeHtml(value);

    Iterator<HtmlAttribute> iterator = attributes.iterator();
    HtmlAttribute attribute;

    while (iterator.hasNext())
    {
      attribute = iterator.next();
      if (attribute.getName().equalsIgnoreCase(name))
      {
        attribute.setValue("\"" + value + "\"");
        return;
      }
    }
    // A new attribute is added at the end, so it is written last.
    attributes.add(new HtmlAttribute(name, "\"" + value + "\""));
  }

  /**
   * Value is kept without its enclosing quotes. quote holds the stripped quote character, or 0
   * when none was stripped.
   */
  private static class HtmlAttribute
  {
    private char quote;
    private String name;
    private String value;

    HtmlAttribute(String _name, String _value)
    {
      name = _name;
      setValue(_value);
    }

    boolean hasQuote()
    {
      if (quote != 0)
      {
        return true;
      }
      return false;
    }

    String getName()
    {
      return name;
    }

    char getQuote()
    {
      return quote;
    }

    String getValue()
    {
      return value;
    }

    void setValue(String _value)
    {
      quote = 0;

      if (_value != null)
      {
        // Quotes are stripped only from values longer than two characters and only when both ends
        // match. "ab" (in double quotes) gives ab with quote '"'. Two bare quotes and mismatched
        // pairs are kept as they are, with no quote recorded.
        if (_value.length() > 2)
        {
          if ((_value.charAt(0) == '"' && _value.charAt(_value.length() - 1) == '"')
                  || (_value.charAt(0) == '\'' && _value.charAt(_value.length() - 1) == '\''))
          {
            quote = _value.charAt(0);
            value = _value.substring(1, _value.length() - 1);
          }
          else
          {
            value = _value;
          }
        }
        else
        {
          value = _value;
        }
      }
      else
      {
        value = _value;
      }
    }
  }

}
