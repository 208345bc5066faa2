// Stand-in for org.eclipse.lemminx.dom.DOMParser of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.dom;

import org.eclipse.lemminx.commons.TextDocument;

/** A tolerant parser of elements and attributes; text, comments, processing instructions and doctype are skipped. */
public class DOMParser
{
  private static final DOMParser INSTANCE = new DOMParser();

  public static DOMParser getInstance()
  {
    return INSTANCE;
  }

  public DOMDocument parse(TextDocument textDocument)
  {
    var document = new DOMDocument(textDocument);
    String text = textDocument.getText();
    DOMNode current = document;
    int pos = 0;
    while ((pos = text.indexOf('<', pos)) >= 0)
    {
      // Comments, CDATA, processing instructions and the doctype leave no nodes here, unlike
      // LemMinX, which also keeps text and these constructs as nodes of the tree.
      if (text.startsWith("<!--", pos))
      {
        pos = skipTo(text, "-->", pos);
      }
      else if (text.startsWith("<![CDATA[", pos))
      {
        pos = skipTo(text, "]]>", pos);
      }
      else if (text.startsWith("<?", pos))
      {
        pos = skipTo(text, "?>", pos);
      }
      else if (text.startsWith("<!", pos))
      {
        pos = skipTo(text, ">", pos);
      }
      else if (text.startsWith("</", pos))
      {
        int nameEnd = nameEnd(text, pos + 2);
        String name = text.substring(pos + 2, nameEnd);
        pos = skipTo(text, ">", pos);
        for (DOMNode node = current; node instanceof DOMElement element; node = node.parent)
        {
          if (element.getNodeName().equals(name))
          {
            for (DOMNode closed = current; closed != element.parent; closed = closed.parent)
            {
              closed.end = pos;
            }
            current = element.parent;
            break;
          }
        }
      }
      else
      {
        int nameEnd = nameEnd(text, pos + 1);
        var element = new DOMElement(pos, text.substring(pos + 1, nameEnd));
        element.parent = current;
        current.children.add(element);
        pos = parseAttributes(text, nameEnd, element);
        element.end = pos;
        if (!(pos >= 2 && text.charAt(pos - 2) == '/') && pos <= text.length() && text.charAt(pos - 1) == '>')
        {
          current = element;
        }
      }
    }
    for (DOMNode node = current; node != document && node != null; node = node.parent)
    {
      node.end = text.length();
    }
    return document;
  }

  /** Reads the attributes up to the end of the start tag; returns the offset after the tag. */
  private static int parseAttributes(String text, int pos, DOMElement element)
  {
    while (pos < text.length())
    {
      char c = text.charAt(pos);
      if (c == '>')
      {
        return pos + 1;
      }
      if (c == '<')
      {
        return pos;
      }
      if (Character.isWhitespace(c) || c == '/')
      {
        pos++;
        continue;
      }
      int nameStart = pos;
      int nameEnd = nameEnd(text, pos);
      if (nameEnd == nameStart)
      {
        pos++;
        continue;
      }
      String name = text.substring(nameStart, nameEnd);
      pos = skipWhitespace(text, nameEnd);
      String value = null;
      int valueStart = pos;
      if (pos < text.length() && text.charAt(pos) == '=')
      {
        pos = skipWhitespace(text, pos + 1);
        valueStart = pos;
        if (pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\''))
        {
          int close = text.indexOf(text.charAt(pos), pos + 1);
          int valueEnd = close < 0 ? text.length() : close + 1;
          value = text.substring(pos + 1, close < 0 ? text.length() : close);
          pos = valueEnd;
        }
        else
        {
          pos = nameEnd(text, pos);
          value = text.substring(valueStart, pos);
        }
      }
      var attr = new DOMAttr(name, nameStart, value, valueStart, pos);
      attr.parent = element;
      element.attributes.add(attr);
    }
    return pos;
  }

  private static int nameEnd(String text, int pos)
  {
    while (pos < text.length())
    {
      char c = text.charAt(pos);
      if (Character.isWhitespace(c) || c == '>' || c == '/' || c == '=' || c == '<' || c == '"' || c == '\'')
      {
        break;
      }
      pos++;
    }
    return pos;
  }

  private static int skipWhitespace(String text, int pos)
  {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
    {
      pos++;
    }
    return pos;
  }

  private static int skipTo(String text, String end, int pos)
  {
    int found = text.indexOf(end, pos + 1);
    return found < 0 ? text.length() : found + end.length();
  }
}
