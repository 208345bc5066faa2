package ch.veltavan.ivy.dialog.jsf.config.validation.el.impl;

import ch.veltavan.ivy.dialog.jsf.config.xml.TextRanges;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

/**
 * Cursor looking for tokens inside an EL {@code expression} string. It stays in
 * sync with the validation walk by mirroring the node sequence:
 * {@link #enterExpression()} / {@link #leaveExpression()} match the
 * expression boundaries, {@link #consumeLiteral(String)} matches literal
 * tokens and operators, and
 * {@link #consumeIdentifier(String)} matches bare identifiers outside of string
 * literals. Every consume returns the {@link ProjectValidatorResult.TextRange} of the matched token.
 */
public final class ExpressionCursor
{
  private final String expression;
  /**
   * Starts at 0 and only ever moves forward. Every search begins here.
   */
  private int index;

  public ExpressionCursor(String expression)
  {
    this.expression = expression;
  }

  public int position()
  {
    return this.index;
  }

  /**
   * Enters the next {@code #{} or {@code ${} expression (the first opener on or
   * after the cursor) and moves the cursor past the opening brace.
   */
  public void enterExpression()
  {
    int deferred = this.expression.indexOf("#{", this.index);
    int dynamic = this.expression.indexOf("${", this.index);
    // indexOf returns -1 when an opener is absent. Whichever opener comes first is entered.
    int start = earliestOf(deferred, dynamic);
    if (start < 0)
    {
      throw desync("no '#{' or '${' found");
    }
    // Skips both opener characters. For example, "#{" at offset 5 leaves the index at 7.
    this.index = start + 2;
  }

  /**
   * Moves the cursor past the next expression-closing brace {@code '}'}.
   */
  public void leaveExpression()
  {
    // Takes the first '}' after the cursor, wherever it occurs.
    int end = this.expression.indexOf('}', this.index);
    if (end < 0)
    {
      throw desync("no closing '}' found");
    }
    this.index = end + 1;
  }

  /**
   * Matches and consumes the next occurrence of {@code text} and returns its
   * {@link ProjectValidatorResult.TextRange}.
   */
  public ProjectValidatorResult.TextRange consumeLiteral(String text)
  {
    requireText(text);
    // This is a plain text search and, unlike consumeIdentifier, it does not skip quoted strings.
    int start = this.expression.indexOf(text, this.index);
    if (start < 0)
    {
      throw desync("literal '" + text + "' not found");
    }
    return advanceTo(start, start + text.length());
  }

  /**
   * Matches and consumes the next occurrence of {@code name} as a bare Java
   * identifier (not adjacent to other identifier characters) outside of any
   * quoted string, and returns its {@link ProjectValidatorResult.TextRange}. Quoted segments are
   * skipped so that e.g. the {@code data} in a string literal is not matched.
   */
  public ProjectValidatorResult.TextRange consumeIdentifier(String name)
  {
    requireText(name);
    // 0 means outside any quote. Otherwise it holds the opening quote character, so only that same
    // character closes the string. For example, the ' in "it's" does not end a double-quoted
    // string.
    char quote = 0;
    for (int i = this.index; i < this.expression.length(); i++)
    {
      char current = this.expression.charAt(i);
      if (quote != 0)
      {
        // inside a string literal -> skip till the end quote
        if (current == '\\')
        {
          // Skips the escaped character so that \" does not end the string.
          i++;
        }
        else if (current == quote)
        {
          quote = 0;
        }
      }
      else if (current == '\'' || current == '"')
      {
        quote = current;
      }
      else if (isIdentifierAt(name, i))
      {
        return advanceTo(i, i + name.length());
      }
    }
    throw desync("identifier '" + name + "' not found");
  }

  /**
   * Skips over the next quoted string, honouring backslash escapes and both
   * quote styles, leaving the cursor just past the closing quote. The literal
   * itself yields no {@link ProjectValidatorResult.TextRange}.
   */
  public void skipQuotedString()
  {
    int quoteStart = nextQuote();
    if (quoteStart < 0)
    {
      throw desync("no quoted string found");
    }
    char quote = this.expression.charAt(quoteStart);
    for (int i = quoteStart + 1; i < this.expression.length(); i++)
    {
      char current = this.expression.charAt(i);
      if (current == '\\')
      {
        // the escaped character does not terminate the literal
        i++;
      }
      else if (current == quote)
      {
        this.index = i + 1;
        return;
      }
    }
    throw desync("unterminated quoted string starting at " + quoteStart);
  }

  private ProjectValidatorResult.TextRange advanceTo(int start, int end)
  {
    // The cursor moves to just past the match. The end offset is one past the last matched
    // character.
    this.index = end;
    return TextRanges.of(start, end);
  }

  private void requireText(String text)
  {
    // An empty token would match at the cursor without advancing, so null and empty text are
    // rejected.
    if (text == null || text.isEmpty())
    {
      throw desync("expected non-empty token text but was "
              + (text == null ? "null" : "empty"));
    }
  }

  private boolean isIdentifierAt(String name, int start)
  {
    int end = start + name.length();
    // An out-of-range end also means no match.
    if (end > this.expression.length() || !this.expression.startsWith(name, start))
    {
      return false;
    }
    // not part of a larger identifier (e.g. matching the bare 'data' on
    // 'mydata' or 'data2')
    return !(start > 0 && Character.isJavaIdentifierPart(this.expression.charAt(start - 1)))
            && !(end != this.expression.length() && Character.isJavaIdentifierPart(this.expression.charAt(end)));
  }

  private int nextQuote()
  {
    int single = this.expression.indexOf('\'', this.index);
    int doubleQuote = this.expression.indexOf('"', this.index);
    return earliestOf(single, doubleQuote);
  }

  private static int earliestOf(int a, int b)
  {
    // -1 means not found. It is only returned when both searches fail.
    if (a < 0)
    {
      return b;
    }
    if (b < 0)
    {
      return a;
    }
    return Math.min(a, b);
  }

  private IllegalStateException desync(String reason)
  {
    // This is a RuntimeException, so ElValidatorImpl reports it as an internal error warning and
    // does not propagate it.
    return new IllegalStateException(
            "Lost sync with EL source at offset " + this.index + " in \"" + this.expression + "\": " + reason);
  }

}
