/*
 * Turns a WHERE condition string into a BooleanExpression tree. A Tokenizer first splits the whole
 * text into tokens. The parser then walks that list by recursive descent, using the shared index
 * pos: or() calls and(), and() calls not(), not() calls relation(), and relation() reads terms. As
 * a result AND binds tighter than OR, and NOT binds tighter than AND. Every failure is thrown as
 * IllegalArgumentException.
 */
package ch.veltavan.db.sql;

import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.ListConstant;
import ch.veltavan.logicalexpression.Not;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.RelationalOperator;
import ch.veltavan.logicalexpression.StringConstant;
import ch.veltavan.logicalexpression.Term;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Parses the condition of a WHERE clause, e.g.
 * <code>Name LIKE 'A%' AND (Id = &lt;%=in.id%&gt; OR Parent IS NULL)</code>, into a
 * {@link BooleanExpression}. Macros <code>&lt;%=script%&gt;</code> become {@link Parameter}s
 * labelled with the script, names become {@link ColumnName}s.
 */
public final class MacroAwareConditionParser
{
  /**
   * Tokens are built once, in the constructor; pos is the index of the next unread token and is
   * shared by every reading helper.
   */
  private final List<Token> tokens;
  private int pos;

  private MacroAwareConditionParser(String condition)
  {
    this.tokens = new Tokenizer(condition).tokenize();
  }

  /**
   * @throws IllegalArgumentException if the condition is not valid
   */
  public static BooleanExpression parse(String condition)
  {
    MacroAwareConditionParser parser = new MacroAwareConditionParser(condition);
    BooleanExpression expression = parser.or();
    // Text left after a complete expression is an error. For example, in "A = 1 B", or() stops at
    // B with pos 3, so this throws "Unexpected 'B' in condition at token 4".
    if (!parser.atEnd())
    {
      throw parser.error("Unexpected '" + parser.peek().text + "'");
    }
    return expression;
  }

  /**
   * A single operand is returned as it is, so no one-element Or is built. "a=1 OR b=2 OR c=3"
   * gives one Or with three children rather than nested ones.
   */
  private BooleanExpression or()
  {
    BooleanExpression first = and();
    if (!isKeyword("OR"))
    {
      return first;
    }
    Or or = new Or();
    or.add(first);
    while (acceptKeyword("OR"))
    {
      or.add(and());
    }
    return or;
  }

  /**
   * Works like or() one level down: each operand is read by not(), so "a=1 OR b=2 AND c=3" puts
   * the And inside the Or.
   */
  private BooleanExpression and()
  {
    BooleanExpression first = not();
    if (!isKeyword("AND"))
    {
      return first;
    }
    And and = new And();
    and.add(first);
    while (acceptKeyword("AND"))
    {
      and.add(not());
    }
    return and;
  }

  /**
   * NOT recurses into itself, so "NOT NOT a=1" yields two nested Not nodes. A parenthesis restarts
   * at or(), which lets OR appear inside AND.
   */
  private BooleanExpression not()
  {
    if (acceptKeyword("NOT"))
    {
      return new Not(not());
    }
    if (isSymbol("("))
    {
      next();
      BooleanExpression expression = or();
      expectSymbol(")");
      return expression;
    }
    return relation();
  }

  /**
   * After IS, an optional NOT is read and NULL is required. A NOT before LIKE or IN selects the
   * negated operator. Plain comparison operators may not follow NOT.
   */
  private BooleanExpression relation()
  {
    Term left = term();
    if (acceptKeyword("IS"))
    {
      boolean negated = acceptKeyword("NOT");
      expectKeyword("NULL");
      return new BinaryRelation(left, negated ? RelationalOperator.IS_NOT : RelationalOperator.IS, NULL.getSingleton());
    }
    boolean negated = acceptKeyword("NOT");
    if (acceptKeyword("LIKE"))
    {
      return new BinaryRelation(left, negated ? RelationalOperator.NOT_LIKE : RelationalOperator.LIKE, term());
    }
    if (acceptKeyword("IN"))
    {
      // IN needs at least one value inside the parentheses. Each value is a full term, so macros
      // and ? placeholders are allowed in the list.
      expectSymbol("(");
      List<Term> values = new ArrayList<>();
      values.add(term());
      while (acceptSymbol(","))
      {
        values.add(term());
      }
      expectSymbol(")");
      return new BinaryRelation(left, negated ? RelationalOperator.NOT_IN : RelationalOperator.IN, new ListConstant<>(values));
    }
    if (negated)
    {
      throw error("LIKE or IN expected after NOT");
    }
    // The operator is consumed before it is checked, so a name or a value here is reported as a
    // missing comparison operator.
    Token operator = next();
    if (operator.kind != Kind.SYMBOL)
    {
      throw error("Comparison operator expected instead of '" + operator.text + "'");
    }
    RelationalOperator relationalOperator = switch (operator.text)
    {
      case "=" -> RelationalOperator.EQUAL;
      // Both spellings map to the same UNEQUAL operator.
      case "<>", "!=" -> RelationalOperator.UNEQUAL;
      case "<" -> RelationalOperator.SMALLER;
      case ">" -> RelationalOperator.LARGER;
      case "<=" -> RelationalOperator.EQUAL_OR_SMALLER;
      case ">=" -> RelationalOperator.EQUAL_OR_LARGER;
      default -> throw error("Comparison operator expected instead of '" + operator.text + "'");
    };
    return new BinaryRelation(left, relationalOperator, term());
  }

  /**
   * Reads one value or column. A macro becomes a Parameter labelled with its script, while ?
   * becomes a Parameter without a label. A minus directly before a number gives a negative
   * constant: "- 5" is tokenized as "-" and "5" and yields -5.
   */
  private Term term()
  {
    Token token = next();
    switch (token.kind)
    {
      case MACRO:
        return new Parameter(token.text);
      case STRING:
        return new StringConstant(token.text);
      case NUMBER:
        return new NumericConstant(new BigDecimal(token.text));
      case QUOTED_NAME:
        return columnName(token.text);
      case NAME:
        // Only an unquoted NULL, in any letter case, is the NULL term. A quoted "NULL" stays a
        // column name.
        if ("NULL".equals(token.text.toUpperCase(Locale.ROOT)))
        {
          return NULL.getSingleton();
        }
        return columnName(token.text);
      case SYMBOL:
        if ("?".equals(token.text))
        {
          return new Parameter(null);
        }
        if ("-".equals(token.text) && !atEnd() && peek().kind == Kind.NUMBER)
        {
          return new NumericConstant(new BigDecimal(next().text).negate());
        }
        throw error("Value or column expected instead of '" + token.text + "'");
      default:
        throw error("Value or column expected");
    }
  }

  /**
   * Splits at the last dot. "db.IWA_Task.State" gives table "db.IWA_Task" and column "State", and
   * a name without a dot has no table.
   */
  private static ColumnName columnName(String name)
  {
    int dot = name.lastIndexOf('.');
    if (dot < 0)
    {
      return new ColumnName(name);
    }
    return new ColumnName(name.substring(0, dot), name.substring(dot + 1));
  }

  private boolean atEnd()
  {
    return pos >= tokens.size();
  }

  /**
   * Callers check atEnd() first, because this reads the list without a bounds guard of its own.
   */
  private Token peek()
  {
    return tokens.get(pos);
  }

  /**
   * Running out of tokens while a value or operator is still expected ends here. An empty or blank
   * condition fails this way in term().
   */
  private Token next()
  {
    if (atEnd())
    {
      throw error("Unexpected end of condition");
    }
    return tokens.get(pos++);
  }

  /**
   * Keywords are NAME tokens compared upper-cased with Locale.ROOT. "and" and "And" both count,
   * but a quoted "AND" does not.
   */
  private boolean isKeyword(String keyword)
  {
    return !atEnd() && peek().kind == Kind.NAME && keyword.equals(peek().text.toUpperCase(Locale.ROOT));
  }

  private boolean acceptKeyword(String keyword)
  {
    if (isKeyword(keyword))
    {
      pos++;
      return true;
    }
    return false;
  }

  private void expectKeyword(String keyword)
  {
    if (!acceptKeyword(keyword))
    {
      throw error(keyword + " expected");
    }
  }

  private boolean isSymbol(String symbol)
  {
    return !atEnd() && peek().kind == Kind.SYMBOL && symbol.equals(peek().text);
  }

  private boolean acceptSymbol(String symbol)
  {
    if (isSymbol(symbol))
    {
      pos++;
      return true;
    }
    return false;
  }

  private void expectSymbol(String symbol)
  {
    if (!acceptSymbol(symbol))
    {
      throw error("'" + symbol + "' expected");
    }
  }

  /**
   * Returns the exception rather than throwing it, so callers write "throw error(...)", which also
   * works as a switch default. The position is reported 1-based.
   */
  private IllegalArgumentException error(String message)
  {
    return new IllegalArgumentException(message + " in condition at token " + (pos + 1));
  }

  private enum Kind
  {
    NAME, QUOTED_NAME, STRING, NUMBER, MACRO, SYMBOL
  }

  /**
   * For STRING and quoted names, text holds the value without its quotes. For MACRO, it holds the
   * trimmed script.
   */
  private record Token(Kind kind, String text)
  {
  }

  /**
   * Has its own character index, independent of the parser's token index.
   */
  private static final class Tokenizer
  {
    private final String text;
    private int pos;

    private Tokenizer(String text)
    {
      this.text = text;
    }

    /**
     * Whitespace is skipped before each token. When only whitespace remains, the list collected so
     * far is returned.
     */
    private List<Token> tokenize()
    {
      List<Token> tokens = new ArrayList<>();
      while (true)
      {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        {
          pos++;
        }
        if (pos >= text.length())
        {
          return tokens;
        }
        tokens.add(token());
      }
    }

    private Token token()
    {
      char ch = text.charAt(pos);
      // Macros are tested first, because "<%=" would otherwise start with the symbol "<". The
      // first "%>" ends the macro, so "<%= in.id %>" gives the script "in.id".
      if (text.startsWith("<%=", pos))
      {
        int end = text.indexOf("%>", pos + 3);
        if (end < 0)
        {
          throw new IllegalArgumentException("Macro not closed with %>");
        }
        String script = text.substring(pos + 3, end).trim();
        pos = end + 2;
        return new Token(Kind.MACRO, script);
      }
      if (ch == '\'')
      {
        return quoted('\'', '\'', Kind.STRING);
      }
      if (ch == '"')
      {
        return quotedName('"', '"');
      }
      if (ch == '`')
      {
        return quotedName('`', '`');
      }
      if (ch == '[')
      {
        return quotedName('[', ']');
      }
      // A number is a run of digits and dots starting with a digit, or with a dot followed by a
      // digit, such as ".5". A run like "1.2.3" forms one token, and BigDecimal later rejects it
      // with a NumberFormatException, which is an IllegalArgumentException.
      if (Character.isDigit(ch) || (ch == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))))
      {
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
        {
          pos++;
        }
        return new Token(Kind.NUMBER, text.substring(start, pos));
      }
      if (Character.isLetter(ch) || ch == '_')
      {
        int start = pos;
        // Dots, $ and # belong to a name, so "IWA_Task.State" is a single NAME token. Keywords
        // such as AND are NAME tokens too.
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_.$#".indexOf(text.charAt(pos)) >= 0))
        {
          pos++;
        }
        return new Token(Kind.NAME, text.substring(start, pos));
      }
      // Two-character operators are tried before single characters, so "<=" is not split into "<"
      // and "=".
      for (String symbol : new String[] {"<=", ">=", "<>", "!="})
      {
        if (text.startsWith(symbol, pos))
        {
          pos += 2;
          return new Token(Kind.SYMBOL, symbol);
        }
      }
      if ("=<>(),?-".indexOf(ch) >= 0)
      {
        pos++;
        return new Token(Kind.SYMBOL, String.valueOf(ch));
      }
      // This message gives a 0-based character offset, not a token number.
      throw new IllegalArgumentException("Unexpected character '" + ch + "' in condition at " + pos);
    }

    /**
     * A quoted name, optionally followed by a dot and a further (quoted or plain) name part.
     */
    private Token quotedName(char open, char close)
    {
      // After the closing quote, a dot followed by more text starts another part, read with
      // token(). "[dbo].[Task]" becomes QUOTED_NAME "dbo.Task", and "\"T\".State" becomes
      // "T.State".
      String name = quoted(open, close, Kind.QUOTED_NAME).text;
      if (pos + 1 < text.length() && text.charAt(pos) == '.')
      {
        pos++;
        Token part = token();
        if (part.kind != Kind.NAME && part.kind != Kind.QUOTED_NAME)
        {
          throw new IllegalArgumentException("Name expected after '.' in condition at " + pos);
        }
        return new Token(Kind.QUOTED_NAME, name + "." + part.text);
      }
      return new Token(Kind.QUOTED_NAME, name);
    }

    /**
     * A quote inside is written twice, e.g. <code>'it''s'</code>.
     */
    private Token quoted(char open, char close, Kind kind)
    {
      StringBuilder value = new StringBuilder();
      // Skips the opening character. The loop then copies characters until a lone closing one.
      pos++;
      while (pos < text.length())
      {
        char ch = text.charAt(pos++);
        if (ch == close)
        {
          // Doubling counts as an escape only when the opening and closing characters are the
          // same. Between brackets, the first "]" always ends the name.
          if (pos < text.length() && text.charAt(pos) == close && open == close)
          {
            value.append(close);
            pos++;
            continue;
          }
          return new Token(kind, value.toString());
        }
        value.append(ch);
      }
      throw new IllegalArgumentException("Quote " + open + " not closed in condition");
    }
  }
}
