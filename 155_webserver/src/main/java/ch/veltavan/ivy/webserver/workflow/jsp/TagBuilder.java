/*
 * Assembles one HTML element in memory and prints it to a JspWriter. The element has a tag name,
 * attributes kept in insertion order, an optional self-closing mark and optional text content.
 * Query parameters are URL-encoded when appended to an attribute, and attribute values and content
 * are HTML-escaped on output, so parameters pass through both encodings. The end tag is printed
 * automatically only when content is set; otherwise callers print it through buildEndTag().
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang3.StringEscapeUtils;

public class TagBuilder
{
  private String tagName;
  private boolean endTag;
  private List<Attribute> attributes = new ArrayList<>();
  private String content;

  public TagBuilder(String tagName)
  {
    this.tagName = tagName;
  }

  public static TagBuilder builder(String tagName)
  {
    return new TagBuilder(tagName);
  }

  public void addAttribute(String name, String value)
  {
    // Names are not merged: a second call with the same name adds another attribute, and
    // getAttribute and addQueryParam act only on the first one.
    attributes.add(new Attribute(name, value));
  }

  public void endTag()
  {
    endTag = true;
  }

  public void writeTo(JspWriter writer) throws IOException
  {
    writer.print("<");
    writer.print(tagName);
    for (Attribute attribute : attributes)
    {
      writer.print(" ");
      writer.print(attribute.name);
      writer.print("=\"");
      writer.print(StringEscapeUtils.escapeHtml4(attribute.value));
      writer.print("\"");
    }
    // A self-closing tag prints as, for example, <img src="images/a.gif"/>.
    if (endTag)
    {
      writer.print("/");
    }
    writer.print(">");
    // With content the element is closed here; without it the tag stays open so that other output
    // can be nested inside.
    if (content != null)
    {
      writer.print(StringEscapeUtils.escapeHtml4(content));
      buildEndTag().writeTo(writer);
    }
  }

  /**
   * Appends to the first attribute named attributeName and does nothing if there is none. Href
   * "index.jsp" with pageId=casedetails becomes "index.jsp?pageId=casedetails"; a further caseId=5
   * gives "...&caseId=5", which writeTo prints as &amp;. toString() is called on queryParamValue,
   * so the value must not be null.
   */
  public TagBuilder addQueryParam(String attributeName, String queryParamName, Object queryParamValue)
  {
    for (Attribute attribute : attributes)
    {
      if (attribute.name.equals(attributeName))
      {
        String value = attribute.value;
        if (value.contains("?"))
        {
          value += "&";
        }
        else
        {
          value += "?";
        }
        try
        {
          value += URLEncoder.encode(queryParamName, "UTF-8");
          value += "=";
          value += URLEncoder.encode(queryParamValue.toString(), "UTF-8");
          attribute.value = value;
        }
        catch (UnsupportedEncodingException ex)
        {
          // Every Java platform must support UTF-8, so this branch is not expected to run.
          throw new RuntimeException(ex);
        }
        break;
      }
    }
    return this;
  }

  private static final class Attribute
  {
    private String name;
    private String value;

    public Attribute(String name, String value)
    {
      this.name = name;
      this.value = value;
    }
  }

  public EndTagBuilder buildEndTag()
  {
    return new EndTagBuilder();
  }

  /**
   * Inner class, so it prints the tag name of the enclosing builder.
   */
  public class EndTagBuilder
  {

    public void writeTo(JspWriter writer) throws IOException
    {
      writer.print("</");
      writer.print(tagName);
      writer.print(">");
    }
  }

  public TagBuilder content(String content)
  {
    this.content = content;
    return this;
  }

  /**
   * Returns the raw stored value of the first matching attribute, unescaped, or null if there is
   * none.
   */
  String getAttribute(String attributeName)
  {
    for (Attribute attribute : attributes)
    {
      if (attribute.name.equals(attributeName))
      {
        return attribute.value;
      }
    }
    return null;
  }
}
