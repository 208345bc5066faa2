// Stand-in for org.eclipse.lemminx.commons.TextDocument of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.commons;

import org.eclipse.lsp4j.Position;

/** A text with its uri; converts between offsets and line/character positions. */
public class TextDocument
{
  private final String uri;
  private final String text;

  public TextDocument(String text, String uri)
  {
    this.text = text == null ? "" : text;
    this.uri = uri;
  }

  public String getUri()
  {
    return uri;
  }

  public String getText()
  {
    return text;
  }

  public Position positionAt(int offset) throws BadLocationException
  {
    if (offset < 0 || offset > text.length())
    {
      throw new BadLocationException("Offset " + offset + " is outside the document");
    }
    int line = 0;
    int lineStart = 0;
    for (int i = 0; i < offset; i++)
    {
      if (text.charAt(i) == '\n')
      {
        line++;
        lineStart = i + 1;
      }
    }
    return new Position(line, offset - lineStart);
  }

  public int offsetAt(Position position) throws BadLocationException
  {
    int line = 0;
    int offset = 0;
    while (line < position.getLine())
    {
      offset = text.indexOf('\n', offset);
      if (offset < 0)
      {
        throw new BadLocationException("Line " + position.getLine() + " is outside the document");
      }
      offset++;
      line++;
    }
    int lineEnd = text.indexOf('\n', offset);
    int result = offset + position.getCharacter();
    if (result > (lineEnd < 0 ? text.length() : lineEnd))
    {
      throw new BadLocationException("Character " + position.getCharacter() + " is outside line " + line);
    }
    return result;
  }
}
