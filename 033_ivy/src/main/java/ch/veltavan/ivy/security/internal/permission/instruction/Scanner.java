package ch.veltavan.ivy.security.internal.permission.instruction;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import java_cup.runtime.Symbol;

/**
 * Splits a permission rule, e.g. <code>SESSION OWNS CaseRead PERMISSION OR IS SYSTEM</code>, into
 * the terminal symbols of the rule grammar ({@link Symbols}). Key words are written in upper case;
 * any other word of letters, digits and underscores is an identifier, whose text is the symbol's
 * value. Positions are character offsets into the rule.
 */
public class Scanner implements java_cup.runtime.Scanner
{
  private static final Map<String, Integer> KEY_WORDS = Map.ofEntries(
          Map.entry("OR", Symbols.OR),
          Map.entry("AND", Symbols.AND),
          Map.entry("SYSTEM", Symbols.SYSTEM),
          Map.entry("SESSION", Symbols.SESSION),
          Map.entry("MATCHES", Symbols.MATCHES),
          Map.entry("IN", Symbols.IN),
          Map.entry("ALL", Symbols.ALL),
          Map.entry("ANY", Symbols.ANY),
          Map.entry("IS", Symbols.IS),
          Map.entry("OF", Symbols.OF),
          Map.entry("THIS", Symbols.THIS),
          Map.entry("OWNS", Symbols.OWNS),
          Map.entry("PERMISSION", Symbols.PERMISSION));

  private final Reader reader;
  private int position = 0;
  /** The character read ahead, -2 if none has been read yet, -1 at the end of the rule. */
  private int next = -2;

  public Scanner(Reader reader)
  {
    this.reader = reader;
  }

  @Override
  public Symbol next_token() throws IOException
  {
    int c = peek();
    while (c >= 0 && Character.isWhitespace(c))
    {
      read();
      c = peek();
    }
    int start = position;
    if (c < 0)
    {
      return symbol(Symbols.EOF, start, start, null);
    }
    if (isIdentifierPart(c))
    {
      StringBuilder word = new StringBuilder();
      while (c >= 0 && isIdentifierPart(c))
      {
        word.append((char) read());
        c = peek();
      }
      String text = word.toString();
      Integer keyWord = KEY_WORDS.get(text);
      if (keyWord != null)
      {
        return symbol(keyWord, start, position, null);
      }
      return symbol(Symbols.IDENTIFIER, start, position, text);
    }
    read();
    switch (c)
    {
      case '(':
        return symbol(Symbols.L_PARENT, start, position, null);
      case ')':
        return symbol(Symbols.R_PARENT, start, position, null);
      case '.':
        return symbol(Symbols.DOT, start, position, null);
      case '@':
        return symbol(Symbols.AT, start, position, null);
      default:
        return symbol(Symbols.ILLEGAL, start, position, String.valueOf((char) c));
    }
  }

  private static boolean isIdentifierPart(int c)
  {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private int peek() throws IOException
  {
    if (next == -2)
    {
      next = reader.read();
    }
    return next;
  }

  private int read() throws IOException
  {
    int c = peek();
    next = -2;
    if (c >= 0)
    {
      position++;
    }
    return c;
  }

  private static Symbol symbol(int id, int left, int right, Object value)
  {
    String name = Symbols.terminalNames[id];
    return value == null ? new TerminalSymbol(id, name, left, right) : new TerminalSymbol(id, name, left, right, value);
  }
}
