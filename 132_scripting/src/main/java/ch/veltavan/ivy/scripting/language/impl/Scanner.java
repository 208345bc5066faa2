/*
 * Turns IvyScript text into java_cup Symbols one call of next_token at a time. The constructor
 * reads the whole Reader into text, and next_token scans it from pos. Each call skips white space
 * and comments, then tries in order an identifier or keyword, a number, a quoted string, the
 * operator table, and finally a one-character ILLEGAL symbol. Once the text is used up, every
 * further call returns EOF at the end offset.
 */
package ch.veltavan.ivy.scripting.language.impl;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import java_cup.runtime.Symbol;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Splits IvyScript into the terminal symbols of {@link Symbols}. Positions are character offsets
 * into the script, left inclusive and right exclusive. Identifiers carry their name as value
 * (HASH_IDENTIFIER with its leading '#'), CONSTANT_LITERAL its String or Number, every other symbol
 * its text. Line and block comments and white space are skipped; a character that starts no
 * symbol, or a string that is not closed, gives ILLEGAL.
 */
public class Scanner implements java_cup.runtime.Scanner
{
  /**
   * Lookup is case-sensitive: "if" is the statement keyword and "IF" the macro, and any other
   * spelling stays an identifier.
   */
  private static final Map<String, Integer> KEY_WORDS = Map.ofEntries(
          Map.entry("if", Symbols.IF),
          Map.entry("else", Symbols.ELSE),
          Map.entry("for", Symbols.FOR),
          Map.entry("while", Symbols.WHILE),
          Map.entry("break", Symbols.BREAK),
          Map.entry("continue", Symbols.CONTINUE),
          Map.entry("true", Symbols.TRUE),
          Map.entry("false", Symbols.FALSE),
          Map.entry("null", Symbols.NULL),
          Map.entry("IF", Symbols.IF_MACRO),
          Map.entry("new", Symbols.NEW),
          Map.entry("instanceof", Symbols.INSTANCEOF),
          Map.entry("as", Symbols.AS),
          Map.entry("import", Symbols.IMPORT),
          Map.entry("try", Symbols.TRY),
          Map.entry("catch", Symbols.CATCH),
          Map.entry("finally", Symbols.FINALLY));

  /** Operators, longest first so that the first match is the longest one. */
  private static final String[] OPERATORS = {
    ">>>", "**=",
    "**", "*=", "+=", "++", "-=", "--", "/=", "%=", "==", "!=", "<>", "<<", "<=", ">>", ">=",
    "&&", "||",
    "*", "+", "-", "/", "%", "=", "!", "<", ">", "&", "|", "^", "~",
    ";", ":", ".", ",", "?", "(", ")", "[", "]", "{", "}"};

  /**
   * Parallel to OPERATORS by index, for example "<>" to NOT_EQ_P; an added operator must take the
   * same position in both arrays.
   */
  private static final int[] OPERATOR_SYMBOLS = {
    Symbols.SHIFT_R_SIGN, Symbols.POWER_ASSIGN,
    Symbols.POWER, Symbols.TIMES_ASSIGN, Symbols.PLUS_ASSIGN, Symbols.PLUS_PLUS, Symbols.MINUS_ASSIGN,
    Symbols.MINUS_MINUS, Symbols.DIVIDE_ASSIGN, Symbols.MOD_ASSIGN, Symbols.EQ, Symbols.NOT_EQ_J,
    Symbols.NOT_EQ_P, Symbols.SHIFT_L, Symbols.LESS_EQ, Symbols.SHIFT_R, Symbols.GREATER_EQ,
    Symbols.AND_AND, Symbols.OR_OR,
    Symbols.TIMES, Symbols.PLUS, Symbols.MINUS, Symbols.DIVIDE, Symbols.MOD, Symbols.ASSIGN, Symbols.NOT,
    Symbols.LESS, Symbols.GREATER, Symbols.AND, Symbols.OR, Symbols.XOR, Symbols.TILDE,
    Symbols.SEMI, Symbols.COLON, Symbols.DOT, Symbols.COMMA, Symbols.QUESTION, Symbols.L_PARENT,
    Symbols.R_PARENT, Symbols.L_BRACKET, Symbols.R_BRACKET, Symbols.L_BRACE, Symbols.R_BRACE};

  private static final String INITIALIZED = "initialized";

  private final String text;
  private int pos;

  public Scanner(Reader reader) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    char[] buffer = new char[4096];
    int count;
    while ((count = reader.read(buffer)) >= 0)
    {
      sb.append(buffer, 0, count);
    }
    text = sb.toString();
  }

  @Override
  public Symbol next_token()
  {
    // White space is skipped before start is recorded, so no symbol's range includes it.
    skipWhiteSpaceAndComments();
    int start = pos;
    if (pos >= text.length())
    {
      // At the end EOF has zero width at the text's length, and pos stays there for later calls.
      return new Symbol(Symbols.EOF, start, start, null);
    }
    char c = text.charAt(pos);
    // '#' starts an identifier only when an identifier character follows; a lone '#' becomes
    // ILLEGAL.
    if (Character.isJavaIdentifierStart(c) || (c == '#' && pos + 1 < text.length() && Character.isJavaIdentifierStart(text.charAt(pos + 1))))
    {
      return word(c == '#');
    }
    // A dot followed by a digit starts a number, so ".5" is a number while "a.b" gives a DOT.
    if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))))
    {
      return number();
    }
    if (c == '"' || c == '\'')
    {
      return string(c);
    }
    for (int i = 0; i < OPERATORS.length; i++)
    {
      // The first match wins, which is why longer operators come first: ">>>" is found before ">>"
      // and ">".
      if (text.startsWith(OPERATORS[i], pos))
      {
        pos += OPERATORS[i].length();
        return new Symbol(OPERATOR_SYMBOLS[i], start, pos, OPERATORS[i]);
      }
    }
    pos++;
    return new Symbol(Symbols.ILLEGAL, start, pos, String.valueOf(c));
  }

  private void skipWhiteSpaceAndComments()
  {
    while (pos < text.length())
    {
      if (Character.isWhitespace(text.charAt(pos)))
      {
        pos++;
      }
      else if (text.startsWith("//", pos))
      {
        // A line comment also consumes its newline; a comment on the last line runs to the end.
        int end = text.indexOf('\n', pos);
        pos = end < 0 ? text.length() : end + 1;
      }
      else if (text.startsWith("/*", pos))
      {
        int end = text.indexOf("*/", pos + 2);
        // An unclosed block comment swallows the rest of the script, which then ends with EOF.
        pos = end < 0 ? text.length() : end + 2;
      }
      else
      {
        return;
      }
    }
  }

  private Symbol word(boolean hash)
  {
    int start = pos;
    pos++;
    while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos)))
    {
      pos++;
    }
    String name = text.substring(start, pos);
    if (hash)
    {
      return new Symbol(Symbols.HASH_IDENTIFIER, start, pos, name);
    }
    if ("is".equals(name))
    {
      // "is initialized" is one symbol; the words may stand apart by any white space.
      int next = pos;
      while (next < text.length() && Character.isWhitespace(text.charAt(next)))
      {
        next++;
      }
      int end = next + INITIALIZED.length();
      // At least one white space character must separate the words, and "initialized" must end
      // there, so "is initializedX" leaves "is" as an identifier.
      if (next > pos && text.startsWith(INITIALIZED, next) 
              && (end >= text.length() || !Character.isJavaIdentifierPart(text.charAt(end))))
      {
        pos = end;
        // The value is normalized to a single space whatever white space stood between the words.
        return new Symbol(Symbols.IS_INITIALIZED, start, pos, "is initialized");
      }
    }
    Integer keyWord = KEY_WORDS.get(name);
    return new Symbol(keyWord != null ? keyWord : Symbols.IDENTIFIER, start, pos, name);
  }

  private Symbol number()
  {
    int start = pos;
    // A fraction is taken only when a digit follows the dot: "1.5" is floating, and for ".5"
    // skipDigits stops at once on the dot, while "1.x" gives the integer 1 followed by a DOT.
    boolean floating = skipDigits() == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1));
    if (floating)
    {
      pos++;
      skipDigits();
    }
    if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E'))
    {
      int exponent = pos + 1;
      if (exponent < text.length() && (text.charAt(exponent) == '+' || text.charAt(exponent) == '-'))
      {
        exponent++;
      }
      // An exponent needs at least one digit: "2e3" and "2e-3" are floating, while "2e" gives the
      // integer 2 followed by the identifier "e".
      if (exponent < text.length() && Character.isDigit(text.charAt(exponent)))
      {
        pos = exponent;
        skipDigits();
        floating = true;
      }
    }
    String literal = text.substring(start, pos);
    Number value = floating ? ScannerUtil.parseFloating(literal) : ScannerUtil.parseInteger(literal);
    return new Symbol(Symbols.CONSTANT_LITERAL, start, pos, value);
  }

  /**
   * Moves past the digits at the current position and gives the character after them, or 0 at the
   * end of the script.
   */
  private char skipDigits()
  {
    while (pos < text.length() && Character.isDigit(text.charAt(pos)))
    {
      pos++;
    }
    // The 0 returned at the end never equals '.', so number takes no fraction there.
    return pos < text.length() ? text.charAt(pos) : 0;
  }

  /**
   * A string in double or single quotes, on one or more lines, with the escapes of Java.
   */
  private Symbol string(char quote)
  {
    int start = pos;
    pos++;
    while (pos < text.length() && text.charAt(pos) != quote)
    {
      // A backslash skips the character after it, so an escaped quote does not end the string.
      pos += text.charAt(pos) == '\\' ? 2 : 1;
    }
    if (pos >= text.length())
    {
      // A trailing backslash can move pos past the end, so it is clamped before the ILLEGAL symbol
      // is built from the rest of the text.
      pos = text.length();
      return new Symbol(Symbols.ILLEGAL, start, pos, text.substring(start));
    }
    pos++;
    // The quoted text, quotes included, goes through ScannerUtil.removeQuotes, and its Java
    // escapes are then unescaped by commons-text.
    String value = StringEscapeUtils.unescapeJava(ScannerUtil.removeQuotes(text.substring(start, pos)));
    return new Symbol(Symbols.CONSTANT_LITERAL, start, pos, value);
  }
}
