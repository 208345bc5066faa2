// Stand-in for the Eclipse structured source editing core (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.core.internal.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.xml.core.internal.parser.XMLSourceParser;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;

/**
 * A text document with the parser of its source. The stand-in divides the text into structured
 * regions the way XML markup stands: one per tag (made of its open, name, attribute and close text
 * regions), comment, CDATA section, processing instruction, declaration, entity or character
 * reference, and one per run of text between them. The regions are made anew when the text has
 * changed since they were last asked for.
 */
public class BasicStructuredDocument extends Document implements IStructuredDocument
{
  private XMLSourceParser parser;
  private String regionsText;
  private List<StructuredRegion> regions = List.of();

  public XMLSourceParser getParser()
  {
    return parser;
  }

  /**
   * Only stores the parser in this stub; the regions come from split below, whereas the Eclipse
   * document builds its regions with this parser.
   */
  public void setParser(XMLSourceParser parser)
  {
    this.parser = parser;
  }

  @Override
  public int getLineOfOffset(int offset)
  {
    try
    {
      return super.getLineOfOffset(offset);
    }
    catch (BadLocationException ex)
    {
      return -1;
    }
  }

  @Override
  public IStructuredDocumentRegion getRegionAtCharacterOffset(int offset)
  {
    for (StructuredRegion region : regions())
    {
      if (region.containsOffset(offset))
      {
        return region;
      }
    }
    return null;
  }

  @Override
  public IStructuredDocumentRegion[] getStructuredDocumentRegions()
  {
    return regions().toArray(new IStructuredDocumentRegion[0]);
  }

  /**
   * Rebuilds every region from scratch on the first query after any text change, whereas Eclipse
   * reparses as the document changes.
   */
  private synchronized List<StructuredRegion> regions()
  {
    String text = get();
    if (!text.equals(regionsText))
    {
      regionsText = text;
      regions = split(text);
    }
    return regions;
  }

  private List<StructuredRegion> split(String text)
  {
    List<StructuredRegion> result = new ArrayList<>();
    int pos = 0;
    while (pos < text.length())
    {
      StructuredRegion region = new StructuredRegion(text, pos);
      // Each comment, CDATA section, processing instruction and declaration becomes a single text
      // region here, whereas the Eclipse parser splits these into open, content and close regions.
      if (text.startsWith("<!--", pos))
      {
        pos = region.add(DOMRegionContext.XML_COMMENT_TEXT, endAfter(text, "-->", pos + 4));
      }
      else if (text.startsWith("<![CDATA[", pos))
      {
        pos = region.add("XML_CDATA_TEXT", endAfter(text, "]]>", pos + 9));
      }
      else if (text.startsWith("<?", pos))
      {
        String type = text.startsWith("<?xml", pos) && pos + 5 < text.length() && Character.isWhitespace(text.charAt(pos + 5))
            ? "XML_DECLARATION_OPEN" : "XML_PI_OPEN";
        pos = region.add(type, endAfter(text, "?>", pos + 2));
      }
      else if (text.startsWith("<!", pos))
      {
        int end = text.indexOf('[', pos) >= 0 && text.indexOf('[', pos) < endAfter(text, ">", pos)
            ? endAfter(text, "]", pos) : pos;
        pos = region.add("XML_DOCTYPE_DECLARATION", endAfter(text, ">", end));
      }
      else if (text.startsWith("</", pos))
      {
        pos = region.add(DOMRegionContext.XML_END_TAG_OPEN, pos + 2);
        pos = region.add(DOMRegionContext.XML_TAG_NAME, nameEnd(text, pos));
        pos = region.add(DOMRegionContext.XML_TAG_CLOSE, endAfter(text, ">", pos));
      }
      else if (text.charAt(pos) == '<')
      {
        pos = tag(region, text, pos);
      }
      else if (text.charAt(pos) == '&')
      {
        String type = text.startsWith("&#", pos) ? "XML_CHAR_REFERENCE" : "XML_ENTITY_REFERENCE";
        pos = region.add(type, endAfter(text, ";", pos));
      }
      else
      {
        int end = pos;
        while (end < text.length() && text.charAt(end) != '<' && text.charAt(end) != '&')
        {
          end++;
        }
        pos = region.add(DOMRegionContext.XML_CONTENT, end);
      }
      if (!result.isEmpty())
      {
        result.get(result.size() - 1).next = region;
      }
      result.add(region);
    }
    return result;
  }

  /** a start tag: open, name, then name, equals and value of each attribute, and its close */
  private static int tag(StructuredRegion region, String text, int pos)
  {
    pos = region.add(DOMRegionContext.XML_TAG_OPEN, pos + 1);
    pos = region.add(DOMRegionContext.XML_TAG_NAME, nameEnd(text, pos));
    while (pos < text.length())
    {
      char c = text.charAt(pos);
      if (c == '>')
      {
        return region.add(DOMRegionContext.XML_TAG_CLOSE, pos + 1);
      }
      if (text.startsWith("/>", pos))
      {
        return region.add(DOMRegionContext.XML_EMPTY_TAG_CLOSE, pos + 2);
      }
      if (c == '=')
      {
        pos = region.add(DOMRegionContext.XML_TAG_ATTRIBUTE_EQUALS, pos + 1);
      }
      else if (c == '"' || c == '\'')
      {
        int close = text.indexOf(c, pos + 1);
        pos = region.add(DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE, close < 0 ? text.length() : close + 1);
      }
      else
      {
        pos = region.add(DOMRegionContext.XML_TAG_ATTRIBUTE_NAME, Math.max(nameEnd(text, pos), pos + 1));
      }
    }
    return pos;
  }

  private static int nameEnd(String text, int pos)
  {
    while (pos < text.length() && "<>/=\"'".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos)))
    {
      pos++;
    }
    return pos;
  }

  private static int endAfter(String text, String close, int pos)
  {
    int end = text.indexOf(close, pos);
    return end < 0 ? text.length() : end + close.length();
  }

  /** A text region; its start is relative to the structured region that holds it. */
  private static final class TextRegion implements ITextRegion
  {
    private final String type;
    private final int start;
    private final int textLength;
    private final int length;

    private TextRegion(String type, int start, int textLength, int length)
    {
      this.type = type;
      this.start = start;
      this.textLength = textLength;
      this.length = length;
    }

    @Override
    public String getType()
    {
      return type;
    }

    @Override
    public int getStart()
    {
      return start;
    }

    @Override
    public int getEnd()
    {
      return start + length;
    }

    @Override
    public int getLength()
    {
      return length;
    }

    @Override
    public int getTextLength()
    {
      return textLength;
    }
  }

  private final class StructuredRegion implements IStructuredDocumentRegion, ITextRegionList
  {
    private final String text;
    private final int start;
    private final List<ITextRegion> textRegions = new ArrayList<>();
    private int end;
    private StructuredRegion next;

    private StructuredRegion(String text, int start)
    {
      this.text = text;
      this.start = start;
      this.end = start;
    }

    /**
     * Adds the text region from the current end to textEnd; after a name, an equals sign or a value
     * in a tag the white space belongs to it as well. Gives the new end.
     */
    private int add(String type, int textEnd)
    {
      int fullEnd = textEnd;
      if (List.of(DOMRegionContext.XML_TAG_NAME, DOMRegionContext.XML_TAG_ATTRIBUTE_NAME, DOMRegionContext.XML_TAG_ATTRIBUTE_EQUALS,
          DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE).contains(type))
      {
        while (fullEnd < text.length() && Character.isWhitespace(text.charAt(fullEnd)))
        {
          fullEnd++;
        }
      }
      textRegions.add(new TextRegion(type, end - start, textEnd - end, fullEnd - end));
      end = fullEnd;
      return end;
    }

    @Override
    public String getType()
    {
      return textRegions.get(0).getType();
    }

    @Override
    public int getStart()
    {
      return start;
    }

    @Override
    public int getEnd()
    {
      return end;
    }

    @Override
    public int getLength()
    {
      return end - start;
    }

    @Override
    public int getTextLength()
    {
      return end - start;
    }

    @Override
    public int getStartOffset()
    {
      return start;
    }

    @Override
    public int getEndOffset()
    {
      return end;
    }

    @Override
    public boolean containsOffset(int offset)
    {
      return start <= offset && offset < end;
    }

    @Override
    public ITextRegion getFirstRegion()
    {
      return textRegions.get(0);
    }

    @Override
    public ITextRegionList getRegions()
    {
      return this;
    }

    @Override
    public String getText(ITextRegion region)
    {
      return getFullText(region);
    }

    @Override
    public IStructuredDocumentRegion getNext()
    {
      return next;
    }

    @Override
    public IStructuredDocument getParentDocument()
    {
      return BasicStructuredDocument.this;
    }

    /**
     * Stops at the text length, so trailing white space is left out and getText gives the same
     * string; in Eclipse, full text covers the whole length including white space and only getText
     * drops it.
     */
    @Override
    public String getFullText(ITextRegion region)
    {
      return text.substring(getStartOffset(region), getStartOffset(region) + region.getTextLength());
    }

    @Override
    public ITextRegion getRegionAtCharacterOffset(int offset)
    {
      for (ITextRegion region : textRegions)
      {
        if (getStartOffset(region) <= offset && offset < start + region.getEnd())
        {
          return region;
        }
      }
      return null;
    }

    @Override
    public int getStartOffset(ITextRegion region)
    {
      return start + region.getStart();
    }

    @Override
    public ITextRegion get(int index)
    {
      return textRegions.get(index);
    }

    @Override
    public int size()
    {
      return textRegions.size();
    }

    @Override
    public int indexOf(ITextRegion region)
    {
      return textRegions.indexOf(region);
    }
  }
}
