package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import ch.veltavan.ivy.project.conversion.file.FileContent.Range;

/**
 * Locates an attribute's raw text inside a start tag. range is in file positions. unescapedValue
 * is the raw text between the quotes, and escapedValue is the value as the XML parser reported it.
 */
public record AttributeValue(Range range, String unescapedValue, String escapedValue)
{
  private static final class Parser
  {
    private final String tag;
    private final Range tagRange;
    private final String name;
    private final String escapedValue;
    private int pos;

    private enum State
    {
      NORMAL,
      ENTITY,
      CARRIAGE_RETURN
    }

    public Parser(String tag, Range tagRange, String name, String escapedValue)
    {
      this.name = name;
      this.tag = tag;
      this.tagRange = tagRange;
      this.escapedValue = escapedValue;
    }

    /**
     * Tries each occurrence of name until one is followed by ="..." whose raw text matches
     * escapedValue. Returns null when none matches.
     */
    public AttributeValue parse()
    {
      pos = 0;
      Range relRange = null;
      do
      {
        relRange = parseNext();
        if (pos < 0)
        {
          return null;
        }
      }
      while (relRange == null);

      // Offsets from parseNext are relative to tag, so tag must start exactly at
      // tagRange.startPosition().
      Range range = new Range(tagRange.startPosition() + relRange.startPosition(),
              tagRange.startPosition() + relRange.endPosition());
      String unescapedValue = tag.substring(relRange.startPosition(), relRange.endPosition());
      return new AttributeValue(range, unescapedValue, escapedValue);
    }

    private Range parseNext()
    {
      pos = tag.indexOf(name, pos);
      if (pos < 0)
      {
        return null;
      }
      // only the end of a longer attribute name (a prefix like pt:name is kept)
      boolean partOfLongerName = pos > 0 && !Character.isWhitespace(tag.charAt(pos - 1)) && tag.charAt(pos - 1) != ':';
      pos += name.length();
      if (partOfLongerName)
      {
        return null;
      }
      consumeWhitespace();
      if (!isChar('='))
      {
        return null;
      }
      ++pos;
      consumeWhitespace();
      if (!isChar('"'))
      {
        // missing quotes (") around attribute value
        return null;
      }
      ++pos;
      return parseValue();
    }

    /**
     * Walks the raw value and checks it against escapedValue one parsed character at a time. An
     * entity counts as one character without being compared, and so does CR LF. For example, raw
     * "a &amp; b" (9 chars) matches "a & b" (5 chars), and the range still spans all 9 raw chars,
     * ending before the closing quote.
     */
    private Range parseValue()
    {
      int startPos = pos; // <name>="
      State state = State.NORMAL;
      int escaped = 0;
      while (!isChar('"'))
      {
        switch (state)
        {
          case NORMAL -> {
            if (isChar('&'))
            {
              // verify html entity encoding
              state = State.ENTITY;
            }
            else if (isChar('\r'))
            {
              // carriage return in new line also counts as 1 position (and needs to be removed to match with xhtml xml encoding)
              state = State.CARRIAGE_RETURN;
              if (isNotEscapedChar(escaped)) {
                // whitespace was not escaped
                return null;
              }
              ++escaped;
            }
            else if (isNotEscapedChar(escaped)) {
              // whitespace or html entity was not escaped
              return null;
            }
            else
            {
              ++escaped;
            }
          }
          case ENTITY -> {
            if (isChar(';')) {
              state = State.NORMAL;
              ++escaped;
            }
          }
          case CARRIAGE_RETURN -> {
            state = State.NORMAL;
            if (!isChar('\n'))
            {
              if (isNotEscapedChar(escaped)) {
                // previous whitespace was not escaped
                return null;
              }
              ++escaped;
            }
          }
          default -> {
          }
        }
        ++pos;
      }
      return escaped == escapedValue.length() ? new Range(startPos, pos) : null;
    }

    private boolean isNotEscapedChar(int escaped)
    {
      return escaped >= escapedValue.length() || escapedChar() != escapedValue.charAt(escaped);
    }

    private char escapedChar()
    {
      char ch = currentChar();
      // The XML parser reports literal tabs and line breaks in attribute values as spaces, so they
      // are compared as ' '.
      if (Character.isWhitespace(ch))
      {
        return ' ';
      }
      return ch;
    }

    private boolean isChar(char ch)
    {
      if (currentChar() == ch)
      {
        return true;
      }
      return false;
    }

    private char currentChar()
    {
      return tag.charAt(pos);
    }

    private void consumeWhitespace()
    {
      while (Character.isWhitespace(currentChar()))
      {
        ++pos;
      }
    }
  }

  public static final AttributeValue parse(String tag, Range tagRange, String name, String escapedValue)
  {
    return new Parser(tag, tagRange, name, escapedValue).parse();
  }
}
