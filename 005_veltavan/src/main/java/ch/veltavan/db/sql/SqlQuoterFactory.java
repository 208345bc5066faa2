/*
 * Chooses the identifier quote characters and case folding for a database product, and writes
 * identifiers and string and date/time literals. MySQL and MariaDB get backticks, and SQL Server
 * and Access get square brackets. PostgreSQL gets double quotes with lower-case folding. Any other
 * product gets the shared standard quoter, which uses double quotes and upper-case folding. All
 * variants are StandardQuoter instances that differ only in these three settings.
 */
package ch.veltavan.db.sql;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

/**
 * Provides the {@link ISqlQuoter} of a database product.
 */
public final class SqlQuoterFactory
{
  /**
   * Holds only final settings, so one instance is shared by getStandardQuoter and the fallback of
   * getQuoter.
   */
  private static final ISqlQuoter STANDARD = new StandardQuoter('"', '"', name -> name.toUpperCase(Locale.ROOT));

  private SqlQuoterFactory()
  {
  }

  /**
   * @return quoter that follows the SQL standard: identifiers in double quotes, strings in single
   *         quotes
   */
  public static ISqlQuoter getStandardQuoter()
  {
    return STANDARD;
  }

  public static ISqlQuoter getQuoter(DatabaseProduct product)
  {
    // Products are compared by identity with the well-known constants.
    if (product == WellKnownDatabaseProduct.MYSQL || product == WellKnownDatabaseProduct.MARIADB)
    {
      return new StandardQuoter('`', '`', UnaryOperator.identity());
    }
    if (product == WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER || product == WellKnownDatabaseProduct.MICROSOFT_ACCESS)
    {
      return new StandardQuoter('[', ']', UnaryOperator.identity());
    }
    if (product == WellKnownDatabaseProduct.POSTGRE_SQL)
    {
      return new StandardQuoter('"', '"', name -> name.toLowerCase(Locale.ROOT));
    }
    return STANDARD;
  }

  private static final class StandardQuoter implements ISqlQuoter
  {
    /**
     * Only ASCII letters, digits, underscore and $ are allowed, and the first character must be a
     * letter or underscore.
     */
    private static final Pattern PLAIN_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*");
    private static final Set<String> RESERVED_WORDS = Set.of(
            "ALL", "AND", "ANY", "AS", "ASC", "BETWEEN", "BY", "CASE", "CHECK", "COLUMN", "CONSTRAINT", "CREATE",
            "CROSS", "CURRENT", "DATE", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "END", "EXISTS",
            "FALSE", "FOR", "FOREIGN", "FROM", "FULL", "GRANT", "GROUP", "HAVING", "IN", "INNER", "INSERT",
            "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE", "NOT", "NULL", "ON", "OR", "ORDER", "OUTER", "PRIMARY",
            "REFERENCES", "RIGHT", "SELECT", "SET", "TABLE", "THEN", "TIME", "TIMESTAMP", "TO", "TRUE", "UNION",
            "UNIQUE", "UPDATE", "USER", "USING", "VALUE", "VALUES", "WHEN", "WHERE", "WITH");

    private final char open;
    private final char close;
    /** Case that the database gives an unquoted name, which a reserved word quoted here must keep. */
    private final UnaryOperator<String> fold;

    private StandardQuoter(char open, char close, UnaryOperator<String> fold)
    {
      this.open = open;
      this.close = close;
      this.fold = fold;
    }

    @Override
    public boolean allowsLinebreaks()
    {
      return true;
    }

    @Override
    public boolean mustQuote(String identifier)
    {
      // "State" stays plain. "Order" must be quoted because it is reserved once upper-cased, and
      // "my col" must be quoted because the space fails the pattern.
      return !PLAIN_IDENTIFIER.matcher(identifier).matches()
              || RESERVED_WORDS.contains(identifier.toUpperCase(Locale.ROOT));
    }

    @Override
    public void quoteIdentifier(String identifier, StringBuilder sb)
    {
      if (!mustQuote(identifier))
      {
        sb.append(identifier);
        return;
      }
      // Case folding applies only to names quoted because they are reserved. With PostgreSQL,
      // "Order" becomes "order" in double quotes, matching the case of the unquoted name. Names
      // quoted for their characters keep their case.
      if (PLAIN_IDENTIFIER.matcher(identifier).matches())
      {
        identifier = fold.apply(identifier);
      }
      // A closing quote inside the name is doubled.
      sb.append(open);
      // With square brackets, "a]b" is written as [a]]b].
      sb.append(identifier.replace(String.valueOf(close), String.valueOf(close) + close));
      sb.append(close);
    }

    @Override
    public void quoteString(String string, StringBuilder sb)
    {
      // A single quote in the text is doubled, so O'Brien becomes 'O''Brien'.
      sb.append('\'').append(string.replace("'", "''")).append('\'');
    }

    @Override
    public void quoteStringInCondition(Object value, StringBuilder sb)
    {
      // Null gives the unquoted keyword NULL, and numbers and booleans are written unquoted
      // through toString. Any other non-date value is written as a quoted string.
      if (value == null)
      {
        sb.append("NULL");
      }
      else if (value instanceof Number || value instanceof Boolean)
      {
        sb.append(value);
      }
      else if (value instanceof Date)
      {
        quoteDateTime(value, sb);
      }
      else
      {
        quoteString(value.toString(), sb);
      }
    }

    @Override
    public void quoteDateTime(Object value, StringBuilder sb)
    {
      String pattern;
      // Time, java.sql.Date and Timestamp are subclasses of java.util.Date, so they are tested
      // before the general Date case. Otherwise each of them would get the full timestamp pattern.
      if (value instanceof Time)
      {
        pattern = "HH:mm:ss";
      }
      else if (value instanceof java.sql.Date)
      {
        pattern = "yyyy-MM-dd";
      }
      else if (value instanceof Timestamp || value instanceof Date)
      {
        pattern = "yyyy-MM-dd HH:mm:ss.SSS";
      }
      else
      {
        // A value that is not a date is written as a quoted string, and null becomes the text
        // 'null'.
        quoteString(String.valueOf(value), sb);
        return;
      }
      // Uses a new SimpleDateFormat on each call, since that class is not thread-safe. It formats
      // in the JVM's default time zone.
      quoteString(new SimpleDateFormat(pattern).format((Date) value), sb);
    }
  }
}
